// Stand-in for UnionPay's UPPayAssistEx (billing service): not installed by default; only a test's own setInstalled call changes that.
package com.unionpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UPPayAssistEx {
    private static volatile boolean sInstalled;

    public static void setInstalled(boolean installed) {
        sInstalled = installed;
    }

    public static boolean checkInstalled(Context c) {
        return sInstalled;
    }

    public static int startPay(Activity a, String spId, String sysProvider, String tn, String mode) {
        try {
            a.startActivityForResult(new Intent("com.unionpay.uppay.PAY").putExtra("tn", tn).putExtra("mode", mode), 10);
            return 0;
        } catch (ActivityNotFoundException e) {
            Log.d("LJ", "no UnionPay app: " + e);
            return -1;
        }
    }
}
