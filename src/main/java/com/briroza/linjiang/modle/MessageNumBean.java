/*
 * Response type that adds a MessageNum payload, read through objValue, to CommonResource.
 */
package com.briroza.linjiang.modle;

public class MessageNumBean extends CommonResource {

    private MessageNum objValue;

    public MessageNum getObjValue() {
        return objValue;
    }

    public void setObjValue(MessageNum objValue) {
        this.objValue = objValue;
    }
}
