/*
 * Feeds a list of members of parliament from a JSON array, one card per element. Each card shows
 * the member's name, constituency details and photo on a randomly chosen header background. The
 * card's tag holds the member's numeric id, and a tap starts MP with that id as the intent action,
 * which MP sends to the server. Photos load through the same shared request queue, with the same
 * RGB_565 decoding and 30-day cache expiry as MP.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter itself is the click listener for every card, so clicks are told apart only by each
 * card's tag.
 */
class MPs extends BaseAdapter implements View.OnClickListener {
    /**
     * Each element is expected to be an object with "id", "name", "cost", "sname", "sit" and
     * "photo".
     */
    JSONArray data = null;
    private Context mContext;
    Random rand = new Random();
    /**
     * The process-wide queue, shared by every row.
     */
    RequestQueue queue = null;

    public MPs(Context context, JSONArray members){
        mContext = context;
        data = members;
        queue = General.getQueue(mContext);
    }

    int[] backgrounds = {
            R.drawable.bitcoin_background,
            R.drawable.ethereum_background,
            R.drawable.omg_background,
            R.drawable.nem_background,
            R.drawable.bk1,
            R.drawable.bk2,
            R.drawable.bk5,};

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CardView cardView = null;
        // Only a newly inflated card gets the click listener. A recycled card already has it.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            cardView = (CardView) inflater.inflate(R.layout.mp_item, viewGroup, false);

            //attach click listener
            cardView.setOnClickListener(this);
        } else {
            cardView = (CardView) view;
            // A recycled card loses its texts and id, so a record that fails to bind shows none of the last one's.
            cardView.setTag(null);
            ((TextView) cardView.findViewById(R.id.mp_name)).setText("");
            ((TextView) cardView.findViewById(R.id.mp_details)).setText("");
        }

        try{
            // The id tag is set before the texts, so a record with an id but a missing text key is
            // still clickable.
            JSONObject member = this.data.getJSONObject(i);
            // getInt fails on a missing or non-numeric "id". The catch below then leaves the card
            // untagged and blank.
            cardView.setTag(member.getInt("id"));

            ((TextView) cardView.findViewById(R.id.mp_name)).setText(Html.fromHtml("<h1>" + member.getString("name").trim() + "</h1>"));
            ((TextView) cardView.findViewById(R.id.mp_details)).setText(Html.fromHtml("<b>" + member.getString("cost") + " Constituency</b><br>" + member.getString("sname") + "<br>" + "(" + member.getString("sit") + ")"));

            RoundedImageView img = cardView.findViewById(R.id.mp_pic);
            img.setDefaultImageResId(R.drawable.person);
            // A new ImageLoader and bitmap cache are made on each bind, but all of them send their
            // requests through the one shared queue.
            img.setImageUrl(General.getServerPath(mContext) + "epanel/mps/" + member.getString("photo"), new ImageLoader(queue, new LruBitmapCache()) {
                @Override
                protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {
                    return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            onGetImageSuccess(cacheKey, response);
                        }
                    }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            onGetImageError(cacheKey, error);
                        }
                    }) {
                        // The cache rule is the same as in MP: a 1-hour soft expiry only when the
                        // headers give no cache entry, and always a 30-day hard expiry.
                        @Override
                        public Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                            Response<Bitmap> superParseNetworkResponse = super.parseNetworkResponse(response);
                            if (!superParseNetworkResponse.isSuccess()) {
                                return superParseNetworkResponse;
                            }
                            long now = System.currentTimeMillis();
                            Cache.Entry entry = superParseNetworkResponse.cacheEntry;
                            if (entry == null) {
                                entry = new Cache.Entry();
                                entry.data = response.data;
                                entry.softTtl = now + 3600000L;
                                entry.responseHeaders = response.headers;
                            }
                            entry.ttl = now + 2592000000L;
                            return Response.success(superParseNetworkResponse.result, entry);
                        }

                    };
                }
            });

        }catch (Exception e){ }

        // The first child is the header. A new random pick on every bind means headers change
        // color as rows scroll back into view.
        // nextInt(backgrounds.length) yields 0 to 6, one index for each entry in backgrounds.
        cardView.getChildAt(0).setBackgroundResource(backgrounds[rand.nextInt(backgrounds.length)]);

        // The header color is set even when binding failed, so every returned card has a
        // background.
        return cardView;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the JSON record. Callers must index data
        // themselves.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(mContext, MP.class);
        // Concatenating with "" turns the Integer tag into text, for example 57 becomes "57". A
        // card whose bind failed has a null tag, which becomes the text "null".
        intent.setAction(view.getTag() + "");

        mContext.startActivity(intent);
    }
}
