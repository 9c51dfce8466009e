// Stand-in for the bottom-sheet library's CustomDelegate: holds the custom view a SweetSheet shows,
// whether the area behind it is dimmed, and how it comes in.
package com.mingle.sweetpick;

import android.view.View;
import android.widget.RelativeLayout;

public class CustomDelegate {

    public enum AnimationType {
        /** Slides up from the bottom edge and overshoots a little before settling. */
        DuangLayoutAnimation
    }

    final boolean dimBackground;
    final AnimationType animationType;
    View view;
    RelativeLayout.LayoutParams params;

    public CustomDelegate(boolean dimBackground, AnimationType animationType) {
        this.dimBackground = dimBackground;
        this.animationType = animationType;
    }

    public void setCustomView(View view, RelativeLayout.LayoutParams params) {
        this.view = view;
        this.params = params;
    }
}
