// Stand-in for com.meicloud.aop.AOPUserInfo (meicloud AOP tracking library, not served): the
// logged-in user as the app hands it to AOPPoint.getUserInfoSuccess.
package com.meicloud.aop;

public class AOPUserInfo {
    public String accessToken;
    public String uid;
    public String name;
    public String password;
    public String employeenumber;
    public String positionName;
}
