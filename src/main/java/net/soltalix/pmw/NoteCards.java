/*
 * Shows the saved notes in the mynotes table of xls1.db, under the app's external files directory,
 * as fixed-size cards. The constructor opens the database and caches only the note ids, newest
 * first. getView then queries the title, date and content for one id each time a card is drawn.
 * Cards are built in code as a vertical LinearLayout holding three TextViews in a fixed order, and
 * the recycling branch relies on that order. destroy closes the database the constructor opened.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

class NoteCards extends BaseAdapter {
    Context context;
    /**
     * Ids are read once, in descending order, so position 0 holds the highest id; notes added
     * later appear only in a new adapter.
     */
    ArrayList<Integer> list = new ArrayList<>();
    DB db = new DB();

    public NoteCards(Context context) {

        this.context = context;
        db.openDatabase(context.getExternalFilesDir(null) + "/xls1.db", this.context);

        Cursor c = db.fetch("select id from mynotes order by id desc");
        while (c.moveToNext()) {
            list.add(c.getInt(0));
        }
        c.close();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId both return the position, not the note id; the id travels in the
        // card's tag instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int p, View convertView, ViewGroup parent) {
        LinearLayout layout;
        TextView title, content, date;
        // One query per card; the id at position p selects exactly one row of mynotes.
        Cursor c = db.fetch("select id,title, date,content from mynotes where id=" + String.valueOf(list.get(p)));
        c.moveToFirst();
        if (convertView == null) {
            layout = new LinearLayout(context);
            // Adding 0.5 before the int cast rounds to nearest: a scale of 1.33 gives 250 * 1.33 =
            // 332.5, plus 0.5 is 333.
            int width =  (int) ((250 * General.getScale(context)) + 0.5f);
            int height =  (int) ((110 * General.getScale(context)) + 0.5f);
            // Narrow screens get 230-unit cards instead of 250; the height stays at 110 either
            // way.
            if(!General.isScreenLarge(context))
            width =  (int) ((230 * General.getScale(context)) + 0.5f);

            layout.setLayoutParams(new AbsListView.LayoutParams(width, height));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.TOP);
            title = new TextView(context);
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            title.setTextColor(Color.WHITE);
            title.setPadding(0,0,0,0);
            title.setSingleLine(true);
            // A MARQUEE ellipsis scrolls only while the view is selected, so setSelected(true)
            // starts it; the limit of -1 repeats it forever.
            title.setSelected(true);
            title.setMarqueeRepeatLimit(-1);
            title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            layout.addView(title);
            content = new TextView(context);
// The content TextView reuses the title's LayoutParams object, so both wrap their content.
content.setLayoutParams(title.getLayoutParams());
            content.setTextColor(Color.WHITE);
            if( General.isScreenLarge(context)) {
                content.setPadding(0, 10, 0, 1);
            } else {
                content.setPadding(0, 2, 0, 1);
            }
            content.setMaxLines(2);
            content.setEllipsize(TextUtils.TruncateAt.END);
            layout.addView(content);
            date = new TextView(context);
            date.setTextColor(Color.YELLOW);
            // A height of 0 with weight 1 gives the date all the card's remaining vertical space,
            // which keeps it at the bottom.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0);
            params.setMargins(0,0,0,1);
            params.weight=1.0f;
            params.gravity=Gravity.BOTTOM;
            date.setLayoutParams(params);
            date.setPadding(10, 2, 10, 10);
            date.setGravity(Gravity.RIGHT);
            layout.addView(date);

        } else {
            // A recycled view must be a card built above: child 0 is the title, 1 the content, 2
            // the date.
            layout = (LinearLayout) convertView;
            title = (TextView) layout.getChildAt(0);
            content = (TextView) layout.getChildAt(1);
            date = (TextView) layout.getChildAt(2);


        }

        // Column indexes follow the select list: 0 id, 1 title, 2 date, 3 content, so date is 2
        // and content is 3.
        title.setText(c.getString(1));
        content.setText(c.getString(3));
        date.setText(c.getString(2));
        // The tag holds the note id as a String, since getItemId only gives the position.
        layout.setTag(c.getString(0));
        c.close();
        return layout;
    }

    public void destroy() {
        try {
            // Any exception from closing is swallowed.
            db.closeDatabase();
        } catch (Exception e) {
        }
    }
}
