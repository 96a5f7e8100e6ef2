/*
 * Wait dialog that shows a message under an animated image. The animation runs only while the
 * dialog is started, from onStart to onStop. Touching outside never cancels it, and back cancels
 * it only when cancelable is true, which then calls the given listener.
 */
package com.briroza.linjiang.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.linjiang.R;

/**
 * 加载中的等待框：转圈动画加一行提示
 */
public class ProcessingDialog extends Dialog {

    private AnimationDrawable animation;

    public ProcessingDialog(Context context, String message, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.layout_processing_dialog);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(cancelListener);
        ((TextView) findViewById(R.id.iv_message)).setText(message);
        // The image's drawable in the layout must be an AnimationDrawable, or this cast throws
        // during construction.
        animation = (AnimationDrawable) ((ImageView) findViewById(R.id.iv_processing)).getDrawable();
    }

    @Override
    protected void onStart() {
        super.onStart();
        animation.start();
    }

    @Override
    protected void onStop() {
        animation.stop();
        super.onStop();
    }
}
