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

/**
 * Binds MediaData to cards. A tap opens YouTubeLiveCast with the tapped item's title and path.
 */
class MediaAdapter extends BaseAdapter implements View.OnClickListener{
    Context c;
    List<MediaData> data;
    public MediaAdapter(Context ctx, List<MediaData> data){
        this.c=ctx;
        this.data=data;
    }
    @Override
    public int getCount() {
        // A null list counts as zero items.
        if(data!=null)return data.size();
        return 0;
    }
    @Override
    public Object getItem(int position) {
        // This always returns null, so items must be read from data directly.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardView view;
        if(convertView!=null)view=(CardView) convertView;
        else view=(CardView) ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.qa_grid_item,parent,false);
        TextView t1=(TextView)view.getChildAt(0);
        t1.setText(data.get(position).getTitle());
        // The path is kept as the TextView's tag, so onClick can read it from the tapped view
        // without a position.
        t1.setTag(data.get(position).getPath());
        t1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.file_music2,0,0,0);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent(c,YouTubeLiveCast.class);
        // This relies on the TextView being the card's first child, as getView assumes.
        final TextView t1=(TextView) ((CardView)v).getChildAt(0);
        intent.putExtra("title",t1.getText());
        // The path is sent as "VID". A null tag becomes the string "null".
        intent.putExtra("VID", String.valueOf(t1.getTag()));
        c.startActivity(intent);
    }
}
