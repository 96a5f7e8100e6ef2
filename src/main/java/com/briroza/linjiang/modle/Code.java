/*
 * Request body holding one code string, set by setCode.
 */
package com.briroza.linjiang.modle;

public class Code {

    private String code;

    public void setCode(String code) {
        this.code = code;
    }
}
