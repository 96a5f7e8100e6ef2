/*
 * Picture framing view: an ImageView scaled by a matrix, with a ClipView overlay on top that dims
 * everything outside a centered square or circle frame. setImageSrc decodes the uri at reduced
 * size and marks a reset; on the next layout the image is scaled to just cover the frame and
 * centered. Drags and pinches change the shared matrix. After each change, fixMatrix keeps the
 * zoom between the fit scale and four times it, and shifts the image so it always covers the
 * frame. clip() maps the frame back through the inverse matrix and copies that rectangle of the
 * bitmap.
 */
package com.briroza.linjiang.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briroza.linjiang.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片裁剪控件：图片在圆形或方形裁剪框下可拖动、双指缩放，clip() 取出框内部分
 */
public class ClipViewLayout extends RelativeLayout {

    /**
     * Values of the clipType attribute; any value other than CIRCLE draws the square frame.
     */
    public static final int CIRCLE = 1;
    public static final int RECTANGLE = 2;
    /**
     * Zoom limit relative to minScale, not to the bitmap's own size.
     */
    private static final float MAX_ZOOM = 4f;

    private final int clipType;
    /**
     * Gap between the view edge and the frame along the shorter side, 20dp by default; the border
     * width defaults to 1dp.
     */
    private final float horizontalPadding;
    private final float borderWidth;
    private final ImageView imageView;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    /**
     * Scale at which the bitmap just covers the frame; it is recomputed on each reset and serves
     * as the lower zoom bound.
     */
    private float minScale = 1f;
    /**
     * Set when a new image or a new size needs the matrix refitted; the next onLayout consumes it,
     * because the size is only known there.
     */
    private boolean pendingReset;
    /**
     * Last pointer position, so that each MOVE translates by the change since the previous event.
     */
    private float lastX;
    private float lastY;

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClipViewLayout);
        clipType = a.getInt(R.styleable.ClipViewLayout_clipType, CIRCLE);
        horizontalPadding = a.getDimension(R.styleable.ClipViewLayout_mHorizontalPadding, 20 * density);
        borderWidth = a.getDimension(R.styleable.ClipViewLayout_clipBorderWidth, density);
        a.recycle();

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // The image is added first so that the frame overlay draws on top of it.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new ClipView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Scales around the fingers' focus point; if the limit is passed, fixMatrix then
                // rescales around the frame center.
                matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                fixMatrix();
                // Returning true makes the detector measure the next factor from this event, so
                // the factors compound from one event to the next.
                return true;
            }
        });
    }

    /** 裁剪框：竖直水平居中的正方形，左右留出 mHorizontalPadding；圆形时为其内切圆 */
    private RectF getClipRect() {
        // A 1080×1920 view with 60-pixel padding gives a 960-pixel square from (60, 480) to (1020,
        // 1440).
        float size = Math.min(getWidth(), getHeight()) - 2 * horizontalPadding;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        return new RectF(left, top, left + size, top + size);
    }

    /** 载入图片（按屏幕宽度缩小采样），失败返回 false */
    public boolean setImageSrc(Uri uri) {
        bitmap = decode(getContext(), uri);
        // On failure the previous bitmap field is replaced by null, but the ImageView keeps
        // showing whatever it had.
        if (bitmap == null) {
            return false;
        }
        imageView.setImageBitmap(bitmap);
        pendingReset = true;
        // requestLayout makes onLayout run so the pending reset is applied even when the size has
        // not changed.
        requestLayout();
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change also refits the image, dropping any pan or zoom the user made.
        pendingReset = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // getWidth() > 0 waits for a real size, so an image loaded before the first layout is
        // fitted later.
        if (pendingReset && bitmap != null && getWidth() > 0) {
            pendingReset = false;
            // 初始时图片刚好铺满裁剪框并居中
            RectF clip = getClipRect();
            // max picks the larger ratio so both sides cover the frame: a 2000×1000 bitmap and a
            // 960 frame give max(0.48, 0.96) = 0.96, that is 1920×960, which the translation then
            // centers on the frame.
            minScale = Math.max(clip.width() / bitmap.getWidth(), clip.height() / bitmap.getHeight());
            matrix.setScale(minScale, minScale);
            matrix.postTranslate(clip.centerX() - bitmap.getWidth() * minScale / 2,
                    clip.centerY() - bitmap.getHeight() * minScale / 2);
            imageView.setImageMatrix(matrix);
        }
    }

    /** 限制缩放倍数，并保证图片始终盖住裁剪框 */
    private void fixMatrix() {
        RectF clip = getClipRect();
        float[] v = new float[9];
        matrix.getValues(v);
        // Only MSCALE_X is read; the matrix is only ever scaled uniformly, so the Y scale matches.
        float scale = v[Matrix.MSCALE_X];
        // Clamps into [minScale, 4 × minScale]: with minScale 0.96, a pinch to 4.2 is brought back
        // to 3.84 around the frame center.
        float target = Math.max(minScale, Math.min(scale, minScale * MAX_ZOOM));
        if (target != scale) {
            matrix.postScale(target / scale, target / scale, clip.centerX(), clip.centerY());
        }
        RectF img = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(img);
        // A gap on one edge is closed by moving that edge onto the frame edge; since the scale is
        // at least minScale the image is at least frame-sized, so at most one side per axis can
        // gap.
        float dx = img.left > clip.left ? clip.left - img.left : img.right < clip.right ? clip.right - img.right : 0;
        float dy = img.top > clip.top ? clip.top - img.top : img.bottom < clip.bottom ? clip.bottom - img.bottom : 0;
        matrix.postTranslate(dx, dy);
        imageView.setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without an image, touches get default handling and the matrix is left alone.
        if (bitmap == null) {
            return super.onTouchEvent(ev);
        }
        // Every event goes to the scale detector first, so pinch tracking sees the whole sequence.
        scaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = ev.getX();
            lastY = ev.getY();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // When a finger lifts, a remaining one becomes the reference so the drag does not
            // jump: if index 0 lifts, index 1 is kept, otherwise index 0.
            int keep = ev.getActionIndex() == 0 ? 1 : 0;
            lastX = ev.getX(keep);
            lastY = ev.getY(keep);
            break;
        case MotionEvent.ACTION_MOVE:
            // Drags apply only with one finger and no pinch in progress; the position still
            // updates so that the end of a pinch does not cause a jump.
            if (!scaleDetector.isInProgress() && ev.getPointerCount() == 1) {
                matrix.postTranslate(ev.getX() - lastX, ev.getY() - lastY);
                fixMatrix();
            }
            lastX = ev.getX();
            lastY = ev.getY();
            break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /** 取出裁剪框内的图片（按载入图片的分辨率），没有图片时返回 null */
    public Bitmap clip() {
        Matrix inverse = new Matrix();
        // invert fails only for a singular matrix, which the positive scales used here do not
        // produce.
        if (bitmap == null || !matrix.invert(inverse)) {
            return null;
        }
        RectF r = getClipRect();
        inverse.mapRect(r);
        // Rounding can put the rectangle a pixel outside the bitmap, so it is clamped: a left of
        // −0.6 rounds to −1 and becomes 0, and w is cut to the bitmap width minus x.
        int x = Math.max(0, Math.round(r.left));
        int y = Math.max(0, Math.round(r.top));
        int w = Math.min(bitmap.getWidth() - x, Math.round(r.width()));
        int h = Math.min(bitmap.getHeight() - y, Math.round(r.height()));
        if (w <= 0 || h <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    /**
     * Decodes twice, first only the bounds, then the pixels with a power-of-two sample size that
     * keeps the decoded width at or above the screen width, or the full size when the image is
     * narrower.
     */
    private static Bitmap decode(Context context, Uri uri) {
        ContentResolver cr = context.getContentResolver();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            decodeStream(cr, uri, opts);
            // outWidth stays -1 when the stream is not a decodable image, so that case returns
            // null before sampling.
            if (opts.outWidth <= 0) {
                return null;
            }
            opts.inSampleSize = 1;
            // With a 4000-pixel image on a 1080 screen: 4000/2 = 2000 ≥ 1080 raises the size to 2,
            // then 4000/4 = 1000 < 1080 stops, so the decode is 2000 wide.
            while (opts.outWidth / (opts.inSampleSize * 2) >= screenWidth) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
            return decodeStream(cr, uri, opts);
        } catch (IOException | SecurityException e) {
            Log.d("LJ", "decode picture failed: " + uri + " " + e);
            return null;
        }
    }

    /**
     * Each decode pass opens its own stream, because the bounds pass consumes the first one.
     */
    private static Bitmap decodeStream(ContentResolver cr, Uri uri, BitmapFactory.Options opts) throws IOException {
        InputStream in = cr.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    /** 裁剪框：框外变暗，框边描线 */
    private class ClipView extends View {
        private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ClipView(Context context) {
            super(context);
            // Black at alpha 0xAA of 0xFF, about two-thirds opaque.
            dimPaint.setColor(0xAA000000);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStrokeWidth(borderWidth);
            // EVEN_ODD turns the frame shape added inside the full-view rectangle into a hole, so
            // only the outside is dimmed.
            path.setFillType(Path.FillType.EVEN_ODD);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF clip = getClipRect();
            path.reset();
            // Rebuilt on every draw because the frame depends on the current size; getClipRect
            // uses the enclosing layout's size, and since the overlay fills that layout the two
            // agree.
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (clipType == CIRCLE) {
                path.addCircle(clip.centerX(), clip.centerY(), clip.width() / 2, Path.Direction.CW);
                canvas.drawPath(path, dimPaint);
                // The radius is half the frame side, so the circle touches the edges of the square
                // frame.
                canvas.drawCircle(clip.centerX(), clip.centerY(), clip.width() / 2, borderPaint);
            } else {
                path.addRect(clip, Path.Direction.CW);
                canvas.drawPath(path, dimPaint);
                canvas.drawRect(clip, borderPaint);
            }
        }
    }
}
