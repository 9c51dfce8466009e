/*
 * Turns a JSON array of notice objects into list cards, choosing each card's background, icon and
 * texts from the object's integer "type". Card views are recycled, so getView first resets a
 * reused card and then fills it for the current position. Only type 5 cards show an action button.
 * Its tag packs the file path and title, and the adapter, as the click listener, unpacks them to
 * open PDFMaster.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

class TitBits extends ArrayAdapter implements View.OnClickListener{
    JSONArray data=null;
    Context context;
    public TitBits(Context context,JSONArray data) {
        // The superclass gets no backing list; getItem and getCount read the JSON array directly,
        // so data must be set before the adapter is used.
        super(context,0);
        this.context=context;
        this.data=data;
    }

    @Override
    public Object getItem(int position) {
        try{
            return data.get(position);
        }catch(Exception r){
            return null;
        }
    }
    @Override
    public int getCount() {
        return data.length();
    }
    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row=null;
        if(convertView!=null){
            // A recycled card is reset to the layout's state, so nothing of its earlier item stays.
            row=convertView;
            ((TextView) row.findViewById(R.id.title_text_view)).setMaxLines(Integer.MAX_VALUE);
            ((TextView) row.findViewById(R.id.title_text_view)).setText("");
            ((TextView) row.findViewById(R.id.text_content)).setText("");
            ((TextView) row.findViewById(R.id.text_content)).setVisibility(View.VISIBLE);
            row.findViewById(R.id.tit_action).setVisibility(View.GONE);
        }else{
            // New cards are inflated from tit_notice without being attached to the parent; the
            // list attaches them.
            row=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tit_notice,parent,false);
        }
        try{
            JSONObject body=(JSONObject)data.get(position);
            // A missing key or a non-numeric type stops filling at that point, and the row is
            // returned as it is. Unlisted types leave the row's texts empty.
            switch (body.getInt("type")){
                    // Type 5 is a document card: the title may use up to 7 lines, the body text is
                    // hidden but keeps its space, and the action button is shown.
                    case 5:
                        ((RelativeLayout) row.findViewById(R.id.relative_layout)).setBackgroundResource(R.drawable.bk1);
                        ((ImageView) row.findViewById(R.id.ic_action)).setImageResource(R.drawable.ic_action_download);
                        ((TextView) row.findViewById(R.id.title_text_view)).setMaxLines(7);
                        ((TextView) row.findViewById(R.id.title_text_view)).setText(body.getString("title"));
                        ((TextView) row.findViewById(R.id.text_content)).setVisibility(View.INVISIBLE);
                        ImageButton btn=row.findViewById(R.id.tit_action);
                        btn.setVisibility(View.VISIBLE);
                        // Joins file and title as "F;;T" for file F and title T; onClick splits
                        // the tag back in that order.
                        btn.setTag(body.getString("file")+";;"+body.getString("title"));
                        btn.setOnClickListener(this);
                        break;
                    // Types 1, 4 and 2 share one shape, a fixed heading above the "msg" text,
                    // while type 3 uses its own "title" and "teaser".
                    case 1:
                        ((RelativeLayout)row.findViewById(R.id.relative_layout)).setBackgroundResource(R.drawable.bitcoin_background);
                        ((ImageView)row.findViewById(R.id.ic_action)).setImageResource(R.drawable.ic_action_important);
                        ((TextView)row.findViewById(R.id.title_text_view)).setText("Titbit");
                        ((TextView)row.findViewById(R.id.text_content)).setText(body.getString("msg"));
                        break;
                    case 4:
                        ((RelativeLayout)row.findViewById(R.id.relative_layout)).setBackgroundResource(R.drawable.nem_background);
                        ((ImageView)row.findViewById(R.id.ic_action)).setImageResource(R.drawable.ic_action_help);
                        ((TextView)row.findViewById(R.id.title_text_view)).setText("Do you know that");
                        ((TextView)row.findViewById(R.id.text_content)).setText(body.getString("msg"));
                        break;
                    case 2:
                        ((RelativeLayout)row.findViewById(R.id.relative_layout)).setBackgroundResource(R.drawable.ethereum_background);
                        ((ImageView)row.findViewById(R.id.ic_action)).setImageResource(R.drawable.ic_action_email);
                        ((TextView)row.findViewById(R.id.title_text_view)).setText("Press release");
                        ((TextView)row.findViewById(R.id.text_content)).setText(body.getString("msg"));
                        break;
                    case 3:
                        ((RelativeLayout)row.findViewById(R.id.relative_layout)).setBackgroundResource(R.drawable.omg_background);
                        ((ImageView)row.findViewById(R.id.ic_action)).setImageResource(R.drawable.ic_action_new);
                        ((TextView)row.findViewById(R.id.title_text_view)).setText(body.getString("title"));
                        ((TextView)row.findViewById(R.id.text_content)).setText(body.getString("teaser"));
                        break;
            }
        }catch(Exception r){
        }
        return row;
    }

    @Override
    public void onClick(View v) {
        // A limit of -1 keeps empty pieces, so a tag with an empty title still gives two parts:
        // "F;;" becomes [F, ""].
        String[] parts=v.getTag().toString().split(";;", -1);
        Intent intent=new Intent(context,PDFMaster.class);
        intent.putExtra("tit",parts[1]);
        intent.putExtra("path",parts[0]);
        intent.putExtra("type","0");
        context.startActivity(intent);
    }
}
