/*
 * Envelope generic over the payload type, holding the request payload and its sign string, both
 * set through setters.
 */
package com.briroza.linjiang.okhttp;

/**
 * 请求体：{"requestBody":{...},"sign":"..."}
 */
public class HttpRequestBody<T> {

    private T requestBody;
    private String sign;

    public void setRequestBody(T requestBody) {
        this.requestBody = requestBody;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
