/*
 * Shows the local H5 page named by the "fileUrl" extra in a bridged WebView, under a title bar
 * whose title_icon closes the screen. A "finish" bridge call closes it too, and a library
 * DefaultHandler is set for the page's other messages. The page receives a single Token JSON that
 * holds only the session token id.
 */
package com.briroza.linjiang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.briroza.linjiang.BaseActivity;
import com.briroza.linjiang.R;
import com.briroza.linjiang.modle.Token;
import com.briroza.linjiang.sp.LJSP;
import com.briroza.linjiang.utils.ProcessingDialog;

/**
 * H5界面
 */
public class H5WithTitleActivity extends BaseActivity {
    ValueCallback<Uri> mUploadMessage;
    private BridgeWebView webView;

    private String fileUrl = "";

    private Intent mIntent;
    private TextView title_icon;
    protected ProcessingDialog processingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_2);
        mIntent = getIntent();
        fileUrl = mIntent.getStringExtra("fileUrl");
        setTopViewHandler();
        initJSBridge();
    }

    private void initJSBridge() {
        title_icon = (TextView) findViewById(R.id.title_icon);
        title_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (BridgeWebView) findViewById(R.id.webview);
        webView.setDefaultHandler(new DefaultHandler());
        // Older WebViews call these openFileChooser overloads, which are not part of the public
        // API, for file inputs. All three end in the one-argument form, which keeps the callback
        // in mUploadMessage.
        webView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
            }
        });
        webView.loadUrl(fileUrl);

        webView.registerHandler("finish", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                finish();
            }
        });

        // Unlike in H5Activity, only the token id is filled in before sending.
        Token t = new Token();
        t.setTokenid(LJSP.getInstance(this).getToken());
        webView.send(new Gson().toJson(t));
    }

}
