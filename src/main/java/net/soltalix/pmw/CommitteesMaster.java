/*
 * Loads all committees into the master list and routes clicks either to the detail pane or to a
 * separate screen. onActivityCreated posts the list request behind a spinner, then wires the click
 * listener and starts a one-second polling timer. The timer waits until the adapter has rows, then
 * either opens the committee named by the launching URI's "com" parameter or, on large screens,
 * clicks the first row. In two-pane mode a click records the id in General.sel, redraws the list
 * for the highlight and calls CommitteesDetails.loadInfo; otherwise it starts CommitteeSmall with
 * the id as the action.
 */
package net.soltalix.pmw;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.circulardialog.CDialog;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONTokener;

public class CommitteesMaster extends Fragment {

    ListView list;
    /**
     * Holds the last parsed committee array; it is assigned even when the array is empty.
     */
    JSONArray data_comm = null;
    /**
     * Created with the fragment and cancelled either by the first successful poll or in onDestroy.
     */
    Timer timer = new Timer();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.master_list, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The list is found through the activity, so this fragment's view must already be
        // attached, which onActivityCreated ensures.
        list = getActivity().findViewById(R.id.list1);

        if (General.isNetworkAvailable(getContext()))
        {
            final AlertDialog dlg = new SpotsDialog.Builder()
                    .setCancelable(true)
                    .setContext(getContext())
                    .setMessage("Stacking...")
                    .build();
            dlg.show();

            StringRequest req = new StringRequest(Request.Method.POST, General.getServerPath(getContext()) + "pmwapi/infoloader.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {

                        // A reply whose top level is not an array throws ClassCastException here
                        // and lands in the catch.
                        JSONArray results = data_comm = (JSONArray) new JSONTokener(s).nextValue();

                        if (results.length() > 0) {

                            // Only in two-pane mode does the list's parent, assumed to be a
                            // LinearLayout, get a translucent tint.
                            if (General.isScreenLarge(getActivity()))
                                ((LinearLayout) list.getParent()).setBackgroundColor(Color.parseColor("#08ffffff"));

                            list.setAdapter(new CommitteesList(getActivity(), results));

                            dlg.dismiss();
                        } else {
                            dlg.dismiss();
                            // This CDialog shadows the spinner variable; the spinner was already
                            // dismissed on the line above.
                            CDialog dlg = new CDialog(getContext());
                            dlg.createAlert("Nothing was found", 12, 19)
                                    .setAnimation(41)
                                    .setTextSize(51)
                                    .setDuration(4000)
                                    .setBackDimness(0.7f)
                                    .setPosition(15)
                                    .show();
                        }
                    } catch (Exception e) {
                        // A reply that is not a committee array stops the spinner and says so.
                        try {
                            dlg.dismiss();
                            new CDialog(getContext()).createAlert("Unanticipated error", 13, 19).setAnimation(24).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
                        } catch (Exception d) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        dlg.dismiss();
                    }
                    catch (Exception e)
                    {
                    }
                    try {
                        CDialog dlglink = new CDialog(getContext());
                        dlglink.createAlert("Connection timeout", 13, 19)
                                .setAnimation(24)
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
                    params.put("apikey", getContext().getString(R.string.api_key));
                    // Only the key and the action are sent; unlike the detail requests, there is
                    // no committee field.
                    params.put("action", "50");
                    return params;
                }
            };
            General.getQueue(getContext()).add(req);
        }
        else
        {
            try {
                CDialog dlg = new CDialog(getContext());
                dlg.createAlert("No Internet", 13, 19)
                        .setAnimation(24)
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

            // The click listener and timer are set up whether or not the request was sent;
            // offline, the adapter stays null and the timer keeps polling until onDestroy.
            list.setItemsCanFocus(true);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // The detail fragment's presence under R.id.leader2 decides two-pane or
                        // single-pane behaviour, not the screen-size check.
                        CommitteesDetails details = (CommitteesDetails)getFragmentManager().findFragmentById(R.id.leader2);

                        if (details != null)
                        {
                            // The selection is stored before notifyDataSetChanged so that the
                            // redraw highlights the new row; a synthetic click from the timer also
                            // updates it.
                            General.sel = view.getTag().toString();
                            ((CommitteesList)list.getAdapter()).notifyDataSetChanged();
                            details.loadInfo(view.getTag().toString());
                        }
                        else
                        {
                            // Single-pane: the id travels as the intent action, which
                            // CommitteeSmall sends as its committee parameter.
                            Intent myIntent = new Intent(getActivity(), CommitteeSmall.class);
                            myIntent.setAction(view.getTag().toString());
                            startActivity(myIntent);
                        }

                }
            });

            // Once the list is loaded, open the committee requested by the intent or the first one
            timer.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {
                        try {
                        // Polls once a second, starting after one second, on a timer thread. Until
                        // the response sets an adapter, getAdapter() is null; the resulting
                        // exception is swallowed and polling continues until onDestroy.
                        if (list.getAdapter().getCount() > 0) {

                            // The timer is cancelled before acting, so the auto-open runs at most
                            // once even if it then throws, and the timer thread ends.
                            timer.cancel();
                            // A launching URI such as one ending in "?com=7" takes priority over
                            // the default first-row selection, on any screen size.
                            if (getActivity().getIntent().getData() != null && getActivity().getIntent().getData().getQueryParameter("com") != null) {
                                openCommittee();
                            } else {
                                // On small screens without "com", nothing is opened automatically,
                                // so the user stays on the list.
                                if (General.isScreenLarge(getActivity())) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // getView with no recycled view builds a fresh label
                                            // whose tag holds row 0's id, so the click listener
                                            // gets that id without a visible row.
                                            list.getOnItemClickListener().onItemClick(null, list.getAdapter().getView(0, null, null), 0, 0);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {

                    }
            }
        }, 1000, 1000);

    }

    /**
     * Clicks the first row whose id equals the "com" query parameter as an integer. A parameter that
     * is not an integer selects nothing.
     */
    private void openCommittee()
    {

        // The work is posted to the UI thread because the caller runs on the timer thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The count is read once; the loop scans rows 0 to count-1 and stops at the first
                // match.
                int count = list.getAdapter().getCount();
                String com = getActivity().getIntent().getData().getQueryParameter("com");

                for(int i=0; i<count; i++)
                {
                    try
                    {
                        // A row id or "com" that is not numeric stops the search instead of being
                        // skipped.
                        if (Integer.parseInt(list.getAdapter().getItem(i).toString()) == Integer.parseInt(com))
                        {
                            // A fresh view from getView carries the row's tag, which the click
                            // listener reads as the committee id.
                            list.getOnItemClickListener().onItemClick(null, list.getAdapter().getView(i, null, null), i, 0);
                            if (General.isScreenLarge(getActivity()))
                                list.smoothScrollToPosition(i);
                            break;
                        }
                    }
                    catch (Exception e) {
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {

        // Cancelling here stops polling for a list that never loaded, such as after a failed
        // request.
        timer.cancel();
        super.onDestroy();
    }
}
