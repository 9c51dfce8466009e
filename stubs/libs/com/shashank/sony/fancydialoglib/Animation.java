// Stand-in for the fancy alert-dialog library's Animation: the window animation of the dialog.
package com.shashank.sony.fancydialoglib;

public enum Animation {
    SIDE(android.R.style.Animation_Translucent);

    final int style;

    Animation(int style) {
        this.style = style;
    }
}
