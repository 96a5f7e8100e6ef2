// Stand-in for Alipay's PayTask (billing service): answers unpaid (6001, 用户取消) by default; only a test's own setResultStatus call sets another status.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static volatile String sResultStatus;
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public static void setResultStatus(String status) {
        sResultStatus = status;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        Log.d("LJ", "alipay pay from " + activity.getClass().getSimpleName() + ": " + orderInfo);
        String status = sResultStatus;
        if (status == null) {
            return "resultStatus={6001};memo={用户取消};result={}";
        }
        return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
    }
}
