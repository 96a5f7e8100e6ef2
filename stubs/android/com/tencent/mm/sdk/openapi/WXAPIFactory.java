// Stand-in for the WeChat SDK's WXAPIFactory (billing service): not installed and unpaid (-2) by default; only a test's own setInstalled call changes that.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String COMMAND = "_wxapi_command_type";
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static volatile boolean sInstalled;
    private static volatile int sPayErrCode = -2;

    public static void setInstalled(boolean installed, int payErrCode) {
        sInstalled = installed;
        sPayErrCode = payErrCode;
    }

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.d("LJ", "weixin registerApp " + id);
                return sInstalled;
            }

            @Override
            public boolean isWXAppInstalled() {
                // This reports the flag, while the SDK checks the device for WeChat.
                return sInstalled;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!sInstalled) {
                    return false;
                }
                // The SDK passes the request to WeChat, which opens this activity afterwards, but
                // here it opens at once with the preset errCode.
                Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(COMMAND, req.getType())
                        .putExtra(ERR_CODE, sPayErrCode);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, -2);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
