/*
 * Form with mobile, password, security code and a reportLogin string; each field has a setter and
 * none has a getter.
 */
package com.briroza.linjiang.modle;

public class Reg {

    private String mobile;
    private String password;
    private String securityCode;
    private String reportLogin;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public void setReportLogin(String reportLogin) {
        this.reportLogin = reportLogin;
    }
}
