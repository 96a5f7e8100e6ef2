/*
 * Member profile of four strings (name, mobile, avatar, audit status), exposed through getters
 * with no setters.
 */
package com.briroza.linjiang.modle;

public class MemberInfo {

    private String name;
    private String mobile;
    private String avatar;
    private String memberAuditStatus;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMemberAuditStatus() {
        return memberAuditStatus;
    }
}
