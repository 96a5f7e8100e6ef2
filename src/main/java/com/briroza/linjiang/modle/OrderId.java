/*
 * Request body holding one orderId string, set by its setter.
 */
package com.briroza.linjiang.modle;

public class OrderId {

    private String orderId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
