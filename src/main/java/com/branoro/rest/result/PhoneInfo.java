/*
 * Gson-filled record of one mobile number and its registration province and city; it has getters
 * only.
 */
package com.branoro.rest.result;

/**
 * Where a mobile number is registered (phonearea/getPhoneInfoByNumbers).
 */
public class PhoneInfo {

    private String number;
    private String province;
    private String city;

    public String getNumber() {
        return number;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
