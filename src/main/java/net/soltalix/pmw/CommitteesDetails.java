/*
 * Shows a committee's description in a web view and its members in a grid, in the detail pane
 * beside the master list. The view is inflated once, but data only arrives when loadInfo is
 * called: it posts the committee id to the infoloader endpoint and fills the activity's web view
 * and grid from the first result. Unlike CommitteeSmall, loadInfo checks no network and shows no
 * spinner; an empty reply, a bad reply or a network error shows a timed alert.
 */
package net.soltalix.pmw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.circulardialog.CDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Detail pane of the two-pane layout. CommitteesMaster finds it under R.id.leader2 and calls
 * loadInfo with the clicked committee's id.
 */
public class CommitteesDetails extends Fragment  {


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is the one CommitteeSmall uses, so both screens share the web view and grid
        // ids.
        View v = inflater.inflate(R.layout.committees_details, container, false);

        ((GridView)v.findViewById(R.id.grid1)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                // The member cell's tag becomes MP's intent action, as on the single-pane screen;
                // here a failure to start is not caught.
                startActivity(new Intent(getContext(), MP.class).setAction(String.valueOf(view.getTag())));
            }
        });

    return v;
    }

    /**
     * Must be called after the fragment's view is attached to the activity, since the web view and
     * grid are looked up through getActivity(), not through this fragment's own view.
     */
    public void loadInfo(final String committee)
    {
        // Zoom controls are enabled again on each call; that has no effect beyond the first call.
        final WebView web = getActivity().findViewById(R.id.web);
        web.getSettings().setBuiltInZoomControls(true);

        // Same endpoint and form fields as CommitteeSmall, but the id comes from the caller
        // instead of an intent.
        StringRequest req = new StringRequest(Request.Method.POST, General.getServerPath(getActivity()) + "pmwapi/infoloader.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // A non-array response or a missing field falls into the catch, which shows an
                    // alert; the pane keeps whatever it showed before.
                    JSONArray results = (JSONArray) new JSONTokener(s).nextValue();

                    // Only the first result is used; any further elements are ignored.
                    if (results.length() > 0) {
                        JSONObject data = results.getJSONObject(0);
                        web.loadDataWithBaseURL(null, "<body style='font-family:arial; line-height:25px'><h2>" + data.getString("name") + " (" + data.getString("type") + ")</h2>" +
                                        data.getString("desc") + "</body>",
                                "text/html", "utf-8", null);


                        ((GridView)getActivity().findViewById(R.id.grid1)).setAdapter(new MemberList(getActivity().getApplicationContext(), 0, data.getJSONArray("members")));
                    } else {
                        // On an empty array the previous committee's page and members stay on
                        // screen under the alert.
                        CDialog dlglink = new CDialog(getContext());
                        dlglink.createAlert("Nothing was found", 12, 19)
                                .setAnimation(41)
                                .setTextSize(51)
                                .setDuration(4000)
                                .setBackDimness(0.7f)
                                .setPosition(15)
                                .show();
                    }
                }
                catch (Exception e)
                {
                    try {
                        new CDialog(getContext()).createAlert("Unanticipated error", 13, 19).setAnimation(33).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
                    } catch (Exception d) {
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The timeout alert is not wrapped in a try, unlike the parse-error alert above.
                CDialog dlglink = new CDialog(getContext());
                dlglink.createAlert("Connection timeout", 13, 19)
                        .setAnimation(33)
                        .setTextSize(51)
                        .setDuration(4000)
                        .setBackDimness(0.7f)
                        .setPosition(15)
                        .show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("apikey", getString(R.string.api_key));
                params.put("action", "51");
                // The id is captured from the argument, so a second loadInfo call sends its own id
                // independently.
                params.put("committee", committee);
                return params;
            }
        };
        // Requests are not cancelled, so clicking two rows quickly can leave whichever reply
        // arrives last on screen.
        General.getQueue(getContext()).add(req);
    }
}
