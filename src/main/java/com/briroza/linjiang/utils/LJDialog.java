/*
 * Builds the app's styled dialog. Builder collects a title, a message, and up to two button texts
 * with their listeners. create inflates R.layout.dialog, fills it, wires the buttons and sizes the
 * window to four fifths of the screen width. A button whose listener is null is hidden even if it
 * has text, and each listener gets the dialog together with BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.briroza.linjiang.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briroza.linjiang.R;

/**
 * 应用统一样式的提示框：标题、内容与至多两个按钮
 */
public class LJDialog extends Dialog {

    /**
     * theme is the style applied to the dialog window; Builder passes R.style.Dialog.
     */
    public LJDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters return this for chaining; nothing is built until create(), and each create builds a
     * new dialog from the current values.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public LJDialog create() {
            final LJDialog dialog = new LJDialog(context, R.style.Dialog);
            // Inflated with no parent, so the root's layout_ attributes are dropped and the window
            // layout set below governs the width.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog, null);
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((TextView) layout.findViewById(R.id.message)).setText(message);
            bindButton(dialog, (TextView) layout.findViewById(R.id.positiveButton), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (TextView) layout.findViewById(R.id.negativeButton), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            // The multiplication happens before the integer division, so a 1080-pixel-wide screen
            // gives 864.
            int width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        private void bindButton(final LJDialog dialog, TextView button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            if (listener == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No dismiss happens here, so the listener must close the dialog itself if it
                    // should go away.
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
