/*
 * Lists the orders of one part of the Standing Orders, in one of two looks chosen by mode. The
 * constructor queries the orders table with the part number bound as a parameter, copies every id
 * and title and closes the database, so getView works from memory only. The mode settings (sizes,
 * colours, Gallery layout params, title visibility) are applied only when a row is first created.
 * Text, tag and background are reset on every call, so recycled rows show the right order.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The orders of one part, read from standing.db when built, so the rows exist at once. Each row
 * is a LinearLayout tagged with the order id. Mode 2 (the phone's Gallery) shows "ORDER n" only;
 * mode 1 (the large screen's list) adds the title below and highlights the order in General.selChild.
 */
class Master2List extends BaseAdapter {
    Context context;
    /**
     * Fixed for the adapter's life, because recycled rows keep the settings they were built with.
     */
    int mode;
    ArrayList<String[]> list = new ArrayList<String[]>();

    /**
     * part is matched against the orders' part column; mode 2 gives the Gallery look, and any
     * other value gives the list look.
     */
    public Master2List(Context context, int part, int mode) {
        this.context = context;
        this.mode = mode;
        DB db = new DB();
        db.openDatabase(context.getExternalFilesDir(null) + "/standing.db", context);
        // The part goes in as a bound argument rather than being pasted into the SQL; a part with
        // no orders gives an empty adapter.
        Cursor cursor = db.con.rawQuery("select id,title from orders where part=? order by id", new String[]{String.valueOf(part)});
        while (cursor.moveToNext()) {
            list.add(new String[]{cursor.getString(0), cursor.getString(1)});
        }
        cursor.close();
        db.closeDatabase();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * The order id, as a String.
     */
    @Override
    public Object getItem(int position) {
        return list.get(position)[0];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            TextView order = new TextView(context);
            order.setTypeface(Typeface.DEFAULT_BOLD);
            order.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            TextView title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            if (mode == 2) {
                // A Gallery needs its own LayoutParams type; each item is as wide as its text and
                // as tall as the gallery.
                row.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                row.setGravity(Gravity.CENTER);
                row.setPadding(15, 0, 15, 0);
                order.setTextColor(Color.parseColor("#505050"));
                // GONE rather than INVISIBLE, so the hidden title takes no space; its text is
                // still set below.
                title.setVisibility(View.GONE);
            } else {
                row.setPadding(10, 10, 10, 10);
                order.setTextColor(Color.WHITE);
                title.setTextColor(Color.WHITE);
            }
            row.addView(order);
            row.addView(title);
        } else row = (LinearLayout) convertView;
        String[] item = list.get(position);
        // Reset on each call, because a recycled row carries the previous order's id.
        row.setTag(item[0]);
        ((TextView) row.getChildAt(0)).setText("ORDER " + item[0]);
        ((TextView) row.getChildAt(1)).setText(Html.fromHtml(item[1]));
        // Gallery items are always white. In list mode both other branches set the background, so
        // a reused row never keeps an old highlight; selChild "5" tints the row showing "ORDER 5".
        if (mode == 2)
            row.setBackgroundColor(Color.WHITE);
        else if (item[0].equals(General.selChild))
            row.setBackgroundColor(Color.parseColor("#40000000"));
        else row.setBackgroundColor(Color.TRANSPARENT);
        return row;
    }
}
