/*
 * ListView adapter that turns a JSONArray of document records into one white TextView per record.
 * Each row shows the record's trimmed "title" in bold, plus author and date when type is 10. Each
 * row also carries the record's "file" value as its tag, which BusinessMaster's click handler
 * reads. On large screens, the row whose tag equals General.sel gets an overlay background and a
 * selector drawable on the right. On other screens, types below 8 get a file icon at the start.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

class BusinessList extends BaseAdapter {

    Context mContext;
    /**
     * type is the activity's "choice" value, which decides the extra text and the icon.
     */
    int total = 0, type = 0;
    /**
     * Must not be null, since getCount calls length on it.
     */
    JSONArray data = null;

    public BusinessList(Context context, int type, JSONArray data) {

        mContext = context;
        this.data = data;
        this.type = type;


    }

    public int getCount() {

        // One row per array element.
        return data.length();
    }

    public Object getItem(int position) {


        // Returns the position itself, not the JSON record.
        return position;
    }

    public long getItemId(int position) {

        return position;

    }

    // create a new view for each item referenced by the
    // Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = null;
        // Only new views are styled; recycled views keep that styling and get new text, tag and
        // decoration below.
        if (convertView == null) {

            view = new TextView(mContext);
            view.setTypeface(General.getFont(mContext));
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text2));
            // Top and bottom padding use pad_1 on large screens and pad_2 otherwise; both
            // conditions give the same choice.
            view.setPadding(30, mContext.getResources().getDimensionPixelOffset(General.isScreenLarge(mContext) ? R.dimen.pad_1 : R.dimen.pad_2), 20, mContext.getResources().getDimensionPixelOffset(!General.isScreenLarge(mContext) ? R.dimen.pad_2 : R.dimen.pad_1));

            view.setMaxLines(12);
        } else
            view = (TextView) convertView;

        try {

            JSONObject object = data.getJSONObject(position);
           // For type 10, title " Budget ", auth "A" and date "2019-1-2" give
           // "<b>Budget</b><br><br>Author(s): A - 2019-1-2".
           view.setText(Html.fromHtml("<b>" + object.getString("title").trim() + "</b>" + (type==10?"<br><br>Author(s): "+object.getString("auth")+" - "+object.getString("date"):"")));

       // BusinessMaster reads this tag as the file name when the row is clicked.
       view.setTag(object.getString("file"));


            if (General.isScreenLarge(mContext)) {
                // Compares against General.sel, which BusinessMaster sets just before it calls
                // notifyDataSetChanged.
                if (view.getTag().toString().equals(General.sel)) {
                   view.setBackgroundColor(mContext.getResources().getColor(R.color.black_overlay));

                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector, 0);


                } else {
                    // The highlight is cleared on rows that are not selected, so recycled views do
                    // not keep it.
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    view.setBackgroundColor(Color.TRANSPARENT);

                }


            } else {
                // This icon is never cleared, so a recycled view keeps it.
                if (type < 8) {
                   view.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.file_outline, 0, 0, 0);
                }

            }

        } catch (Exception errr) {
        }

       return view;
    }
}
