/*
 * Singleton wrapper around one OkHttpClient that sends JSON POSTs, GETs and multipart uploads
 * asynchronously and hands results back on the main thread. Each public entry builds a Request,
 * adds any headers and passes it to deliver, which enqueues the call. The network callback reads
 * the whole body as a string and treats non-2xx codes and IO errors as failures. It then posts
 * either onError or onResponse to a main-looper Handler. onResponse receives the body string
 * unparsed, whatever type parameter the callback declares.
 */
package com.briroza.linjiang.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

public class OkHttpClientManager {

    private static final String TAG = "LJ";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created when the class loads; every static method routes through this instance, so all
     * requests share one client and its connection pool.
     */
    private static final OkHttpClientManager sInstance = new OkHttpClientManager();
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Callbacks posted here run on the main thread, so ResultCallback code may touch views.
     */
    private final Handler mDelivery = new Handler(Looper.getMainLooper());
    private final UploadDelegate mUploadDelegate = new UploadDelegate();

    public static void postJsonAsyn(String url, String json, ResultCallback callback) {
        postJsonAsyn(url, null, json, callback);
    }

    public static void postJsonAsyn(String url, Map<String, String> headers, String json, ResultCallback callback) {
        // The json string is sent as given, with the UTF-8 JSON media type; it is neither checked
        // nor re-serialized.
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, json));
        addHeaders(builder, headers);
        sInstance.deliver(builder.build(), callback);
    }

    public static void getAsyn(String url, ResultCallback callback) {
        sInstance.deliver(new Request.Builder().url(url).build(), callback);
    }

    public static UploadDelegate getUploadDelegate() {
        return sInstance.mUploadDelegate;
    }

    /**
     * A null map means no extra headers.
     */
    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        // Content-Type 总是由请求体决定（OkHttp 发送时覆盖同名头）
        for (Map.Entry<String, String> e : headers.entrySet()) {
            // header() replaces any earlier value of the same name rather than appending, so each
            // key yields one header.
            builder.header(e.getKey(), e.getValue());
        }
    }

    /**
     * The call runs on OkHttp's dispatcher threads; each path below ends in a single sendFailed or
     * sendSuccess call.
     */
    private void deliver(final Request request, final ResultCallback callback) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                Log.d(TAG, "request failed: " + request.urlString() + " " + e);
                sendFailed(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read before the status check so that error responses carry their
                    // text; a 404 becomes an IOException with message "HTTP 404: " followed by the
                    // body.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        sendFailed(request, new IOException("HTTP " + response.code() + ": " + body), callback);
                        return;
                    }
                    sendSuccess(body, callback);
                } catch (IOException e) {
                    // Reading the body can fail mid-stream, and that failure is reported through
                    // onError too.
                    sendFailed(request, e, callback);
                }
            }
        });
    }

    /**
     * Runs on a network thread and defers onError to the main thread; the callback must be
     * non-null or the posted task throws there.
     */
    private void sendFailed(final Request request, final Exception e, final ResultCallback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    /**
     * The raw string goes to onResponse; because of erasure, a subclass that declares a T other
     * than String gets a ClassCastException from its bridge method.
     */
    @SuppressWarnings("unchecked")
    private void sendSuccess(final String body, final ResultCallback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(body);
            }
        });
    }

    /**
     * 文件上传（multipart/form-data）
     */
    public class UploadDelegate {

        /**
         * fileKeys[i] names the form field for files[i], so fileKeys needs at least files.length
         * entries; each part's filename is the file's own name.
         */
        public void postAsynHeader(String url, String[] fileKeys, File[] files, Map<String, String> params,
                ResultCallback callback, Object tag, Map<String, String> headers) {
            MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                multipart.addFormDataPart(fileKeys[i], name,
                        RequestBody.create(MediaType.parse(guessMimeType(name)), files[i]));
            }
            Request.Builder builder = new Request.Builder().url(url).post(multipart.build());
            addHeaders(builder, headers);
            // UploadDelegate is an inner class, so it uses the outer instance's client and
            // main-thread delivery.
            deliver(builder.build(), callback);
        }

        /**
         * Looks the extension up in the platform table, so "clip.jpg" gives image/jpeg; an unknown
         * or missing extension falls back to application/octet-stream.
         */
        private String guessMimeType(String name) {
            String type = URLConnection.getFileNameMap().getContentTypeFor(name);
            return type != null ? type : "application/octet-stream";
        }
    }

    /**
     * Both methods run on the main thread; onError gets the Request and either OkHttp's
     * IOException or one built for a non-2xx status.
     */
    public static abstract class ResultCallback<T> {

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
