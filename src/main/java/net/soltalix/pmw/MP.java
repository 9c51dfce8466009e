/*
 * Shows one member of parliament's profile, fetched from the server. onCreate sets up the toolbar
 * and, if the network is up, posts a form request whose "member" field is the launching intent's
 * action. The first JSON object of the reply fills the text views, the committee list and the
 * photo. A wait dialog covers the request, and each reply or error path dismisses it. The Facebook
 * and Twitter links from the reply go into fields that onClick opens, and the listeners for them
 * are attached only after a reply has been bound. onResume locks the orientation by screen size.
 */
package net.soltalix.pmw;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.circulardialog.CDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MP extends AppCompatActivity implements View.OnClickListener{
    /**
     * Filled only by a bound reply and read by onClick. Until then they stay null, and onClick
     * leaves the URL unset for them.
     */
    String fb;
    String twitt = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The zoom pair is passed at the start of onCreate, so it animates the transition into
        // this screen.
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        setContentView(R.layout.mp_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Member of Parliament");
        getSupportActionBar().setSubtitle("Republic of Ghana");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#006400")));

        // The network is checked only here. When it is down, the alert shows and no request is
        // ever sent, so the detail views stay as the layout left them.
        if (!General.isNetworkAvailable(this)) { //no network just show alert
            try {
                CDialog dialog = new CDialog(this);
                dialog.createAlert("No Internet",
                        13,   //Type of dialog
                        19)    //size of Dialog
                        .setAnimation(41)     //Animation for enter/exit
                        .setTextSize(51)  //text size
                        .setDuration(4000)   //duration of dialog
                        .setBackDimness(0.7f) //dim background
                        .setPosition(15)     //top or buttom
                        .show();
            }catch (Exception e){ }
        }else {
            // This dialog is dismissed once the reply is shown, or with an alert when the reply is
            // empty, cannot be read or the request fails. setCancelable(true) lets the user close it
            // earlier.
            final android.app.AlertDialog waitdialog = new SpotsDialog.Builder()
                    .setCancelable(true)
                    .setContext(this)
                    .setMessage("Stacking...")
                    .build();
            waitdialog.show();

            // Volley's StringRequest hands the whole body to onResponse as text. Any network or
            // server failure goes to the error listener instead.
            StringRequest memberRequest = new StringRequest(Request.Method.POST, General.getServerPath(this) + "pmwapi/infoloader.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The response must be a JSON array whose first element is an
                                // object. Anything else throws here, and the outer catch shows an
                                // alert.
                                JSONArray rows = (JSONArray) new JSONTokener(response).nextValue();
                                JSONObject member = (JSONObject)rows.get(0);

                                // A first element that is an object with no keys shows "Nothing
                                // found". An empty array instead throws at rows.get(0) and shows
                                // "Unanticipated error".
                                if(member.length() > 0){
                                   // The tags keep the raw name and constituency on those views.
                                   // In the fields below, a JSON null read with getString arrives
                                   // as the text "null", which the site field turns into "N/A".
                                   // Semicolon-separated education and employment entries each go
                                   // on their own paragraph, for example "BSc;MSc" becomes "BSc",
                                   // a blank line, then "MSc".
                                   findViewById(R.id.mp_name).setTag(member.getString("name"));
                                    findViewById(R.id.mp_const).setTag(member.getString("const"));

                                   ((TextView) findViewById(R.id.mp_name)).setText(member.getString("name"));
                                   ((TextView) findViewById(R.id.mp_const)).setText(member.getString("const"));
                                   ((TextView) findViewById(R.id.dob)).setText(member.getString("dob"));
                                   ((TextView) findViewById(R.id.home)).setText(member.getString("home"));
                                   ((TextView) findViewById(R.id.maritalstatus)).setText(member.getString("married"));
                                   ((TextView) findViewById(R.id.religion)).setText(member.getString("religion"));
                                   ((TextView) findViewById(R.id.region)).setText(member.getString("region"));
                                   ((TextView) findViewById(R.id.constituency)).setText(member.getString("const"));
                                   ((TextView) findViewById(R.id.party)).setText(member.getString("party"));
                                   ((TextView) findViewById(R.id.site)).setText(member.getString("site").equals("null") ? "N/A" : member.getString("site"));
                                   ((TextView) findViewById(R.id.caucaus)).setText(member.getString("sit"));
                                   ((TextView) findViewById(R.id.edu)).setText(member.getString("edu").replace(";", "\n\n"));
                                   ((TextView) findViewById(R.id.employ)).setText(member.getString("emp").replace(";","\n\n"));

                                    // These are kept for onClick. A missing key throws here, so
                                    // the listeners and photo below are skipped and an alert shows.
                                    fb = member.getString("fb");
                                    // If "twitt" is missing, fb has already been set but twitt
                                    // keeps its old value, and no listeners are attached.
                                    twitt = member.getString("twitt");

                                    // This inner try isolates the committees. A missing or
                                    // malformed "committees" array leaves that view unchanged and
                                    // still lets the listeners and photo be set up.
                                    try {
                                        JSONArray coms = member.getJSONArray("committees");
                                        String val = "";

                                        // Each committee adds one paragraph. For example
                                        // {"com_name":"Finance","type":"Standing","status":"Member"}
                                        // adds "Finance (Standing) - Member" followed by a blank
                                        // line, and an empty array leaves the text empty.
                                        for (int x=0; x < coms.length(); x++){
                                            JSONObject committee = coms.getJSONObject(x);

                                            val += committee.getString("com_name") + " (" + committee.getString("type") + ") - " + committee.getString("status") + "\n\n";
                                        }

                                        ((TextView) findViewById(R.id.commit)).setText(val);
                                    }catch (Exception e){}

                                    // Both buttons share onClick, which tells them apart by view
                                    // id.
                                    findViewById(R.id.facebook).setOnClickListener(MP.this);
                                    findViewById(R.id.twitter).setOnClickListener(MP.this);

                                    RoundedImageView img = findViewById(R.id.mp_pic);
                                    img.setDefaultImageResId(R.drawable.person);
                                    // The photo URL is the server path plus "epanel/mps/" plus the
                                    // file name from the response, loaded through the process-wide
                                    // request queue.
                                    img.setImageUrl(General.getServerPath(MP.this) + "epanel/mps/" + member.getString("photo"), new ImageLoader(General.getQueue(MP.this), new LruBitmapCache()) {
                                        // The photo request is built by hand so that it decodes as
                                        // RGB_565, which uses 2 bytes per pixel against 4 for
                                        // ARGB_8888, and so that the cache lifetime can be set in
                                        // parseNetworkResponse.
                                        @Override
                                        protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {
                                            return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
                                                @Override
                                                public void onResponse(Bitmap response) {
                                                    // These ImageLoader hooks pass the bitmap or the
                                                    // error back to the loader, which hands it to the
                                                    // waiting image view.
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
                                                    com.android.volley.Response<Bitmap> superParseNetworkResponse = super.parseNetworkResponse(response);
                                                    // A failed decode is passed on unchanged, so nothing
                                                    // is cached for it.
                                                    if (!superParseNetworkResponse.isSuccess()) {
                                                        return superParseNetworkResponse;
                                                    }
                                                    long now = System.currentTimeMillis();
                                                    Cache.Entry entry = superParseNetworkResponse.cacheEntry;
                                                    // When the response headers give Volley no cache
                                                    // entry, one is built from the raw bytes and headers
                                                    // so that the image can still be cached.
                                                    if (entry == null) {
                                                        entry = new Cache.Entry();
                                                        entry.data = response.data;
                                                        // 3,600,000 ms is one hour. After that, Volley
                                                        // treats the entry as in need of a refresh but can
                                                        // still serve it.
                                                        entry.softTtl = now + 3600000L;
                                                        entry.responseHeaders = response.headers;
                                                    }
                                                    // 2,592,000,000 ms is 30 days (30 × 24 × 3,600,000).
                                                    // The L suffix matters because the value is above
                                                    // the int maximum of 2,147,483,647. This hard expiry
                                                    // replaces any ttl taken from the server's headers.
                                                    entry.ttl = now + 2592000000L;
                                                    return com.android.volley.Response.success(superParseNetworkResponse.result, entry);
                                                }

                                            };
                                        }

                                    });

                                    // The dialog is dismissed only after every view, listener and
                                    // image request is set. An exception thrown before this point
                                    // is caught below, and that path dismisses it instead.
                                    waitdialog.dismiss();
                                } else {
                                    waitdialog.dismiss();
                                    new CDialog(MP.this).createAlert("Nothing found", 12, 19).setAnimation(41).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
                                }
                            } catch (Exception e) {
                                // If the alert itself cannot be shown, a toast with the same text
                                // is shown instead.
                                try {
                                    waitdialog.dismiss();
                                    new CDialog(MP.this).createAlert("Unanticipated error", 13, 19).setAnimation(24).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
                                } catch (Exception ex) {
                                    Toast.makeText(MP.this, "Unanticipated error", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Every Volley error, not only a timeout, shows this same text.
                        waitdialog.dismiss();
                        new CDialog(MP.this).createAlert("Connection timeout", 13, 19).setAnimation(24).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
                    } catch (Exception e) {
                        Toast.makeText(MP.this, "Connection timeout", Toast.LENGTH_SHORT).show();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> data = new HashMap<>();
                    // The key comes from string resources and is sent with every request.
                    data.put("apikey" , getString(R.string.api_key));

                    data.put("action", "41");
                    // The action carries the member id as text, set by MPs.onClick from the tapped
                    // card's tag, for example "57".
                    data.put("member", getIntent().getAction());

                    return data;
                }
            };

            // The request goes on the shared queue that General hands out, which MPs also uses.
            General.getQueue(this).add(memberRequest);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item closes the screen, the Up arrow included, and the event is always
        // reported as handled.
        super.onOptionsItemSelected(item);
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check is for equality, so only API 26 (Android 8.0) skips the lock. Other versions
        // lock to landscape on large screens and to portrait otherwise.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return;
        }
        if(General.isScreenLarge(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any pending Crouton messages when the screen is destroyed.
        Crouton.cancelAllCroutons();
    }

    @Override
    public void onClick(View view) {
        // The network is checked again on each tap, because the links open outside this app.
        if (!General.isNetworkAvailable(this)) { //no network just show alert
            try {
                CDialog dialog = new CDialog(this);
                dialog.createAlert("No Internet",
                        13,   //Type of dialog
                        19)    //size of Dialog
                        .setAnimation(41)     //Animation for enter/exit
                        .setTextSize(51)  //text size
                        .setDuration(4000)   //duration of dialog
                        .setBackDimness(0.7f) //dim background
                        .setPosition(15)     //top or buttom
                        .show();
            }catch (Exception e){ }
        }else {
            try {
                String url = null;
                // The view id decides which stored link is used. A link still null at this point
                // leaves url as null.
                if (view.getId() == R.id.facebook && fb != null){
                    url = fb;
                }else if (view.getId() == R.id.twitter && twitt != null){
                    url =  twitt;
                }

                // ACTION_VIEW with the link's URI lets the system pick an app, such as a browser
                // or the network's own app.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));

                try {
                    // When no app can handle the intent, startActivity throws, and a toast reports
                    // it.
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(this, "No app available to handle request", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                try {
                    CDialog dialog = new CDialog(this);
                    dialog.createAlert("No app available to handle request",
                            13,   //Type of dialog
                            19)    //size of Dialog
                            .setAnimation(41)     //Animation for enter/exit
                            .setTextSize(49) //text size
                            .setDuration(4000)   //duration of dialog
                            .setBackDimness(0.7f) //dim background
                            .setPosition(15)     //top or buttom
                            .show();
                }catch (Exception ex){
                    Toast.makeText(this, "No app available to handle request", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
