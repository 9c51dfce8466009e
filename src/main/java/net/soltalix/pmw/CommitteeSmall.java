/*
 * Shows one committee on its own screen, taking the committee id from the launching intent's
 * action. It posts that id to the server's infoloader endpoint, renders the first result's name,
 * type and description in the web view, and fills the grid with the result's members. A cancelable
 * spinner covers the request, and each outcome (filled page, empty array, bad reply, network
 * error) dismisses it; all but the filled page also show a timed alert. Tapping a member opens MP,
 * and any options item closes the screen.
 */
package net.soltalix.pmw;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.circulardialog.CDialog;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommitteeSmall extends AppCompatActivity {
    /**
     * Assigned in onCreate before the request is queued, because the response listener reads grid
     * and web when the reply arrives.
     */
    GridView grid;
    ViewFlipper flipper;
    WebView web;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.committees_details);


        General.setSystemTheme(this.getWindow());
        grid = findViewById(R.id.grid1);
        // Each member cell carries its id as a tag, and that tag is what MP receives.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The tag, as a string, becomes the intent action for MP; any failure to start
                    // the activity is ignored and the screen stays as it is.
                    startActivity(new Intent(CommitteeSmall.this, MP.class).setAction(String.valueOf(view.getTag())));
                }
                catch (Exception e)
                {

                }
            }
        });

        web = findViewById(R.id.web);
        web.getSettings().setBuiltInZoomControls(true);

        // Kept in a final local so the response listener can replace the subtitle with the
        // committee name later.
        final ActionBar bar = getSupportActionBar();

        bar.setTitle("Committees");
        bar.setSubtitle("Parliament of Ghana");
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8b0000")));

        // Without a network the request is never built: no spinner, only the "No Internet" alert,
        // and the page and grid stay empty.
        if (General.isNetworkAvailable(this)) {

            // Cancelable, so the user can close the spinner early; the reply is still processed
            // when it comes, and the later dismiss calls find it already gone.
            final AlertDialog dlg = new SpotsDialog.Builder()
                    .setCancelable(true)
                    .setContext(this)
                    .setMessage("Melting...")
                    .build();
            dlg.show();


            // POST to the server path plus the endpoint, with the form body taken from getParams
            // below; Volley delivers both listeners on the main thread, so they may touch the
            // views directly.
            StringRequest req = new StringRequest(Request.Method.POST, General.getServerPath(this) + "pmwapi/infoloader.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        // The response must be a JSON array. Any other top-level value throws
                        // ClassCastException, which the catch below turns into an alert.
                        JSONArray results = (JSONArray) new JSONTokener(s).nextValue();

                        if (results.length() > 0) {
                            JSONObject data = results.getJSONObject(0);
                            // No base URL is given. The heading joins name and type, so name
                            // "Finance" and type "Standing" give "Finance (Standing)", and desc is
                            // placed into the body as markup.
                            web.loadDataWithBaseURL(null, "<body style='font-family:arial; line-height:25px'><h2>" + data.getString("name") + " (" + data.getString("type") + ")</h2>" +
                                            data.getString("desc") + "</body>",
                                    "text/html", "utf-8", null);

                            // The subtitle set in onCreate is replaced here by the committee's
                            // name.
                            bar.setSubtitle(data.getString("name"));
                            // The "members" array of the same first result feeds the grid; the 1
                            // is passed to MemberList as is.
                            grid.setAdapter(new MemberList(CommitteeSmall.this, 1, data.getJSONArray("members")));

                            // The dismiss comes after the page and grid are filled; a missing
                            // field or members array throws first and the catch dismisses it.
                            dlg.dismiss();
                        } else {
                            // A failing dismiss is ignored so that the "Nothing was found" alert
                            // below still shows.
                            try {
                                dlg.dismiss();
                            }
                            catch (Exception e)
                            {

                            }
                            CDialog dlglink = new CDialog(CommitteeSmall.this);
                            dlglink.createAlert("Nothing was found", 12, 19)
                                    .setAnimation(41)
                                    .setTextSize(51)
                                    .setDuration(4000)
                                    .setBackDimness(0.7f)
                                    .setPosition(15)
                                    .show();
                        }
                    } catch (Exception e) {
                        try {
                            dlg.dismiss();
                            // Dismiss and alert share one try, so if dismiss throws, no alert is
                            // shown.
                            new CDialog(CommitteeSmall.this).createAlert("Unanticipated error", 13, 19).setAnimation(33).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
                        } catch (Exception d) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        // Here dismiss and alert sit in separate try blocks, so the timeout alert
                        // shows even when dismiss fails.
                        dlg.dismiss();
                    }
                    catch (Exception e)
                    {
                    }
                    try {
                        CDialog dlglink = new CDialog(CommitteeSmall.this);
                        dlglink.createAlert("Connection timeout", 13, 19)
                                .setAnimation(33)
                                .setTextSize(51)
                                .setDuration(4000)
                                .setBackDimness(0.7f)
                                .setPosition(15)
                                .show();
                    }
                    catch (Exception e)
                    {

                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("apikey", getString(R.string.api_key));
                    params.put("action", "51");
                    // The committee id is the intent's action, which CommitteesMaster sets to the
                    // tapped row's tag.
                    params.put("committee", getIntent().getAction());
                    return params;
                }
            };
            General.getQueue(this).add(req);
        }
        else
        {
            try {
                CDialog dlg = new CDialog(this);
                dlg.createAlert("No Internet", 13, 19)
                        .setAnimation(33)
                        .setTextSize(51)
                        .setDuration(4000)
                        .setBackDimness(0.7f)
                        .setPosition(15)
                        .show();
            }
            catch (Exception e)
            {

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the orientation lock is applied again each time the screen
        // returns: landscape on large screens, portrait otherwise.
        if (General.isScreenLarge(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item, including the up arrow, ends the activity and returns to the previous
        // screen.
        finish();

        return true;
    }
}
