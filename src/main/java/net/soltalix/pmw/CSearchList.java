/*
 * List adapter for full-text search over the clauses table in xls1.db, which sits in the app's
 * external files directory. The constructor opens the database and runs update. update stores at
 * most 20 matching rows, each as its first four columns joined by ";;". getView splits those
 * strings back apart to build a bold Article/Clause heading over the clause text.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class CSearchList extends BaseAdapter {
    Context con;
    List<String> list = new ArrayList<String>();
    int device;
    DB db;

    public CSearchList (Context con, String q) {
        this.con = con;
        db = new DB();
        db.openDatabase(con.getExternalFilesDir(null) + "/xls1.db", con);
        update(q);
    }

    public int getCount () {
        return list.size();
    }

    /**
     * Returns the position, not the stored row string.
     */
    public Object getItem (int i) { return i; }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        TextView textView;
        if (view != null)
            textView = (TextView) view;
        else{
            textView = new TextView(con);
            textView.setPadding(10, 5, 10, 5);
            textView.setMaxLines(3);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        // The tag is the first column of the clauses row.
        textView.setTag(list.get(i).split(";;")[0]);
        // Field 2 is shown as the article and field 1 as the clause. For example, "7;;2;;5;;text"
        // shows "Article 5 Clause 2" above "text". Content that itself contains ";;" is cut at
        // that point, because only index 3 is shown.
        textView.setText(Html.fromHtml("<b>Article " + list.get(i).split(";;")[2] + " Clause " + list.get(i).split(";;")[1] + "</b><br/>" + list.get(i).split(";;")[3]));
        return textView;
    }

    public void destroy() {
    }

    public final void update(String q) {
        list.clear();
        // An empty query leaves the list empty without touching the database.
        if (q.equals("")) return;
        // Quotes are stripped because the query text goes straight into the quoted LIKE literal. %
        // and _ still act as wildcards.
        q = q.replace("'", "");
        Cursor cursor = db.fetch("select * from clauses where content like '%" + q + "%' limit 20");
        // The do-while follows moveToFirst, so a result with no rows adds nothing.
        if (cursor.moveToFirst()) do{
            list.add(cursor.getString(0) + ";;" + cursor.getString(1) + ";;" + cursor.getString(2) + ";;" + cursor.getString(3));
        }while (cursor.moveToNext());
        cursor.close();
    }
}
