/*
 * Lays out every adapter item as a child in one row, left to right with no gaps, and turns single
 * taps into item clicks. The data-set observer and setAdapter only mark the children stale and
 * request layout. onMeasure then rebuilds all children through fillIfNeeded and measures them to
 * pick a height. onLayout measures each child again at the final inner height and places it. Touch
 * events reach the children first and then a gesture detector, whose tap handler maps the touched
 * child back to its adapter position.
 */
package com.briroza.linjiang.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：适配器的各项从左到右排开，点击某项回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Starts true so the first measure pass builds the children before any data change is
     * reported.
     */
    private boolean mDataChanged = true;
    private final Rect mRect = new Rect();
    private final GestureDetector mGesture;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only flags and schedules the work; the children are rebuilt later inside onMeasure,
            // so several changes before one layout cost a single refill.
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes dispatchTouchEvent return true, so the rest of the
                // gesture is delivered here and the tap can be detected.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Hit rects are in this view's coordinates, the same space as the event's x
                    // and y, so no offset is needed.
                    child.getHitRect(mRect);
                    if (mRect.contains((int) e.getX(), (int) e.getY())) {
                        // Child index i equals the adapter position because fillIfNeeded appends
                        // one child per position, in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first so its changes no longer trigger relayouts of this
        // view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Forces a refill even for a null adapter, which leaves the row empty on the next measure.
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // 横向列表不支持选中项
    }

    /** 数据变化后重新向适配器取全部子项 */
    private void fillIfNeeded() {
        if (!mDataChanged) {
            return;
        }
        // Cleared before rebuilding, so a change reported during the rebuild sets it again and
        // causes another refill.
        mDataChanged = false;
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // No view is offered for reuse, so every refill inflates fresh children. The adapter's
            // views must carry layout params, because they are read here and in childWidthSpec.
            View child = mAdapter.getView(i, null, this);
            // Index -1 appends the child. The final true suppresses a layout request, which would
            // otherwise be issued from inside onMeasure.
            addViewInLayout(child, -1, child.getLayoutParams(), true);
        }
    }

    private int childWidthSpec(View child) {
        int w = child.getLayoutParams().width;
        // A positive width is imposed exactly, so 120 gives EXACTLY 120. match_parent,
        // wrap_content and 0 are not positive, and each lets the child pick its own width.
        return w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        fillIfNeeded();
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only a non-exact height depends on content. For example, a tallest child of 80 with
        // padding 8 and 8 gives 96; AT_MOST 90 clamps this to 90, and UNSPECIFIED keeps 96.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int max = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(childWidthSpec(child), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                max = Math.max(max, child.getMeasuredHeight());
            }
            max += getPaddingTop() + getPaddingBottom();
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(max, height) : max;
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        // Math.max keeps the spec non-negative when the padding exceeds the view's height.
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY);
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec(child), heightSpec);
            // Every child fills the inner height, and x is never reset or offset, so children
            // beyond the right edge are placed past it.
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + height);
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector is called first so it sees every event, even one a child already handled;
        // with the operands swapped, it would be skipped in that case.
        return mGesture.onTouchEvent(ev) || handled;
    }
}
