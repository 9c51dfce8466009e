/*
 * Searches standing.db for parts and orders whose text contains the query, and renders each hit as
 * a bold title over a snippet. update packs each hit into one string of the form
 * "type;;id;;title;;text", with type 0 for parts and 1 for orders. getView splits that string back
 * apart and stores "type;id" as the row tag, which Search reads on click. The database is opened
 * once in the constructor and reused by every update.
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

class SearchList extends BaseAdapter{
    Context con;
    List<String> list=new ArrayList<>();
    int device;
    DB db;
    public SearchList(Context con, String query, int device){
        this.con=con;
        db=new DB();
        db.openDatabase(this.con.getExternalFilesDir(null)+"/standing.db",this.con);
        this.device=device;
        update(query);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView t;
        if(convertView==null){
            t=new TextView(con);
            t.setPadding(10,5,10,5);
            t.setEllipsize(TextUtils.TruncateAt.END);
        }else{
            t=((TextView)convertView);
        }
        // The tag keeps only the type and the id, which is exactly what Search splits on ';'.
        t.setTag(list.get(position).split(";;")[0]+";"+list.get(position).split(";;")[1]);
        // The -1 limit keeps trailing empty fields. For example, "0;;5;;Title;;" yields four parts
        // with an empty text field, while the default split drops it and index 3 fails.
        t.setText(Html.fromHtml("<b>"+list.get(position).split(";;", -1)[2]+"</b><br/>"+list.get(position).split(";;", -1)[3]));
        return t;
    }

    /**
     * Declared final because the constructor calls it, so a subclass can't override it before its
     * own fields are set.
     */
    public final void update(String query){
        list.clear();
        // An empty query leaves the list cleared, so no rows show.
        if(!query.equals("")){
            // Single quotes are stripped because the text is placed inside quoted SQL; for
            // example, "member's" is searched as "members".
            String q=query.replace("'","");
            Cursor c=db.fetch("select * from parts where title like '%"+q+"%' limit 20");
            if(c.moveToFirst()){
                do{
                    // Reads columns 0 to 2 by position from select *, so this depends on the
                    // column order of the parts table.
                    list.add("0;;"+c.getString(0)+";;"+c.getString(1)+";;"+c.getString(2));
                }while(c.moveToNext());
            }
            c.close();

            // Parts are added first, then orders. Up to 20 parts and 40 orders can match, on title
            // or content.
            Cursor c1=db.fetch("select distinct id,title,content from orders where title like '%"+q+"%' or content like '%"+q+"%'  limit 40");
            if(c1.moveToFirst()){
                do {
                    // The snippet is cut to 150 characters when device is 0 and to 300 otherwise;
                    // for example, 400 characters of content with device 0 keep only the first
                    // 150.
                    list.add("1;;"+c1.getString(0)+";;"+c1.getString(1)+";;"+((c1.getString(2).length()>(device==0?150:300))?c1.getString(2).substring(0,device==0?150:300):c1.getString(2)));
                }while(c1.moveToNext());
            }
            c1.close();
        }
    }

    public void destroy(){

    }
}
