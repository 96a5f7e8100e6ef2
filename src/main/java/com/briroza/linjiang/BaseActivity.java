/*
 * Base for the app's screens: it records the screen width in pixels on creation and offers helpers
 * that subclasses call. One helper makes the status bar translucent and stretches the layout's
 * top_view to the status bar height; the other binds the push alias to a mobile number.
 */
package com.briroza.linjiang;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

public class BaseActivity extends Activity {

    // 屏幕宽度（像素），MainActivity 交给工种列表的适配器
    protected int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        width = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 状态栏透明，并把布局顶部的 top_view 撑到状态栏的高度
     */
    protected void setTopViewHandler() {
        // FLAG_TRANSLUCENT_STATUS exists from API 19 on, so on older systems both the bar and
        // top_view stay as they are.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // findViewById can only find top_view after setContentView, so call this after it; a
        // layout without top_view still gets the translucent flag.
        View topView = findViewById(R.id.top_view);
        if (topView == null) {
            return;
        }
        // The system dimen is looked up by name; if it is not found, the id is 0 and top_view
        // collapses to height 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        ViewGroup.LayoutParams lp = topView.getLayoutParams();
        lp.height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        topView.setLayoutParams(lp);
    }

    /**
     * 绑定推送别名（手机号）
     */
    protected void setAlias(String mobile) {
        Log.d("LJ", "setAlias==>>" + mobile);
        JPushInterface.setAlias(this, 1, mobile);
    }
}
