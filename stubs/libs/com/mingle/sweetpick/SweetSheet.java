// Stand-in for the bottom-sheet library's SweetSheet: shows the delegate's custom view in a panel
// over the lower part of a FrameLayout; a tap on the area above closes it.
package com.mingle.sweetpick;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SweetSheet {
    private final FrameLayout parent;
    private CustomDelegate delegate;
    private FrameLayout overlay;
    private boolean showing;

    public SweetSheet(FrameLayout parent) {
        this.parent = parent;
    }

    public void setDelegate(CustomDelegate delegate) {
        this.delegate = delegate;
    }

    public void show() {
        if (showing || delegate == null || delegate.view == null) return;
        overlay = new FrameLayout(parent.getContext());
        overlay.setBackgroundColor(delegate.dimBackground ? Color.argb(128, 0, 0, 0) : Color.TRANSPARENT);
        overlay.setClickable(true);
        overlay.setOnClickListener(v -> dismiss());
        RelativeLayout panel = new RelativeLayout(parent.getContext());
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        if (delegate.view.getParent() != null) {
            ((ViewGroup) delegate.view.getParent()).removeView(delegate.view);
        }
        panel.addView(delegate.view, delegate.params);
        int height = parent.getHeight() > 0 ? parent.getHeight() * 2 / 3 : ViewGroup.LayoutParams.MATCH_PARENT;
        overlay.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        parent.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        if (delegate.animationType == CustomDelegate.AnimationType.DuangLayoutAnimation && parent.getHeight() > 0) {
            panel.setTranslationY(parent.getHeight());
            panel.animate().translationY(0).setInterpolator(new OvershootInterpolator()).setDuration(400);
        }
    }

    public boolean isShow() {
        return showing;
    }

    /**
     * Closing removes the overlay at once, without the slide-out animation the library plays.
     */
    public void dismiss() {
        if (!showing) return;
        showing = false;
        parent.removeView(overlay);
        overlay = null;
    }
}
