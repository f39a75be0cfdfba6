// Stand-in for K-9 Mail's Address: an email address with an optional personal name.
package com.melletix.k9.mail;

import java.io.Serializable;

public class Address implements Serializable {
    private final String mAddress;
    private final String mPersonal;

    public Address(String address, String personal) {
        mAddress = address;
        mPersonal = personal;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPersonal() {
        return mPersonal;
    }

    @Override
    public String toString() {
        return mPersonal == null || mPersonal.isEmpty() ? mAddress : mPersonal + " <" + mAddress + ">";
    }
}
