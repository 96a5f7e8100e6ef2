// Stands in for the SlidingMenu library's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a side menu behind
// the activity's content, shown at once (no sliding animation); a tap on the content hides it again.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int shadowWidth;
    private int shadowDrawableRes;
    private int behindOffset;
    private float fadeDegree;
    private CanvasTransformer transformer;
    private final FrameLayout behind;
    private final FrameLayout above;

    public SlidingMenu(Context context) {
        super(context);
        // The transformer always gets 1 (fully open), unlike the library, which passes the open
        // fraction as the menu slides.
        behind = new FrameLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                int count = canvas.save();
                if (transformer != null) {
                    // Drawn only while shown, and shown only fully open.
                    transformer.transformCanvas(canvas, 1f);
                }
                super.dispatchDraw(canvas);
                canvas.restoreToCount(count);
            }
        };
        behind.setVisibility(View.GONE);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * This is stored but unused: no edge swipe opens this stub's menu, unlike the library's margin
     * mode.
     */
    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    /**
     * The shadow and fade settings are kept but never drawn, unlike in the library.
     */
    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadowDrawableRes = resId;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setBehindCanvasTransformer(CanvasTransformer t) {
        transformer = t;
    }

    // Moves the activity's content view(s) above, inside this menu, which becomes the content.
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored and every child is moved, while the library's content style moves
        // only the first child and its window style moves the decor view.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
    }

    private int menuWidth() {
        return Math.max(0, getResources().getDisplayMetrics().widthPixels - behindOffset);
    }

    public void showMenu() {
        int width = menuWidth();
        behind.getLayoutParams().width = width;
        behind.setVisibility(View.VISIBLE);
        behind.requestLayout();
        above.setTranslationX(width);
        behind.invalidate();
    }

    private void showContent() {
        above.setTranslationX(0);
        behind.setVisibility(View.GONE);
    }

    // While the menu shows, a tap on the (shifted) content goes to this view and hides the menu.
    private boolean onShiftedContent(MotionEvent ev) {
        return behind.getVisibility() == View.VISIBLE && ev.getX() >= above.getTranslationX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return onShiftedContent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!onShiftedContent(ev)) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            showContent();
        }
        return true;
    }
}
