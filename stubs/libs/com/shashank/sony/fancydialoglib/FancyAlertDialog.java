// Stand-in for the fancy alert-dialog library's FancyAlertDialog: its Builder shows an
// AlertDialog with title, message, icon, coloured background and two buttons wired to listeners.
package com.shashank.sony.fancydialoglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;

public class FancyAlertDialog {

    private FancyAlertDialog() {
    }

    public static class Builder {
        private final Activity activity;
        private String title, message, positiveText = "OK", negativeText = "Cancel";
        private FancyAlertDialogListener positive, negative;
        private boolean cancellable = true;
        private int backgroundColor, iconRes;
        private boolean colored;
        private Icon icon;
        private Animation animation;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String text) {
            positiveText = text;
            return this;
        }

        public Builder setNegativeBtnText(String text) {
            negativeText = text;
            return this;
        }

        public Builder OnPositiveClicked(FancyAlertDialogListener listener) {
            positive = listener;
            return this;
        }

        public Builder OnNegativeClicked(FancyAlertDialogListener listener) {
            negative = listener;
            return this;
        }

        public Builder isCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            colored = true;
            return this;
        }

        public Builder setIcon(int iconRes, Icon icon) {
            this.iconRes = iconRes;
            this.icon = icon;
            return this;
        }

        public Builder setAnimation(Animation animation) {
            this.animation = animation;
            return this;
        }

        /** Builds and shows the dialog. */
        public AlertDialog build() {
            // On the coloured background the text is light, as in the dark dialog theme.
            AlertDialog.Builder b = new AlertDialog.Builder(activity, colored ? android.R.style.Theme_DeviceDefault_Dialog_Alert : 0)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancellable)
                    .setPositiveButton(positiveText, (d, w) -> {
                        if (positive != null) positive.OnClick();
                    })
                    .setNegativeButton(negativeText, (d, w) -> {
                        if (negative != null) negative.OnClick();
                    });
            if (icon == Icon.Visible && iconRes != 0) {
                b.setIcon(iconRes);
            }
            AlertDialog dialog = b.create();
            // The library colours only the header strip behind the icon, keeping the body light;
            // this stub paints the whole dialog window in the colour.
            if (colored) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
            }
            if (animation != null) {
                dialog.getWindow().setWindowAnimations(animation.style);
            }
            dialog.show();
            return dialog;
        }
    }
}
