/*
 * Static helper that sends JSON posts, GETs and image uploads through OkHttpClientManager and
 * turns each asynchronous reply into a call on a CallBack. Every method shares the static headers
 * map, filled with JSON headers when the class loads. postToken and upLoadImage send that map with
 * the request, while post and get do not. When a postToken reply carries code "5000", it also
 * signals sHandler with message 0. For that to work, init and an assigned sHandler must be in
 * place before such a reply arrives.
 */
package com.briroza.linjiang.okhttp;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.Request;

import java.io.File;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LJHttpClient {

    private static final String TAG = "LJ";
    public static Context sContext;
    /**
     * This map is shared by every request and can be changed at run time; UploadLocationService
     * reads its "token" entry to decide whether to upload.
     */
    public static Map<String, String> headers = new HashMap<String, String>();
    /**
     * No setter exists here, so callers assign sHandler directly; postToken sends it an empty
     * message 0 on code "5000".
     */
    public static Handler sHandler;

    static {
        // Runs once when the class loads, so every request that passes headers carries these three
        // JSON headers.
        headers.put("RecContentType", "json");
        headers.put("content-type", "application/json");
        headers.put("Accept", "application/json");
    }

    public static void init(Context context) {
        sContext = context;
    }

    /**
     * Unlike postToken, this passes no header map, so no token header goes with the request.
     */
    public static void post(String url, String json, final CallBack callBack) {
        Log.d(TAG, "============ post ============");
        Log.d(TAG, "post, url = " + url);
        Log.d(TAG, json);
        OkHttpClientManager.postJsonAsyn(url, json, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d(TAG, "request==>> " + request.body().toString());
                String message = "";
                // Only a ConnectException gets the fixed network message; any other failure
                // reaches the callback with a null message.
                if (e instanceof ConnectException) {
                    message = "网络不给力";
                }
                // Logging comes before this check, so errors are logged even when no callback is
                // given.
                if (callBack == null) {
                    return;
                }
                if (TextUtils.isEmpty(message)) {
                    callBack.onError(null, e);
                } else {
                    callBack.onError(message, e);
                }
            }

            @Override
            public void onResponse(String result) {
                Log.d(TAG, "result==>>" + result);
                if (callBack == null) {
                    return;
                }
                String rst = null;
                try {
                    // The reply must be a JSON object with a "result" key; non-JSON or a missing
                    // key goes to onError, and otherwise onSuccess gets that value plus the whole
                    // raw body.
                    rst = new JSONObject(result).getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(null, e);
                    return;
                }
                callBack.onSuccess(rst, result);
            }
        });
    }

    /**
     * Errors are passed on with a null message, so callers get no connection-specific text here.
     */
    public static void get(String url, final CallBack callBack) {
        Log.d(TAG, url);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.i(TAG, "onError, request = " + request.toString());
                Log.i(TAG, "onError, e = " + e.toString());
                Log.d("result", request.toString());
                if (callBack == null) {
                    return;
                }
                callBack.onError(null, e);
            }

            @Override
            public void onResponse(String result) {
                Log.d(TAG, "result = " + result);
                Log.d("result", result);
                if (callBack == null) {
                    return;
                }

            }
        });
    }

    /**
     * Sends the shared headers map, including any token, with the JSON body.
     */
    public static void postToken(String url, String json, final CallBack callBack) {
        Log.d(TAG, "============ post ============");
        Log.d(TAG, "post, url = " + url);
        Log.d(TAG, "post, json = " + json);
        OkHttpClientManager.postJsonAsyn(url, headers, json, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d(TAG, "request==>> " + request.body().toString());
                String message = "";
                if (e instanceof ConnectException) {
                    message = "网络不给力";
                }
                if (callBack == null) {
                    return;
                }
                if (TextUtils.isEmpty(message)) {
                    callBack.onError(null, e);
                } else {
                    callBack.onError(message, e);
                }
            }

            @Override
            public void onResponse(String result) {
                Log.d(TAG, "result==>>" + result);
                if (callBack == null) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(result);
                    String rst = obj.getString("result");
                    // Only the exact string "true" counts as success; {"result":"true"} gives
                    // onSuccess("true", body).
                    if ("true".equals(rst)) {
                        callBack.onSuccess(rst, result);
                    } else {
                        // A failed result still goes to onSuccess, with the code or "" as rst, so
                        // callers must check rst; {"result":"false","code":"5000"} signals
                        // sHandler and then calls onSuccess("5000", body).
                        if (obj.has("code")) {
                            String code = obj.getString("code");
                            if (code == null) {
                                return;
                            }
                            if ("5000".equals(code)) {
                                // Only sContext is checked here, so sHandler must already be
                                // assigned whenever init has run.
                                if (sContext != null)
                                    sHandler.sendEmptyMessage(0);
                                else
                                    Log.e(TAG, "sContext is null");
                            }
                            callBack.onSuccess(code, result);
                        } else {
                            callBack.onSuccess("", result);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(null, e);
                }
            }
        });
    }

    public static void upLoadImage(String uri, File[] files, final CallBack callBack) {
        Log.d(TAG, "================upload pic================");
        Log.d(TAG, "uri==>>" + uri);
        // Only the first key is set to "imgFile" and the rest stay null; an empty files array
        // throws at keys[0] before anything is sent.
        String[] keys = new String[files.length];
        keys[0] = "imgFile";
        OkHttpClientManager.ResultCallback resultCallback = new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.i(TAG, "onError, request = " + request.toString());
                Log.i(TAG, "onError, e = " + e.toString());
                String message = "";
                if (e instanceof ConnectException) {
                    message = "网络不给力";
                }
                if (callBack == null) {
                    return;
                }
                if (TextUtils.isEmpty(message)) {
                    callBack.onError(null, e);
                } else {
                    callBack.onError(message, e);
                }
            }

            @Override
            public void onResponse(String responseStr) {
                Log.d(TAG, "responseStr==>>" + responseStr);
                // With no callback, the reply is only logged.
                if (callBack != null) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(responseStr);
                        String rst = obj.getString("result");
                        callBack.onSuccess(rst, responseStr);
                    } catch (JSONException e) {
                        // A reply that cannot be parsed is reported as onSuccess("false", "error")
                        // instead of onError, so callers see a failed result rather than an
                        // exception.
                        callBack.onSuccess("false", "error");
                        e.printStackTrace();
                    }
                }
            }
        };
        // The shared headers map goes with the upload, so any token header is included.
        OkHttpClientManager.getUploadDelegate().postAsynHeader(uri, keys, files, null, resultCallback, null, headers);
    }


    /**
     * In onSuccess, rst is the result or code string and result is the raw body; in onError,
     * message is null unless the connection failed.
     */
    public interface CallBack {
        void onSuccess(String rst, String result);

        void onError(String message, Exception exception);
    }
}
