/*
 * Adapter for the chapter pane. The constructor reads every chapter id into memory. getView
 * queries each chapter's title as the row is bound and shades the row whose id equals General.sel.
 * destroy closes the database; CMaster1 calls it in onDestroy.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class ChaptersList extends BaseAdapter {
    Context context;
    DB db = new DB();
    ArrayList<Integer> list = new ArrayList<Integer>();

    public ChaptersList(Context context) {
        this.context = context;
        db.openDatabase(context.getExternalFilesDir(null) + "/xls1.db", this.context);
        // No ORDER BY, so rows appear in whatever order the query returns; CMaster1.searchResult
        // relies on that order matching the ids.
        Cursor cursor = db.fetch("select id from chapters");
        while (cursor.moveToNext()) {
            // Ids are read as strings and parsed; a non-numeric id would throw here.
            list.add(Integer.parseInt(cursor.getString(0)));
        }
        cursor.close();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            textView = new TextView(context);
            textView.setPadding(10, 5, 10, 10);
            textView.setHighlightColor(Color.GREEN);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else textView = (TextView) convertView;
        textView.setTag(list.get(position));
        // Each bind runs one title query, so scrolling queries the database again for every row
        // shown.
        textView.setText(TextUtils.concat("  ", Html.fromHtml("<b>CHAPTER " + list.get(position) + "</b><br/><br/>&nbsp;&nbsp;<i>" +
                        db.fetchSingle("select chapter from chapters where id=" + list.get(position)) + "</i>"
        )));
        // General.sel is a string compared with the decimal id; for example, "3" shades chapter 3
        // with the 0x40-alpha black overlay.
        if (General.sel.equals(String.valueOf(list.get(position))))
            textView.setBackgroundColor(Color.parseColor("#40000000"));
        else textView.setBackgroundColor(Color.TRANSPARENT);
        return textView;
    }

    public void destroy() {
        try {
            db.closeDatabase();
        } catch (Exception e) {
        }
    }
}
