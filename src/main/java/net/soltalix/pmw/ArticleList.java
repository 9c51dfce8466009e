/*
 * Lists the articles of one chapter, read once in the constructor from xls1.db in the app's
 * external files directory. Each row shows "ARTICLE " plus the id. On large screens the title is
 * added on a second line in white text, and on small screens the id alone is centred in dark grey.
 * The row whose id equals General.selChild gets a light background and black text. getItem returns
 * the article id.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.ArrayList;

class ArticleList extends BaseAdapter {
    Context context;
    /**
     * Each entry is {id, title}, in the order the query returns them.
     */
    ArrayList<String[]> list = new ArrayList<String[]>();

    public ArticleList(Context con, String chapter) {
        context = con;

        DB db = new DB();
        // The database is read fully here and closed, so getView never touches it.
        db.openDatabase(con.getExternalFilesDir(null) + "/xls1.db", context);
        // Quotes are doubled so the chapter stays inside the SQL string literal
        Cursor cursor = db.fetch("select id,title from articles where chapter='" + String.valueOf(chapter).replace("'", "''") + "'");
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

    @Override
    public View getView(int i, View v, ViewGroup vg) {
        TextView tv;
        // Layout and base colours are set only on a new view. A recycled view keeps whatever
        // colours it last had.
        if (v == null) {
            tv = new TextView(context);
            if (General.isScreenLarge(context)) {
                tv.setPadding(10, 18, 10, 10);
            } else {
                tv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

                tv.setGravity(Gravity.CENTER);
                tv.setPadding(15, 0, 15, 0);
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            if (General.isScreenLarge(context)) {
                tv.setTextColor(Color.parseColor("#ffffff"));
            } else {
                tv.setTextColor(Color.parseColor("#505050"));
            }
        } else {
            tv = (TextView) v;
        }
        // The tag carries the id, so a click handler can read it from the view.
        tv.setTag(String.valueOf(list.get(i)[0]));
        tv.setText("ARTICLE " + list.get(i)[0] + (General.isScreenLarge(context) ? "\n" + list.get(i)[1] : ""));

        if (String.valueOf(list.get(i)[0]).equals(General.selChild)) {
            tv.setBackgroundColor(Color.parseColor("#f0f0f0"));
            tv.setTextColor(Color.parseColor("#000000"));
        } else {
            tv.setBackgroundColor(Color.TRANSPARENT);
        }
        // On small screens the background is always white, replacing the highlight background,
        // though the black text from the selected row remains.
        if (!General.isScreenLarge(context)) tv.setBackgroundColor(Color.WHITE);
        return tv;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i)[0];
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position. The article id is available through getItem.
        return i;
    }

}
