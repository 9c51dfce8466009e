/*
 * Turns a JSON array of news items into list rows, each a horizontal layout holding a rounded
 * picture and a title-and-date text. Every row is tagged with its item's id: NewsMaster's click
 * handler reads that tag, and getItem returns the same id for its deep-link search. On large
 * screens, the row whose id equals General.sel (set by NewsMaster when an item is opened) gets a
 * dark background and a selector icon. Row pictures go through the shared request queue with the
 * same 30-day caching image request the detail screens use.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Html.fromHtml(String) and Resources.getColor(int), both used in getView, are deprecated APIs.
 */
@SuppressWarnings("deprecation")
class NewsList extends BaseAdapter {
    RequestQueue queue=null;
    private Context mContext;
    /**
     * Rows are read from this array by index, so getCount, getView and getItem all follow its
     * length.
     */
    JSONArray data;

    public NewsList(Context context, JSONArray input) {
        this.mContext = context;
        this.data=input;
        // The process-wide queue, shared by every row's image loader.
        queue=General.getQueue(context);
    }

    /**
     * A new row is built only when convertView is null. A recycled row is unpacked as child 0 for
     * the image and child 1 for the text, so the addView order below must stay image first.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	LinearLayout layout;
    	RoundedImageView image;
        TextView text;
        
        if (convertView == null) {
        	layout=new LinearLayout(mContext);
        	layout.setOrientation(LinearLayout.HORIZONTAL);
			
        	image=new RoundedImageView(mContext);
            // The side in pixels is 120 times General.getScale plus 0.5, truncated. With a scale
            // of 1.5, 120*1.5+0.5 = 180.5 gives 180.
            LinearLayout.LayoutParams param=new LinearLayout.LayoutParams((int) (120 * General.getScale(mContext) + 0.5f),(int) (120 * General.getScale(mContext) + 0.5f));
            image.setLayoutParams(param);
            
            image.setPadding(10, 0, 0, 0);
            layout.addView(image);

            text=new TextView(mContext);
            // Width 0 with weight 1 gives the text all the width left after the image.
            LinearLayout.LayoutParams param2=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1);
            text.setLayoutParams(param2);
            text.setTypeface(General.getFont(mContext));
            text.setTextColor(Color.WHITE);
            text.setPadding(10,10,0,5);
            text.setTypeface(General.getFont(mContext));

            layout.setPadding(10, 10, 10, 10);
            layout.addView(text);

        } else {
            layout = (LinearLayout) convertView;
            image=(RoundedImageView)layout.getChildAt(0);
            text=(TextView)layout.getChildAt(1);
        }

        try {
            // A missing key or bad index jumps to the empty catch below, leaving the row with
            // whatever a recycled view showed before.
            JSONObject item = this.data.getJSONObject(position);
			layout.setTag(item.getString("id"));
			// The title is trimmed and wrapped in h3 and the date in center before Html.fromHtml,
			// so markup inside the fields is interpreted as well.
			text.setText(Html.fromHtml("<h3>" + item.getString("title").trim() + "</h3>"
					+ "<center>" + item.getString("date") + "</center>"));
			if (!item.getString("img").equals("")) {
				image.setVisibility(View.VISIBLE);
				image.setDefaultImageResId(R.drawable.person);
				// A loader and LruBitmapCache are created for each bound row; caching across rows
				// relies on the queue's entries with the 30-day ttl set below.
				ImageLoader mImageLoader = new ImageLoader(queue, new LruBitmapCache()){
					@Override
					protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {
						return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
							@Override
							public void onResponse(Bitmap response) {
								onGetImageSuccess(cacheKey,response);
							}
						}, maxWidth, maxHeight, scaleType,Bitmap.Config.RGB_565, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								onGetImageError(cacheKey,error);
							}
						}){
							@Override
							public Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
								Response<Bitmap> rep = super.parseNetworkResponse(response);
								if (!rep.isSuccess()) {
									return rep;
								}
								long now = System.currentTimeMillis();
								Cache.Entry entry = rep.cacheEntry;
								if (entry == null) {
									// No cache headers from the server: build an entry by hand
									entry = new Cache.Entry();
									entry.data = response.data;
									entry.softTtl = now + 1000 * 60 * 60;
									entry.responseHeaders = response.headers;
								}

								// Keep images cached for 30 days
								entry.ttl = now + 1000L * 60 * 60 * 24 * 30;
								return Response.success(rep.result, entry);
							}
						};
					}
				};
				image.setImageUrl(General.getServerPath(mContext) + "epanel/news/" + item.getString("img"), mImageLoader);
			} else {
				// Needed because a recycled row may have shown a picture; rows that have one are
				// set VISIBLE again above.
				image.setVisibility(View.GONE);
			}
		}catch(Exception e){}
        
        if (General.isScreenLarge(mContext)){
            // This runs after the try, so the tag compared is normally the one just set. Selecting
            // a row in NewsMaster updates General.sel and redraws, which moves the highlight.
            if (layout.getTag().toString().equals(General.sel)){
            	layout.setBackgroundColor(mContext.getResources().getColor(R.color.black_overlay));
                text.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.selector,0);
            }else{
                layout.setBackgroundColor(Color.TRANSPARENT);
                text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        return layout;
    }

    public int getCount() {
    	return data.length();
    }

    public Object getItem(int position) {
    	try{
    		// Returns the id string rather than the JSON object, or null when the position or key
    		// is missing; NewsMaster parses it as an int.
    		return this.data.getJSONObject(position).getString("id");
    	}catch(Exception e){}
        return null;
    }

    public long getItemId(int position) {
        return position;
    }
}
