// Stand-in for aphidmobile's FlipView (com.aphidmobile.flip.FlipViewController, in the fork the app used): shows one
// page of its adapter at a time; a horizontal swipe turns to the next or previous page (no 3D flip animation).
package com.aphidmobile.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class FlipViewController extends FrameLayout {
    public interface FlipViewPageListener {
        void onFlipViewPage(int index);
    }

    private final int orientation;
    private Adapter adapter;
    private int selected;
    private int scrollStart = -1, scrollEnd = -1;
    private float downX;
    private FlipViewPageListener pageListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPage(Math.min(selected, Math.max(0, adapter.getCount() - 1)));
        }
    };

    /** {@code orientation}: 0 vertical, 1 horizontal flips. */
    public FlipViewController(Context context, int orientation) {
        super(context);
        this.orientation = orientation;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        showPage(0);
    }

    public Adapter getAdapter() { return adapter; }

    public int getSelectedItemPosition() { return selected; }

    public View getSelectedView() { return getChildCount() > 0 ? getChildAt(0) : null; }

    /** The span of a swipe that turns a page: from {@code start} to {@code end} (pixels). */
    public void setScrollPoint(int start, int end) {
        scrollStart = start;
        scrollEnd = end;
    }

    public void setFlipViewPageListener(FlipViewPageListener l) { pageListener = l; }

    /** Turns to that page (shown at once). */
    public void setSelection(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount() || position == selected) return;
        showPage(position);
        if (pageListener != null) pageListener.onFlipViewPage(position);
    }

    /** Redraws a page whose content changed. */
    public void refreshPage(View page) {
        // This stub only invalidates the view, while the library reloads the page's flip texture.
        if (page != null) page.invalidate();
    }

    /**
     * These do nothing in this stub; in the library, onResume and onPause resume and pause the GL
     * surface that draws the flip.
     */
    public void onResume() {}

    public void onPause() {}

    private void showPage(int position) {
        removeAllViews();
        selected = Math.max(0, position);
        if (adapter != null && selected < adapter.getCount())
            addView(adapter.getView(selected, null, this), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downX = pos(ev);
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(pos(ev) - downX) > span() / 4;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = pos(ev);
                return true;
            case MotionEvent.ACTION_UP:
                float d = pos(ev) - downX;
                if (d <= -span() / 2) setSelection(selected + 1);
                else if (d >= span() / 2) setSelection(selected - 1);
                return true;
            default:
                return true;
        }
    }

    private float pos(MotionEvent ev) { return orientation == 0 ? ev.getY() : ev.getX(); }

    private float span() {
        if (scrollEnd > scrollStart) return scrollEnd - scrollStart;
        int size = orientation == 0 ? getHeight() : getWidth();
        return size > 0 ? size / 2f : 100;
    }
}
