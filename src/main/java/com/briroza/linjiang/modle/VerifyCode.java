/*
 * Request body holding one mobileNum string, set by its setter.
 */
package com.briroza.linjiang.modle;

public class VerifyCode {

    private String mobileNum;

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }
}
