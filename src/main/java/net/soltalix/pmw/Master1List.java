/*
 * Builds a list adapter for the parts of the Standing Orders by reading every row of the parts
 * table into memory once, in the constructor, and closing the database straight away, so getView
 * never touches storage. Rows are LinearLayouts built in code and reused through convertView. Each
 * row's tag carries the part id, so click handlers can read the part back from the view. The
 * highlight is applied only in getView, so rows already on screen keep their old background until
 * getView runs for them again.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The parts of the Standing Orders, read from standing.db when built. Each row is a LinearLayout
 * tagged with the part id: child 0 is "PART n", child 1 the title. The part in General.sel is
 * highlighted.
 */
class Master1List extends BaseAdapter {
    Context context;
    /**
     * Each entry is {id, title} as strings, kept in id order.
     */
    ArrayList<String[]> list = new ArrayList<String[]>();

    public Master1List(Context context) {
        this.context = context;
        DB db = new DB();
        db.openDatabase(context.getExternalFilesDir(null) + "/standing.db", context);
        Cursor cursor = db.fetch("select id,title from parts order by id");
        while (cursor.moveToNext()) {
            list.add(new String[]{cursor.getString(0), cursor.getString(1)});
        }
        // The cursor is read to the end and closed before the database is closed.
        cursor.close();
        db.closeDatabase();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * The part id, as text.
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
        // Only a new row gets its two TextViews; a recycled row already has them, so below only
        // its text, tag and background are reset.
        if (convertView == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(10, 10, 10, 10);
            // Text is white on large screens and dark grey otherwise.
            int color = General.isScreenLarge(context) ? Color.WHITE : Color.parseColor("#505050");
            TextView part = new TextView(context);
            part.setTypeface(Typeface.DEFAULT_BOLD);
            part.setTextColor(color);
            TextView title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            title.setTextColor(color);
            row.addView(part);
            row.addView(title);
        } else row = (LinearLayout) convertView;
        String[] item = list.get(position);
        // The tag is set on every call because a recycled row arrives with the previous position's
        // id.
        row.setTag(item[0]);
        ((TextView) row.getChildAt(0)).setText("PART " + item[0]);
        ((TextView) row.getChildAt(1)).setText(Html.fromHtml(item[1]));
        // Both branches set the background, or a recycled row would keep another row's highlight;
        // the ids are compared as text, so sel "3" highlights the row showing "PART 3".
        if (item[0].equals(General.sel))
            row.setBackgroundColor(Color.parseColor("#40000000"));
        else row.setBackgroundColor(Color.TRANSPARENT);
        return row;
    }
}
