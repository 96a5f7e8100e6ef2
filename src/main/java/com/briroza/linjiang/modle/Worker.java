/*
 * Worker profile of nine string fields: id, name, mobile, sex, age, rating score, work type text,
 * and a latitude/longitude pair. Every value, numeric ones included, is kept as a string and has a
 * getter but no setter. Callers therefore parse or format these values themselves.
 */
package com.briroza.linjiang.modle;

public class Worker {

    private String memberId;
    private String memberName;
    private String memberMobile;
    private String memberSex;
    private String memberAge;
    private String workerAppriseScore;
    private String workTypeDesc;
    private String latitude;
    private String longitude;

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberMobile() {
        return memberMobile;
    }

    public String getMemberSex() {
        return memberSex;
    }

    public String getMemberAge() {
        return memberAge;
    }

    public String getWorkerAppriseScore() {
        return workerAppriseScore;
    }

    public String getWorkTypeDesc() {
        return workTypeDesc;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
