/*
 * Binds a list of MediaData into card views for a grid and opens a video screen when a card is
 * tapped. Each bind writes the row's title as the card's first child's text and the row's path as
 * that child's tag; the one shared click listener reads both back from the tapped card and starts
 * YouTubeLiveCast with them as the "title" and "VID" extras.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class MediaAdapter extends BaseAdapter implements View.OnClickListener{
    Context context;
    List<MediaData> data;
    public MediaAdapter(Context ctx, List<MediaData> data){
        this.context=ctx;
        this.data=data;
    }
    @Override
    public int getCount() {
        // A null list yields zero rows, so the grid shows nothing.
        if(data!=null)return data.size();
        return 0;
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardView view;
        // Recycled cards are safe to reuse because text, tag and icon are all rewritten on every
        // bind.
        if(convertView!=null)view=(CardView) convertView;
        else view=(CardView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.qa_grid_item,parent,false);
        TextView titleView=(TextView)view.getChildAt(0);
        titleView.setText(data.get(position).getTitle());
        titleView.setTag(data.get(position).getPath());
        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.file_music2,0,0,0);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent(context,YouTubeLiveCast.class);
        final TextView titleView=(TextView) ((CardView)v).getChildAt(0);
        intent.putExtra("title",titleView.getText());
        // The path travels as the view tag; String.valueOf turns a null tag into the text "null".
        intent.putExtra("VID", String.valueOf(titleView.getTag()));
        context.startActivity(intent);
    }
}
