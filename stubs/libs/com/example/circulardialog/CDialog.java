// Stand-in for the circular popup library's CDialog: a round message popup that dims what is
// behind it and closes itself after a set time.
package com.example.circulardialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * createAlert(message, type, size): type 13 is an error (red circle), any other type a notice
 * (green circle); size times 10 is the circle's diameter in dp. setTextSize takes thirds of an sp
 * (51 gives 17sp). setPosition: below 15 top, 15 centre, above 15 bottom. setAnimation: any
 * non-zero code fades and grows the circle in.
 */
public class CDialog {
    private final Context context;
    private String message;
    private int type, size, animation, textSize = 48, duration = 3000, position = 15;
    private float dim = 0.5f;

    public CDialog(Context context) {
        this.context = context;
    }

    public CDialog createAlert(String message, int type, int size) {
        this.message = message;
        this.type = type;
        this.size = size;
        return this;
    }

    public CDialog setAnimation(int animation) {
        this.animation = animation;
        return this;
    }

    public CDialog setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public CDialog setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public CDialog setBackDimness(float dim) {
        this.dim = dim;
        return this;
    }

    public CDialog setPosition(int position) {
        this.position = position;
        return this;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int diameter = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size * 10,
                context.getResources().getDisplayMetrics());
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(type == 13 ? Color.parseColor("#c62828") : Color.parseColor("#2e7d32"));
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize / 3f);
        text.setBackground(circle);
        text.setMinimumWidth(diameter);
        text.setMinimumHeight(diameter);
        text.setPadding(diameter / 8, diameter / 8, diameter / 8, diameter / 8);
        dialog.setContentView(text);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(diameter, diameter);
        window.setGravity(position < 15 ? Gravity.TOP : position > 15 ? Gravity.BOTTOM : Gravity.CENTER);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(dim);
        if (animation != 0) {
            text.setAlpha(0f);
            text.setScaleX(0.5f);
            text.setScaleY(0.5f);
            text.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300);
        }
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }, duration);
    }
}
