/*
 * ImageView that shows its image clipped to the largest circle centered in the view. It draws the
 * normal image into an offscreen layer, then erases everything outside the circle.
 */
package com.briroza.linjiang.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片画成内切圆，圆外透明
 */
public class RoundHeader extends ImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outside = new Path();

    public RoundHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        outside.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // With no image or no size yet, the image itself is not drawn either.
        if (getDrawable() == null || w == 0 || h == 0) {
            return;
        }
        // The layer isolates the erase, so DST_OUT removes only the image's pixels, not whatever
        // lies behind the view.
        int layer = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        // 反向填充的圆即圆外的区域，DST_OUT 将其擦除
        outside.reset();
        // The radius comes from the shorter side, so a 200×100 view gets a circle of radius 50
        // centered at (100, 50).
        outside.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        canvas.drawPath(outside, maskPaint);
        canvas.restoreToCount(layer);
    }
}
