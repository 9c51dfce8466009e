/*
 * Adapter over a JSONArray of bill objects. Each object gives "title" for the text, "file" for the
 * tag and "type" for the icon. Every row is a white, vertically centred TextView whose padding
 * depends on screen size. On large screens the row whose file equals General.sel gets a dark
 * overlay background and a selector drawable on its right edge. The owning list updates
 * General.sel and calls notifyDataSetChanged to move that highlight.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

class BillList extends BaseAdapter {

    Context mContext;
    /**
     * Held as passed in. getCount reads its length on every call.
     */
    JSONArray data = null;


    public BillList(Context context, JSONArray data) {
        mContext = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public View getView(int i, View v, ViewGroup vg) {
        TextView tv;

        if (v == null) {
            tv = new TextView(mContext);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text2));
            tv.setPadding(10, mContext.getResources().getDimensionPixelOffset(General.isScreenLarge(mContext) ? R.dimen.pad_1 : R.dimen.pad_2), 0, mContext.getResources().getDimensionPixelOffset(General.isScreenLarge(mContext) ? R.dimen.pad_1 : R.dimen.pad_2));
            tv.setTextColor(Color.WHITE);
            tv.setEnabled(true);
        } else {
            tv = (TextView) v;
        }
        // A missing key or wrong type is swallowed. The row then keeps its previous text and tag,
        // which is empty for a new view and the old row's data for a recycled one.
        try {
            JSONObject json = data.getJSONObject(i);
            tv.setText(json.getString("title").trim());
            tv.setTag(json.getString("file"));
            tv.setHorizontalFadingEdgeEnabled(true);

            if (General.isScreenLarge(mContext)) {
                if (tv.getTag().toString().equals(General.sel)) {
                    tv.setBackgroundColor(mContext.getResources().getColor(R.color.black_overlay));
                    // Type 2 gets the outline icon, and every other type gets the filled one. The
                    // selector drawable on the right marks the selected bill.
                    tv.setCompoundDrawablesWithIntrinsicBounds(json.getInt("type") != 2 ? R.drawable.file : R.drawable.file_outline, 0, R.drawable.selector, 0);
                } else {
                    tv.setBackgroundColor(Color.TRANSPARENT);
                    tv.setCompoundDrawablesWithIntrinsicBounds(json.getInt("type") != 2 ? R.drawable.file : R.drawable.file_outline, 0, 0, 0);
                }
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(json.getInt("type") != 2 ? R.drawable.file : R.drawable.file_outline, 0, 0, 0);
            }
        } catch (Exception err) {

        }

        // Applied again on every call, so recycled views get the same styling as new ones.
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text2));
        tv.setPadding(10, mContext.getResources().getDimensionPixelOffset(General.isScreenLarge(mContext) ? R.dimen.pad_1 : R.dimen.pad_2), 0, mContext.getResources().getDimensionPixelOffset(General.isScreenLarge(mContext) ? R.dimen.pad_1 : R.dimen.pad_2));
        tv.setTextColor(Color.WHITE);
        tv.setEnabled(true);

        return tv;
    }

    /**
     * Returns the JSONObject at i, or null when the index or JSON access throws.
     */
    @Override
    public Object getItem(int i) {
        try {
            return data.get(i);
        } catch (Exception err) {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

}
