/*
 * Adapter that turns a JSONArray of member records into cards. Each card shows the name as a
 * heading and the status in bold, keeps the member id as its tag, and loads the photo from the
 * server's epanel/mps folder. The photo goes through the shared Volley queue with an image request
 * that decodes to RGB_565 and sets its own cache lifetimes. Row count is the array length, and
 * recycled cards are cleared before rebinding.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

class MemberList extends BaseAdapter {
    private Context mContext;
    int size;
    JSONArray members=null;
    /**
     * members must not be null, since getCount calls length on it directly.
     */
    public MemberList(Context c,int size,JSONArray members) {
        mContext = c;
        this.size=size;
        this.members=members;
        // The process-wide request queue is shared by all photo loads.
        this.queue= General.getQueue(mContext);
    }
    @Override
    public int getCount() {
        return this.members.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; the member id is carried in the card's tag instead.
        return 0;
    }
RequestQueue queue=null;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardView view;
        if (convertView == null) {
            LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view=(CardView)inflater.inflate(R.layout.mp_item,parent,false);
        }else{
            view=(CardView) convertView;
            // A recycled card loses its texts and id, so a record that fails to bind shows none of the last one's.
            view.setTag(null);
            ((TextView)view.findViewById(R.id.mp_name)).setText("");
            ((TextView)view.findViewById(R.id.mp_details)).setText("");
        }
        // On screens that are not large, the card is stretched to the full parent width while
        // keeping its own layout height.
        if(!General.isScreenLarge(mContext)){
            FrameLayout.LayoutParams param=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,view.getLayoutParams().height);
            view.setLayoutParams(param);
        }
        RoundedImageView mpPic=view.findViewById(R.id.mp_pic);
        mpPic.setDefaultImageResId(R.drawable.person);
        // A JSON error stops binding part way. Texts and id not yet set stay empty.
        try{
            JSONObject member=members.getJSONObject(position);
            TextView name=view.findViewById(R.id.mp_name);
            // The trimmed name is wrapped in an h3 tag so Html.fromHtml renders it as a heading.
            name.setText(Html.fromHtml("<h3>"+member.getString("name").trim()+"</h3>"));
            // Uniform text auto-sizing exists only from API 26 (Android O), so older devices keep
            // the layout's fixed text size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((TextView)view.findViewById(R.id.mp_name)).setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            }
            TextView details=view.findViewById(R.id.mp_details);
            details.setText(Html.fromHtml("<b>"+member.getString("status")+"</b>"));
            view.setTag(member.getString("id"));
            // The photo URL is the server path plus "epanel/mps/" plus the record's "phtot" value;
            // each bind makes its own ImageLoader and LruBitmapCache over the shared queue.
            mpPic.setImageUrl(General.getServerPath(mContext)+"epanel/mps/"+member.getString("phtot"),new ImageLoader(queue,new LruBitmapCache()){
                @Override
                protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth,int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {
                    // The request is overridden to decode bitmaps as RGB_565, two bytes per pixel
                    // instead of four, and to set its own cache times.
                    return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            onGetImageSuccess(cacheKey, bitmap);
                        }
                    }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            onGetImageError(cacheKey, error);
                        }
                    }) {
                        @Override
                        public Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                            // Failed parses are returned unchanged, so only successful images get
                            // the custom cache lifetimes.
                            Response<Bitmap> superResponse = super.parseNetworkResponse(response);
                            if (!superResponse.isSuccess()) {
                                return superResponse;
                            }
                            Cache.Entry entry = superResponse.cacheEntry;
                            long now = System.currentTimeMillis();
                            // When the response headers produced no cache entry, one is built from
                            // the raw bytes and headers with a one-hour soft expiry.
                            if (entry == null) {
                                entry = new Cache.Entry();
                                entry.data = response.data;
                                entry.softTtl = now + 60 * 60 * 1000; // after 1 hour the cached image is refreshed
                                entry.responseHeaders = response.headers;
                            }
                            // The 60L forces long arithmetic: 30 days is 2,592,000,000 ms, which
                            // is larger than the int maximum of 2,147,483,647.
                            entry.ttl = now + 60L * 60 * 1000 * 24 * 30; // cached image expires after 30 days
                            return Response.success(superResponse.result, entry);
                        }
                    };
                }
            });
        }catch(Exception e){}
        // The background is set on the card's first child on every bind, including binds where the
        // JSON failed.
        view.getChildAt(0).setBackgroundResource(R.drawable.ethereum_background);
        return view;
    }
}
