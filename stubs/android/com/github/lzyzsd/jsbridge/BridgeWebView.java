// Stands in for the JsBridge library's BridgeWebView (com.github.lzyzsd.jsbridge): a WebView whose page calls
// native handlers through the "LJBridge" JavaScript interface and receives messages from send().
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    // Messages waiting for the page to finish loading; null once it has.
    private List<String> startupMessages = new ArrayList<String>();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "LJBridge");
        setWebViewClient(new BridgeWebViewClient());
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void send(String data) {
        if (startupMessages != null) {
            startupMessages.add(data);
        } else {
            deliver(data);
        }
    }

    private void deliver(String data) {
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(data) + ")", null);
    }

    // The page's way in: LJBridge.call(handlerName, data, callbackId).
    private class Bridge {
        @JavascriptInterface
        public void call(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler h = handlers.get(handlerName);
                    if (h == null) {
                        h = defaultHandler;
                    }
                    Log.d("LJ", "bridge call " + handlerName);
                    h.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            if (callbackId != null && callbackId.length() > 0) {
                                evaluateJavascript("WebViewJavascriptBridge._handleResponse(" + JSONObject.quote(callbackId)
                                        + ", " + JSONObject.quote(answer) + ")", null);
                            }
                        }
                    });
                }
            });
        }
    }

    // Hands the queued messages to the page once it has finished loading.
    private class BridgeWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The library injects its WebViewJavascriptBridge script at this point, but this stub
            // does not, so the page must define that object itself.
            super.onPageFinished(view, url);
            List<String> queued = startupMessages;
            startupMessages = null;
            if (queued != null) {
                for (String data : queued) {
                    deliver(data);
                }
            }
        }
    }
}
