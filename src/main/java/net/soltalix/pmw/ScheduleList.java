/*
 * Reads every title from the schedules table of xls1.db, in the app's external files folder, once
 * when the adapter is built, and shows each title as a padded black TextView row. The row whose
 * title equals General.selSchedule gets the selector drawable on its right.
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

class ScheduleList extends BaseAdapter{
    /**
     * Filled only in the constructor, in cursor order, so the rows never change after
     * construction.
     */
    ArrayList<String> list=new ArrayList<>();
    Context con;

    public ScheduleList(Context con) {
        this.con=con;
        DB db=new DB();
        // The database is opened and closed inside the constructor, so no connection outlives it.
        db.openDatabase(this.con.getExternalFilesDir(null)+"/xls1.db",this.con);
        Cursor c=db.fetch("select title from schedules");
        while(c.moveToNext()){
            list.add(c.getString(0));
        }
        c.close();
        db.closeDatabase();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the title, so callers that need the text must index
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView t;
        // Colour and padding are set only on new views, because recycled views already carry them.
        if(convertView==null){
            t=new TextView(con);
            t.setTextColor(Color.BLACK);
            t.setPadding(10,15,0,15);
        }else{
            t=((TextView)convertView);
        }
        // The leading and trailing newlines add blank lines above and below each title.
        t.setText("\n  "+list.get(position)+"\n");
        // Only the row whose title equals General.selSchedule shows the selector drawable. Every other
        // row clears it, because a recycled view may still carry it.
        if(list.get(position).equals(General.selSchedule)){
            t.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.selector,0);
        }else{
            t.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
        return t;
    }
}
