/*
 * Fetches one news item by id and fills the hosting activity's detail views with its body, title,
 * date, comment-button text and optional picture. NewsMaster calls load on this fragment each time
 * a row is picked in the two-pane layout, so the same views are refilled for each item. The
 * request goes through General's shared queue. Its response listener parses the JSON, updates the
 * views and starts the image fetch, and alert dialogs report an empty result, a parse failure or a
 * network error.
 */
package net.soltalix.pmw;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.example.circulardialog.CDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Detail pane for one news item, shown beside the list in the two-pane layout. Its views stay
 * empty until load fills them.
 */
public class NewsDetails extends Fragment {
	int sel=2;
	private String ID;
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.news_details, container, false);
	}
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Posts the item id and fills the views from the first object of the returned array. An empty
	 * array, a missing field or a missing view throws inside the try, and the outer catch shows
	 * "Unanticipated error".
	 */
	public void load(final String ID){
		// POST to infoloader.php. Volley sends the map from getParams below as the form body.
		StringRequest request=new StringRequest(Request.Method.POST,General.getServerPath(getActivity())+"pmwapi/infoloader.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try{
							JSONObject news=((JSONArray)new JSONTokener(response).nextValue()).getJSONObject(0);
							// An object with no keys takes the else branch and shows "Nothing was
							// found". Otherwise a missing key throws partway, so views set before
							// it show the new item and the rest keep the previous item's text.
							// Views are looked up through getActivity(), so these ids must exist
							// in the activity's hierarchy.
							if (news.length()>0){
								((TextView)getActivity().findViewById(R.id.extra)).setText(Html.fromHtml(news.getString("body")));
								((TextView)getActivity().findViewById(R.id.title)).setText(Html.fromHtml(news.getString("title")));
								((TextView)getActivity().findViewById(R.id.date)).setText(Html.fromHtml(news.getString("date")));
								((Button)getActivity().findViewById(R.id.comment)).setText(news.getString("desc"));
								if (news.getString("img").equals("")){
									getActivity().findViewById(R.id.pic).setVisibility(View.GONE);
								}else{
									final NetworkImageView pic=getActivity().findViewById(R.id.pic);
									pic.setDefaultImageResId(R.drawable.person);
									// Made visible again because an earlier load of an item
									// without a picture hid it in the branch above.
									getActivity().findViewById(R.id.pic).setVisibility(View.VISIBLE);
									// A new loader and LruBitmapCache are built on every load, so
									// bitmaps held by one are not reused by the next. Reuse across
									// loads comes from the cache entries written to the queue by
									// the request below.
									ImageLoader mImageLoader=new ImageLoader(General.getQueue(getContext()), new LruBitmapCache()) {
										@Override
										protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {
											// RGB_565 stores 2 bytes per pixel instead of the 4 of
											// ARGB_8888 and has no alpha, halving the decoded
											// bitmap's memory.
											return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
												@Override
												public void onResponse(Bitmap response) {
													// onGetImageSuccess and onGetImageError are
													// ImageLoader's own hooks that deliver the result
													// under cacheKey, which keeps this custom request
													// working with setImageUrl.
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
													// now is read once, so softTtl and ttl below share
													// the same base time. softTtl is one hour:
													// 1000*60*60 = 3,600,000 ms, which fits in int
													// arithmetic.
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
													// The entry carries the 30-day ttl set above. 1000L
													// keeps that product long, since 2,592,000,000 ms
													// exceeds int's 2,147,483,647. The ttl replaces any
													// expiry from server headers, while softTtl keeps
													// the server's value when headers gave one.
													return Response.success(rep.result, entry);
												}
											};
										}
									};
									// The URL is the server path plus "epanel/news/" plus the img
									// file name. The view shows R.drawable.person until the bitmap
									// arrives.
									pic.setImageUrl(General.getServerPath(getActivity())+"epanel/news/"+news.getString("img"),mImageLoader);
								}
							}else{
								try{
									// Any exception from building or showing the alert, such as a
									// null context after the fragment is detached, is dropped, so
									// the response ends without a message.
									new CDialog(getContext()).createAlert("Nothing was found", 12, 19)
											.setAnimation(41)
											.setTextSize(51)
											.setDuration(4000)
											.setBackDimness(0.7f).setPosition(15)
											.show();
								}catch(Exception s){}
							}
						}catch(Exception e){
							try{new CDialog(getContext()).createAlert("Unanticipated error", 13, 19).setAnimation(41).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();}catch(Exception s){}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every VolleyError reaching this listener shows the same "Connection timeout"
				// text, whatever its cause.
				try{
					new CDialog(getContext()).createAlert("Connection timeout",
							13, 19)
							.setAnimation(33)
							.setTextSize(51)
							.setDuration(4000)
							.setBackDimness(0.7f).setPosition(15)
							.show();
				}catch(Exception e){}
			}
		}){
			@Override
			protected Map<String,String> getParams() throws AuthFailureError {
				Map<String,String> params=new HashMap<String,String>();
				// Action "71" with an id is the same request NewsSmall sends; NewsMaster's list
				// request uses "70" and no id.
				params.put("apikey",getString(R.string.api_key));
				params.put("action","71");
				// ID is the value passed to load.
				params.put("id",ID);
				return params;
			}
		};
		// Each call uses the process-wide request queue.
		General.getQueue(getContext()).add(request);
	}
}
