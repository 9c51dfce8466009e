// Stand-in for the parallax scroll library's ParallaxScrollView: the first view of the content
// scrolls at half speed, and content views tagged "sticky" pin to the top as in StickyScrollView.
package com.nirhart.parallaxscroll.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;

public class ParallaxScrollView extends StickyScrollView {

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup content = (ViewGroup) getChildAt(0);
            View first = content.getChildCount() > 0 ? content.getChildAt(0) : null;
            if (first != null && !(first.getTag() instanceof String && ((String) first.getTag()).contains("sticky"))) {
                first.setTranslationY(t / 2f);
            }
        }
    }
}
