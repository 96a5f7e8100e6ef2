// Stand-in for the JPush push SDK's JPushInterface: a plain holder that keeps what it was given.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static String sAlias;

    public static void init(Context context) {
        Log.d("LJ", "JPush init " + context);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        sAlias = alias;
        Log.d("LJ", "JPush setAlias " + sequence + " " + alias);
    }

    public static String getAlias() {
        return sAlias;
    }
}
