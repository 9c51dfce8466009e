/*
 * Shows one news item full screen in the one-pane layout. NewsMaster starts it with the item id as
 * its intent action. onCreate shows a non-cancelable progress dialog, posts the same action-71
 * request as NewsDetails, and fills the news_details layout from the reply. Each response path
 * dismisses the dialog before showing any alert. It also sets up the action bar, the sticky bar's
 * colour switch and a comment button that opens NewsComments for this id, and each resume locks
 * the orientation according to screen size.
 */
package net.soltalix.pmw;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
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
import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.example.circulardialog.CDialog;
import com.nirhart.parallaxscroll.views.ParallaxScrollView;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewsSmall extends AppCompatActivity implements Thread.UncaughtExceptionHandler
{
	int sel=2;
	/**
	 * Created in onCreate and dismissed in every branch of the request's listeners.
	 */
	AlertDialog progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details);
        General.setSystemTheme(getWindow());
		// The id NewsMaster stored as the intent action. getParams and the comment button both
		// capture it.
		final String ID=getIntent().getAction();
		// setCancelable(false) keeps the dialog up until a listener dismisses it, so the screen
		// cannot be used before the reply.
		progress=new SpotsDialog.Builder().setCancelable(false).setContext(this).setMessage("Melting...").build();
		progress.show();

		StringRequest request=new StringRequest(Request.Method.POST,General.getServerPath(NewsSmall.this)+"pmwapi/infoloader.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try{
							// Uses the first object of the returned array. An empty array throws
							// into the catch, which dismisses the dialog and says so.
							JSONObject news=((JSONArray)new JSONTokener(response).nextValue()).getJSONObject(0);
							// An object with no keys goes to "Nothing was found"; a missing key
							// below throws into the catch.
							if (news.length()>0){
								((TextView)findViewById(R.id.extra)).setText(Html.fromHtml(news.getString("body")));
								((TextView)findViewById(R.id.title)).setText(Html.fromHtml(news.getString("title")));
								((TextView)findViewById(R.id.date)).setText(Html.fromHtml(news.getString("date")));
								((Button)findViewById(R.id.comment)).setText(news.getString("desc"));
								if (news.getString("img").equals("")){
									findViewById(R.id.pic).setVisibility(View.GONE);
								}else{
									// No VISIBLE call is made here because each activity loads one
									// item, so nothing hid the picture earlier.
									final NetworkImageView pic=findViewById(R.id.pic);
									pic.setDefaultImageResId(R.drawable.person);
									// Same loader as in NewsDetails: a fresh LruBitmapCache per
									// request, RGB_565 decoding and a cache entry with a 30-day
									// ttl.
									ImageLoader mImageLoader=new ImageLoader(General.getQueue(NewsSmall.this), new LruBitmapCache()) {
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
														// One hour: 1000*60*60 = 3,600,000 ms, small enough
														// for int arithmetic.
														entry.softTtl = now + 1000 * 60 * 60;
														entry.responseHeaders = response.headers;
													}

													// Keep images cached for 30 days
													entry.ttl = now + 1000L * 60 * 60 * 24 * 30;
													// The ttl set above is 30 days, 2,592,000,000 ms,
													// which exceeds the int range, hence 1000L. It
													// replaces any expiry the server's headers gave.
													return Response.success(rep.result, entry);
												}
											};
										}
									};
									pic.setImageUrl(General.getServerPath(NewsSmall.this) + "epanel/news/" + news.getString("img"), mImageLoader);
								}
								// setImageUrl only starts the image fetch, so the picture may
								// still arrive after the dialog closes.
								progress.dismiss();
							}else{
								progress.dismiss();
								new CDialog(NewsSmall.this).createAlert("Nothing was found", 12, 19)
										.setAnimation(41)
										.setTextSize(51)
										.setDuration(4000)
										.setBackDimness(0.7f).setPosition(15)
										.show();
							}
						}catch(Exception e){
							progress.dismiss();
							new CDialog(NewsSmall.this).createAlert("Unanticipated error", 13, 19).setAnimation(41).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Every VolleyError reaching this listener shows "Connection timeout",
						// whatever its cause.
						progress.dismiss();
						new CDialog(NewsSmall.this).createAlert("Connection timeout",
								13, 19)
								.setAnimation(33)
								.setTextSize(51)
								.setDuration(4000)
								.setBackDimness(0.7f).setPosition(15)
								.show();
					}
				}){
			@Override
			protected Map<String,String> getParams() throws AuthFailureError {
				Map<String,String> params=new HashMap<String,String>();
				params.put("apikey",getString(R.string.api_key));
				params.put("action","71");
				params.put("id",ID);
				return params;
			}
		};
		General.getQueue(NewsSmall.this).add(request);
		
		ActionBar actionBar=getSupportActionBar();
        actionBar.setTitle("News");
        actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		// Home-as-up makes the home button selectable; its selection reaches
		// onOptionsItemSelected.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8b0000")));
		((ParallaxScrollView)findViewById(R.id.news_layout)).setStickyEventListner(new StickyScrollView.OnStickyStaeChanedListner() {
			@Override
			public void onStickyStateChanged(boolean isSticky) {
				// The sticky bar uses the bk1 drawable while stuck and a solid colour otherwise.
				if (isSticky){
					findViewById(R.id.sticky_bar).setBackgroundResource(R.drawable.bk1);
				}else{
					findViewById(R.id.sticky_bar).setBackgroundColor(Color.parseColor("#990099"));
				}
			}
		});

		findViewById(R.id.comment).setVisibility(View.VISIBLE);
		// The comment button opens NewsComments with action "1", this item's id and the title text
		// read at tap time. A tap before the reply arrives sends whatever the title view holds
		// then.
		findViewById(R.id.comment).setOnClickListener(v -> startActivity(new Intent(this, NewsComments.class).setAction("1")
				.putExtra("ID", ID).putExtra("Title", ((TextView) findViewById(R.id.title)).getText().toString())));
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Large screens are locked to landscape and others to portrait, applied again on every
		// resume.
		if (General.isScreenLarge(this)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Only an item whose title is null finishes the activity. Returning true reports every
        // item as handled.
        if (item.getTitle()==null){
            finish();
        }
        return true;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

	}
}
