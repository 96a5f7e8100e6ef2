/*
 * Location record whose latitude and longitude stay strings, returned as stored by getLat and
 * getLng; createDate has a getter but no setter.
 */
package com.briroza.linjiang.modle;

/**
 * 一次定位：纬度、经度（字符串），以及后台记录它的时间
 */
public class LatLon {

    private String latitude;
    private String longitude;
    private String createDate;

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLat() {
        return latitude;
    }

    public String getLng() {
        return longitude;
    }

    public String getCreateDate() {
        return createDate;
    }
}
