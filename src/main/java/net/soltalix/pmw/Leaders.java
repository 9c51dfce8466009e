/*
 * Shows the parliamentary leadership as a list of cards. With a network, onCreate shows a spinner
 * and POSTs the API key and action 130 to the server's infoloader.php. A JSON array reply is
 * stored under the key "leaders" and bound through the inner LeadersList adapter. Without a
 * network, the text stored under that key is parsed and bound instead, or a "No Internet" alert
 * appears when there is none. LeadersList turns each array element into a card with name,
 * position, description and a photo fetched through Volley, and a tap on a card opens MP with the
 * record's id as the intent action.
 */
package net.soltalix.pmw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.circulardialog.CDialog;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Leaders extends AppCompatActivity{

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the up arrow enabled below, simply closes this screen.
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leaders);
		General.setSystemTheme(getWindow());
		ActionBar bar=getSupportActionBar();
		bar.setTitle("Leadership");
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(true);//for back button
		bar.setHomeButtonEnabled(true);
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8b0000")));
		bar.setSubtitle("Parliament of Ghana");		
		
		final ListView list=findViewById(R.id.list);
		if(General.isNetworkAvailable(Leaders.this)){
			final AlertDialog dlg=new SpotsDialog.Builder().setCancelable(true)
					.setContext(Leaders.this).setMessage("Stacking...").build();
			
			dlg.show();
			StringRequest leadersRequest = new StringRequest(Request.Method.POST,General.getServerPath(Leaders.this)+"pmwapi/infoloader.php",
			         new Response.Listener<String>() {
			                 @Override
			                 public void onResponse(String result) {
			 					try{
									// The cast throws when the reply is not a JSON array, sending
									// control to the catch below before anything is saved; an
									// empty array is still saved.
									final JSONArray leaders=(JSONArray)new JSONTokener(result).nextValue();
			                    	General.saveOffline(Leaders.this, "leaders", result);
			                        // An empty array leaves the list without an adapter and
			                        // reports "Nothing found" instead.
			                        if(leaders.length()>0){
			                        	list.setAdapter(new LeadersList(Leaders.this, leaders));
										dlg.dismiss();						           
			                        }else{
										try{
											dlg.dismiss();
										}catch(Exception e){}
										//notify there is no result found
										new CDialog(Leaders.this).createAlert("Nothing found",12,19).setAnimation(41).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
			                        }
			 					}catch(Exception e){
			 						// A reply that is not a leaders array stops the spinner and says so.
			 						try{
			 							dlg.dismiss();
			 							new CDialog(Leaders.this).createAlert("Unanticipated error",13,19).setAnimation(24).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
			 						}catch(Exception d){}
			 					}
			                 }
			             },
			             new Response.ErrorListener() {
			                 @Override
			                 public void onErrorResponse(VolleyError error) {
								 try{
									 dlg.dismiss();
								 }catch(Exception e){}

			                	 try{
				                
				                	 new CDialog(Leaders.this).createAlert("Connection timeout",13,19).setAnimation(24).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
				                 }catch(Exception e){}
			                 }
			             }){

			             @Override
			             protected Map<String, String> getParams() throws AuthFailureError{
			                 Map<String, String> params = new HashMap<String, String>();           			                
			                   params.put("apikey",getString(R.string.api_key));			                
			                   params.put("action","130");			                
			                 return params;
			             }

			  };
			  // Volley runs the request off the main thread and calls one of the listeners above
			  // on the main thread, which is what lets them touch the list and the dialog.
			  RequestQueue queue = General.getQueue(Leaders.this);
			  queue.add(leadersRequest);
		}else{
				String data=General.getOffline(Leaders.this, "leaders");
				try{
					// With no stored copy the list stays empty; a stored copy that fails to parse
					// is ignored without any alert.
					if(data==null){
						new CDialog(Leaders.this).createAlert("No Internet",13,19).setAnimation(41).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
					}else{
					    final JSONArray leaders=(JSONArray)new JSONTokener(data).nextValue();
                        list.setAdapter(new LeadersList(Leaders.this, leaders));
					}
			 	}catch(Exception e){}
		}
	}//End oncreate
	
	
	
	class LeadersList extends BaseAdapter implements View.OnClickListener{
		/**
		 * The leaders array as received; each element is one card, indexed by list position.
		 */
		JSONArray data;
		Context context;
		RequestQueue queue = null;
		Random rand=new Random();
		int[] backgrounds = new int[]{R.drawable.ethereum_background,R.drawable.omg_background,R.drawable.nem_background,R.drawable.bitcoin_background,R.drawable.bk2};
		public LeadersList(Context c, JSONArray d){
			this.data=d;
			this.context=c;
			// The process-wide request queue, used by every image loader it builds.
			queue =General.getQueue(context);
		}
		@Override
		public int getCount() {
			// A null array counts as zero rows instead of throwing.
			try{
				return data.length();
			}catch(Exception r){
				return 0;
			}
		}
		@Override
		public Object getItem(int pos) {
			try{
				return data.get(pos);
			}catch(Exception p){
				return null;
			}
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=inflater.inflate(R.layout.leaders_card, parent, false);	
				convertView.setOnClickListener(this);
			}else{
				// A recycled card loses its texts and id, so a record that fails to bind shows none of the last one's.
				convertView.setTag("");
				((TextView)convertView.findViewById(R.id.mp_name)).setText("");
				((TextView)convertView.findViewById(R.id.mp_details)).setText("");
			}
			try{
				
				// A missing key among id, name, position, desc and img throws and abandons the
				// rest of this block; fields after the failing one are left as they were.
				JSONObject leader=data.getJSONObject(position);
				// The record id is kept as the card's tag, which onClick reads to pick the member
				// to open.
				convertView.setTag(leader.getString("id"));
				((TextView)convertView.findViewById(R.id.mp_name)).setText(Html.fromHtml("<h1>"+leader.getString("name").trim()+"<br>"+leader.getString("position").trim()+"</h1>"));			
				((TextView)convertView.findViewById(R.id.mp_details)).setText(Html.fromHtml(leader.getString("desc")));
				final RoundedImageView photo=convertView.findViewById(R.id.mp_pic);
				photo.setDefaultImageResId(R.drawable.person);
				
				//images are decoded as RGB_565 and kept in the cache for 30 days
				ImageLoader imageLoader = new ImageLoader(queue, new LruBitmapCache()){
					@Override
					protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
							ImageView.ScaleType scaleType, final String cacheKey) {
						// The listeners pass each result or error back to the loader under
						// cacheKey, so the loader can fill its bitmap cache and notify the waiting
						// view.
						return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
							@Override
							public void onResponse(Bitmap bitmap) {
								onGetImageSuccess(cacheKey, bitmap);
							}
						}, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								onGetImageError(cacheKey, error);
							}
						}){
							@Override
							public Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
								Response<Bitmap> parsed = super.parseNetworkResponse(response);
								// Only successful parses get their cache lifetime changed;
								// failures pass through untouched.
								if(!parsed.isSuccess()){
									return parsed;
								}
								long now = System.currentTimeMillis();
								Cache.Entry entry = parsed.cacheEntry;
								// When the server's headers yield no cache entry, one is built
								// from the raw bytes with a soft TTL of 3,600,000 ms, one hour
								// from now, after which Volley serves the cached bytes but also
								// refetches them.
								if(entry == null){
									entry = new Cache.Entry();
									entry.data = response.data;
									entry.softTtl = 3600000L + now;
									entry.responseHeaders = response.headers;
								}
								// The hard TTL is overwritten for every successful image,
								// including ones with server-supplied entries: 2,592,000,000 ms is
								// 30 × 24 × 3,600,000 ms, so the bytes stay usable in Volley's
								// cache for 30 days after this response.
								entry.ttl = now + 2592000000L;
								return Response.success(parsed.result, entry);
							}
						};
					}
				};
				// The img field holds a path relative to the server base returned by
				// General.getServerPath.
				photo.setImageUrl(General.getServerPath(context)+leader.getString("img"),imageLoader);
			}catch(Exception e){}
			try{
				CardView card=(CardView)convertView;
				// The index from nextInt(backgrounds.length) runs from 0 to 4, matching the five entries
				// in backgrounds. A new background is picked on every bind.
				card.getChildAt(0).setBackgroundResource(backgrounds[rand.nextInt(backgrounds.length)]);
				}catch(Exception b){}
			return convertView;
		}
		
		@Override
		public void onClick(View v){
			try{
			// String.valueOf gives "" for a card whose bind was reset, and that value is skipped;
			// any other tag is passed to MP as the intent action.
			String mp=String.valueOf(v.getTag());
			if(!mp.equals(""))
			{
				startActivity(new Intent(context,MP.class).setAction(mp));
			}
			}catch(Exception v1){}
		}
		
	}

}
