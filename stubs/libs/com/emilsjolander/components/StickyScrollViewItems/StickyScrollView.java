// Stand-in for the sticky scroll-view library's StickyScrollView: a ScrollView that pins a content
// view tagged "sticky" (android:tag) to its top once it scrolls up there, and tells a listener when
// a view becomes pinned or is released.
package com.emilsjolander.components.StickyScrollViewItems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class StickyScrollView extends ScrollView {

    public interface OnStickyStaeChanedListner {
        void onStickyStateChanged(boolean isSticky);
    }

    private OnStickyStaeChanedListner listener;
    private View stuck;

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStickyEventListner(OnStickyStaeChanedListner listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateSticky();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateSticky();
    }

    /** Pins the lowest tagged view whose top has reached the scroll position; releases the others. */
    private void updateSticky() {
        if (getChildCount() == 0) return;
        List<View> tagged = new ArrayList<>();
        collect(getChildAt(0), tagged);
        int y = getScrollY();
        View pinned = null;
        for (View v : tagged) {
            if (y > 0 && topOf(v) <= y && (pinned == null || topOf(v) >= topOf(pinned))) pinned = v;
        }
        for (View v : tagged) {
            v.setTranslationY(v == pinned ? y - topOf(v) : 0);
            v.setTranslationZ(v == pinned ? 1 : 0);
        }
        boolean changed = (pinned != null) != (stuck != null);
        stuck = pinned;
        if (changed && listener != null) listener.onStickyStateChanged(pinned != null);
    }

    private void collect(View v, List<View> out) {
        if (v.getTag() instanceof String && ((String) v.getTag()).contains("sticky")) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Top of v in the scrolled content's coordinates. */
    private int topOf(View v) {
        int top = 0;
        while (v != null && v != this) {
            top += v.getTop();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return top;
    }
}
