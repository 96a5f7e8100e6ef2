/*
 * Receives the payment result that the WeChat SDK delivers in this activity's intent and forwards
 * its error code as a broadcast, then closes. handleIntent in onCreate calls back onResp, which
 * sends PaymentActivity.RECEIVER with an "errCode" extra, limited to receivers holding the named
 * permission, and finishes; onReq only logs.
 */
package com.briroza.linjiang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.briroza.linjiang.Manifest;
import com.briroza.linjiang.R;
import com.briroza.linjiang.activity.PaymentActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付完成后由微信打开，把支付结果以 "weixin_pay" 广播交给支付页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        // No app id is passed to createWXAPI, and the handler is this activity, so onReq or onResp
        // runs here.
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d("LJ", "WXPayEntryActivity onReq " + req);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("LJ", "WXPayEntryActivity onResp errCode=" + resp.errCode);
        sendBroadcast(new Intent(PaymentActivity.RECEIVER).putExtra("errCode", resp.errCode), Manifest.permission.JPUSH_MESSAGE);
        finish();
    }
}
