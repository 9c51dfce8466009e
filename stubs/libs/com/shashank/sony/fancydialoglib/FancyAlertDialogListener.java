// Stand-in for the fancy alert-dialog library's button listener.
package com.shashank.sony.fancydialoglib;

public interface FancyAlertDialogListener {
    void OnClick();
}
