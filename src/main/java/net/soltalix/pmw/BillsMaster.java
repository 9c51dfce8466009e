/*
 * Fetches the bill list from the server and shows it through BillList. onActivityCreated wires the
 * row click and runs an unfiltered load. load POSTs the API key, action 30 and an optional search
 * term to infoloader.php on the shared Volley queue. A non-empty JSON array replaces the adapter
 * and, on large screens, auto-opens the first bill. An empty array, an error or a missing network
 * shows a dialog instead. A row click marks it selected and loads it into the viewer in leader2
 * when that exists, and otherwise starts BillsSmall.
 */
package net.soltalix.pmw;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.circulardialog.CDialog;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONTokener;

public class BillsMaster extends Fragment {
    ListView list;

    public BillsMaster() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.master_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Found through the activity, so this fragment's layout must already be attached.
        list = getActivity().findViewById(R.id.list1);
        if (General.isScreenLarge(getActivity()))
            ((LinearLayout) list.getParent()).setBackgroundColor(Color.parseColor("#08ffffff"));
        list.setOnItemClickListener((parent, view, i, l) -> {
            // Rows without a tag are ignored, such as a row whose JSON failed to read.
            if (view.getTag() == null) return;
            BillsDetails details = (BillsDetails) getFragmentManager().findFragmentById(R.id.leader2);
            if (details != null) {
                // General.sel is set before the refresh so that redrawing highlights the clicked
                // row.
                General.sel = view.getTag().toString();
                ((BillList) list.getAdapter()).notifyDataSetChanged();
                details.load(view.getTag().toString());
            } else {
                Intent intent = new Intent(getActivity(), BillsSmall.class);
                // The bill's file name travels as the intent action.
                intent.setAction(view.getTag().toString());
                startActivity(intent);
            }
        });
        // The first load has no search term.
        load(null);
    }

    public void load(final String search) {
        // Without a network, no request is made and only "No Internet" is shown.
        if (General.isNetworkAvailable(getActivity())) {
            ((SmoothProgressBar) getActivity().findViewById(R.id.prog)).progressiveStart();

            StringRequest sr = new StringRequest(Request.Method.POST, General.getServerPath(getActivity().getApplicationContext()) + "pmwapi/infoloader.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        ((SmoothProgressBar) getActivity().findViewById(R.id.prog)).progressiveStop();
                        // The response must be a JSON array. Any other value throws, is caught,
                        // leaves the current list unchanged and shows "Unanticipated error".
                        JSONArray jsonArray = (JSONArray) new JSONTokener(response).nextValue();
                        // An empty array leaves the current adapter in place and shows "Nothing
                        // found".
                        if (jsonArray.length() > 0) {
                            list.setAdapter(new BillList(getActivity(), jsonArray));
                            selDefault();
                        } else {
                            new CDialog(getContext()).createAlert("Nothing found", 12, 19).setAnimation(24).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
                        }
                    } catch (Exception err) {
                        try {
                            new CDialog(getContext()).createAlert("Unanticipated error", 12, 19).setAnimation(24).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
                        } catch (Exception x) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    // Stops the progress bar and shows a dialog. The try covers the fragment
                    // having been detached before the response arrived.
                    try {
                        ((SmoothProgressBar) getActivity().findViewById(R.id.prog)).progressiveStop();
                        new CDialog(getContext()).createAlert("Unanticipated error", 12, 19).setAnimation(24).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
                    } catch (Exception err) {
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> param = new HashMap<>();
                    param.put("apikey", getString(R.string.api_key));
                    param.put("action", "30");
                    // A null or empty search is left out, so the request carries only apikey and
                    // action.
                    if (search != null && !search.equals("")) {
                        param.put("search", search);
                    }
                    return param;
                }
            };
            // Every call uses the one request queue.
            General.getQueue(getContext()).add(sr);
        } else {
            try {
                new CDialog(getContext()).createAlert("No Internet", 12, 19).setAnimation(24).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
            } catch (Exception err) {

            }
        }
    }

    /**
     * Large screens only. After 2 s, then every second, checks whether the list has rows. Once it
     * does, the timer is cancelled and the task clicks row 0 on the UI thread, opening the first bill.
     */
    private void selDefault() {
        // The timer runs on its own thread, so the click is posted to the UI thread.
        if (General.isScreenLarge(getActivity())) {
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // The click passes a fresh view from getView(0, null, null), whose tag is
                        // the first bill's file. For example, a first file "a.pdf" sets
                        // General.sel to "a.pdf" and loads it into the viewer. The listener never
                        // reads the null parent.
                        if ((list.getAdapter()).getCount() > 0) {
                            t.cancel();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    list.getOnItemClickListener().onItemClick(null, list.getAdapter().getView(0, null, null), 0, 0);
                                }
                            });
                        }
                    } catch (Throwable err) {
                    }
                }
            }, 2000, 1000);
        }
    }
}
