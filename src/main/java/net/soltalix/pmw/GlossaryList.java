/*
 * Adapter over every term in the glossary table of xls1.db in the app's external files directory,
 * read once in ascending order when the adapter is built. Rows are plain TextViews indented by two
 * spaces, and the row whose term equals General.selTerm shows the selector drawable on its right.
 * Item ids are positions.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class GlossaryList extends BaseAdapter{

    Context context;

    ArrayList<String> list=new ArrayList();



    public GlossaryList(Context context){
        this.context=context;

        DB db=new DB();

        db.openDatabase(
                this.context.getExternalFilesDir(null)+"/xls1.db",
                this.context);
        // The query runs on the calling thread, and the cursor and database are closed before the
        // constructor returns, so the term list stays fixed afterwards.
        Cursor set=db.fetch("select term from glossary order by term asc");
        while (set.moveToNext()){

            list.add(set.getString(0));
        }
        set.close();
        db.closeDatabase();

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View v, ViewGroup parent) {
        TextView textv;
        if(v==null){
            // A new row is created only when no recycled view is passed in; the padding values are
            // pixels.
            textv=new TextView(context);
            textv.setTextColor(Color.BLACK);
            textv.setPadding(10,15,0,15);

        }else{
            textv=(TextView)v;
        }


        // The two leading spaces are why GMaster trims row text before comparing it with terms.
        textv.setText("  "+ this.list.get(i));

        // Recycled rows keep their old drawable, so the else branch has to clear it. Only the row
        // equal to General.selTerm shows the selector.
        if(list.get(i).equals(General.selTerm)){
            textv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.selector,0);
        }else{
            textv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }

        return textv;
    }
}
