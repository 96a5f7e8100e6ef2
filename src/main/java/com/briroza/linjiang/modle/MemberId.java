/*
 * Request body holding one memberId string, set by its setter.
 */
package com.briroza.linjiang.modle;

public class MemberId {

    private String memberId;

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
