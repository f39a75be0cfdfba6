package com.branoro.rest.result;

/**
 * Extended info of a user on the contact server: head photo URL and signature.
 */
public class EmpExtInfo {

    private String headPhoto;
    private String sign;

    public String getHeadPhoto() {
        return headPhoto;
    }

    public String getSign() {
        return sign;
    }

    @Override
    public String toString() {
        return "EmpExtInfo{headPhoto=" + headPhoto + ", sign=" + sign + "}";
    }
}
