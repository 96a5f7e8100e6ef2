// Stands in for the JsBridge library's BridgeHandler (com.github.lzyzsd.jsbridge): a handler that a page calls by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
