/*
 * Plain holder for three integer counts: messages, requirements and work items. A count is 0 until
 * its setter is called, and each getter and setter reads or writes only its own field.
 */
package com.briroza.linjiang.modle;

public class MessageNum {

    private int messageNum;
    private int requireNum;
    private int workNum;

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public int getRequireNum() {
        return requireNum;
    }

    public void setRequireNum(int requireNum) {
        this.requireNum = requireNum;
    }

    public int getWorkNum() {
        return workNum;
    }

    public void setWorkNum(int workNum) {
        this.workNum = workNum;
    }
}
