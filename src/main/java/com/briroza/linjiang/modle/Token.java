/*
 * Mutable holder of string session data: member id, token id, province, city and area names,
 * payBack, and three work-item fields. Each field has its own getter and setter, and each field is
 * declared after its accessors. Every field stays null until it is set.
 */
package com.briroza.linjiang.modle;

public class Token {
    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    private String memberid;

    public String getProviceName() {
        return proviceName;
    }

    public void setProviceName(String proviceName) {
        this.proviceName = proviceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    /**
     * The spelling proviceName is carried by its getter and setter too, so all three must change
     * together.
     */
    private String   proviceName;
    private String cityName;
    private String areaName;

    public String getTokenid() {
        return tokenid;
    }

    public void setTokenid(String tokenid) {
        this.tokenid = tokenid;
    }

    private   String   tokenid;
    private   String   payBack;


    public String getPayBack() {
        return payBack;
    }

    public void setPayBack(String payBack) {
        this.payBack = payBack;
    }

    public String getWorkItemId() {
        return workItemId;
    }

    public void setWorkItemId(String workItemId) {
        this.workItemId = workItemId;
    }

    public String getChild_workItemId() {
        return child_workItemId;
    }

    public void setChild_workItemId(String child_workItemId) {
        this.child_workItemId = child_workItemId;
    }

    public String getChild_workItem() {
        return child_workItem;
    }

    public void setChild_workItem(String child_workItem) {
        this.child_workItem = child_workItem;
    }

    /**
     * These three fields carry the same names as the static strings in Global.
     */
    private String workItemId;
    private  String child_workItemId;
    private  String child_workItem;
}
