// Stand-in for the spots progress-dialog library's SpotsDialog: an AlertDialog with a spinning
// progress indicator and a message, made through its Builder.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SpotsDialog extends AlertDialog {

    protected SpotsDialog(Context context, String message, boolean cancelable) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        row.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(pad, 0, 0, 0);
        row.addView(text);
        setView(row);
        setCancelable(cancelable);
    }

    public static class Builder {
        private Context context;
        private String message = "";
        private boolean cancelable = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog build() {
            return new SpotsDialog(context, message, cancelable);
        }
    }
}
