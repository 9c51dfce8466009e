/*
 * Builds a screen that lists recorded video proceedings in a staggered grid. When a network is
 * available, it POSTs an API key and an action code to the server's infoloader.php through the
 * shared Volley queue and shows a progress bar. The reply must be a JSON array of objects with
 * title, path and date; these become MediaData rows handed to MediaAdapter. The progress bar is
 * stopped on every outcome: rows found, empty array, parse error, network error or no connection.
 * Each outcome other than rows found shows its own alert, and each resume locks orientation by
 * screen size.
 */
package net.soltalix.pmw;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.etsy.android.grid.StaggeredGridView;
import com.example.circulardialog.CDialog;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Media extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media);
        General.setSystemTheme(getWindow());
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Proceedings (Video)");
        actionBar.setSubtitle("Parliament of Ghana");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8b0000")));

        if(General.isScreenLarge(Media.this)) General.sel=null;
        final StaggeredGridView grid = findViewById(R.id.sgrid);
        if(General.isNetworkAvailable(Media.this)) {
            ((SmoothProgressBar) findViewById(R.id.prog)).progressiveStart();
            // Volley delivers both listeners on the main thread, so they can touch views directly;
            // the grid is captured as final for that reason.
            StringRequest request=new StringRequest(Request.Method.POST, General.getServerPath(Media.this)+"pmwapi/infoloader.php", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                    // Any parse failure, including a reply that is not an array, lands in the
                    // catch below, which stops the progress bar and says so.
                    JSONArray result=(JSONArray)new JSONTokener(response).nextValue();
                    // An empty array is not an error: it gets its own "Nothing was found" alert
                    // rather than an empty grid.
                    if(result.length()>0) {
                        ArrayList<MediaData> list=new ArrayList<>();
                        for(int i=0;i<result.length();i++) {
                            JSONObject item=result.getJSONObject(i);
                            // getString throws if any record lacks title, path or date, so one bad
                            // record drops the whole list into the catch and no grid is shown.
                            list.add(new MediaData(item.getString("title"),item.getString("path"),item.getString("date")));
                        }
                        grid.setAdapter(new MediaAdapter(Media.this,list));
                        ((SmoothProgressBar) findViewById(R.id.prog)).progressiveStop();
                    }else {
                        ((SmoothProgressBar) findViewById(R.id.prog)).progressiveStop();
                        new CDialog(Media.this).createAlert("Nothing was found", 12, 19).setAnimation(41).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
                    }
                    }catch (Exception e){
                        ((SmoothProgressBar) findViewById(R.id.prog)).progressiveStop();
                        new CDialog(Media.this).createAlert("Unanticipated error", 13, 19).setAnimation(41).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Each step in the error path has its own try, so a failure to stop the bar
                    // still lets the alert or its Toast fallback appear.
                    try{
                        ((SmoothProgressBar) findViewById(R.id.prog)).progressiveStop();
                    }catch(Exception e){

                    }
                    try{
                        new CDialog(Media.this).createAlert("Connection timeout", 13, 19).setAnimation(33).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
                    }catch (Exception e){
                        // Reached only when building or showing the circular dialog throws, so the
                        // user still gets the timeout message.
                        Toast.makeText(Media.this,"Ooops! Connection timeout",Toast.LENGTH_LONG).show();
                    }
                }
            }){
                // Volley calls getParams when encoding the POST body, sending these pairs as form
                // fields.
                @Override
                protected Map<String,String> getParams() throws AuthFailureError {
                    Map<String,String> params=new HashMap<String,String>();
                    params.put("apikey",getString(R.string.api_key));
                    params.put("action","60");
                    return params;
                }
            };

            // Every onCreate uses the process-wide request queue.
            General.getQueue(Media.this).add(request);
        }else {
            new CDialog(Media.this).createAlert("No Internet connection", 13, 19).setAnimation(41).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
            ((SmoothProgressBar) findViewById(R.id.prog)).progressiveStop();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, not only the home/up arrow, closes the screen.
        super.onOptionsItemSelected(item);
        finish();
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Orientation is chosen again on each resume: landscape on large screens, portrait
        // otherwise.
        if(General.isScreenLarge(Media.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
