/*
 * Master list fragment that asks the server for one category's documents and drives the details
 * pane. onActivityCreated binds R.id.list1 and calls load with no dates; the host activity calls
 * load again with a range from its Search picker. load POSTs to pmwapi/infoloader.php through
 * General's request queue and turns the JSON array reply into a BusinessList. selDefault then
 * clicks the first row by itself on large screens, or when "noti" is 2002. A row click either
 * loads the file into BusinessDetails and marks it in General.sel, or starts BusinessSmall with
 * the file as its action and the choice as "type".
 */
package net.soltalix.pmw;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

public class BusinessMaster extends Fragment {
    ListView list;
    /**
     * True while the last row is visible, so reaching the bottom is handled once until the user
     * scrolls away from it.
     */
    boolean reached=false;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        list = getActivity().findViewById(R.id.list1);
        reached=false;
        if (General.isScreenLarge(getActivity())){

            ((LinearLayout)list.getParent()).setBackgroundColor(Color.parseColor("#08ffffff"));
        }
        // First load, with no date filter.
        load(null,null);


        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                BusinessDetails details = (BusinessDetails) getFragmentManager().findFragmentById(R.id.leader2);

                // When a details fragment is present, the file opens in place instead of in a new
                // activity.
                if (details != null) {
                    // General.sel is set before notifyDataSetChanged, so getView moves the
                    // highlight to this row.
                    General.sel=view.getTag().toString();
                    ((BusinessList)list.getAdapter()).notifyDataSetChanged();
                    // choice defaults to 0 here, whereas Business uses -1.
                    details.load(view.getTag().toString(),getActivity().getIntent().getIntExtra("choice",0));
                } else {
                    Intent i = new Intent(getActivity(), BusinessSmall.class);
                    i.setAction(view.getTag().toString());
                    i.putExtra("type",getActivity().getIntent().getIntExtra("choice",0));
                    startActivity(i);
                }


            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                try {
                    // For example, with 20 items, making position 19 visible sets reached and
                    // redraws the visible rows once; scrolling back up resets it.
                    if (view.getLastVisiblePosition() == totalItemCount - 1) {
                        if(reached){
                            return;

                        }
                        reached=true;

                       view. invalidateViews();

                    } else
                       reached=false;

                }catch (Exception t){


                }

            }
        });


    }
    private void selDefault(){
        // Runs on large screens, or when "noti" is 2002, the same id Business cancels by default.
        if (General.isScreenLarge(getActivity()) || getActivity().getIntent().getIntExtra("noti", 0) == 2002) {
            // Each call makes its own Timer; the first check comes after 2000 ms, then one every
            // 1000 ms.
            Timer timer = new Timer();

            // Polls until the list has items, then selects the first one
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {

                        // Runs on the timer thread; a null adapter or a detached activity throws
                        // into the catch, and polling goes on.
                        if (list.getAdapter().getCount() > 0) {

                            // Stops the timer and its thread. The click is posted to the UI thread.
                            timer.cancel();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Builds row 0 with getView(0, null, null) so its tag holds
                                    // the first record's file, then passes it to the click
                                    // listener with a null parent.
                                    list.getOnItemClickListener().onItemClick(null, list.getAdapter().getView(0, null, null), 0, 0L);

                                }
                            });
                        }

                    } catch (Throwable b) {

                    }

                }
            }, 2000, 1000);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.master_list, container,
                false);
    }
    /**
     * from and to are "y-m-d" strings from the activity's picker, or both null for an unfiltered
     * list.
     */
    public void load(final String from, final String to){
        ((SmoothProgressBar) getActivity().findViewById(R.id.prog)).progressiveStart();
        if (General.isNetworkAvailable(getActivity())) {
            StringRequest request = new StringRequest(Request.Method.POST, General.getServerPath(getActivity().getApplicationContext()) + "pmwapi/infoloader.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                ((SmoothProgressBar) getActivity().findViewById(R.id.prog)).progressiveStop();
                                // The reply must be a JSON array; an object or malformed text
                                // throws ClassCastException or JSONException, and the catch shows
                                // the error alert.
                                JSONArray arr = (JSONArray) new JSONTokener(response).nextValue();
                                // An empty array leaves the previous adapter in place and only
                                // shows "Nothing found".
                                if (arr.length() > 0) {

                                    list.setAdapter(new BusinessList(getActivity(), getActivity().getIntent().getIntExtra("choice",0), arr));

                                // Called after the new adapter is set, so the timer finds items.
                                selDefault();
                                } else {
                                    new CDialog(getContext()).createAlert("Nothing found", 12, 19).setAnimation(24).setTextSize(51)
                                            .setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
                                }




                            } catch (Exception e) {
                                try {
                                    new CDialog(getContext()).createAlert("Unanticipated error", 12, 19).setAnimation(24).setTextSize(51)
                                            .setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
                                } catch (Exception x) {
                                }
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        ((SmoothProgressBar) getActivity().findViewById(R.id.prog)).progressiveStop();
                        new CDialog(getContext()).createAlert("Unanticipated error", 12, 19).setAnimation(24).setTextSize(51)
                                .setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The API key comes from string resources and is sent with every request.
                    params.put("apikey", getString(R.string.api_key));
                    int choice=getActivity().getIntent().getIntExtra("choice",0);
                    // Choices above 8, such as 10, send action 110 with no type. Choices 0 to 3
                    // map to types 1 to 4 and other values pass through unchanged; for example,
                    // choice 2 sends type 3.
                    if (choice>8){


                        params.put("action","110");
                    }
                    else {
                        params.put("action","20");
                        params.put("type",String.valueOf(choice==0?1:(choice==1?2:(choice==2?3:(choice==3?4:choice)))));

                    }
                    // Dates are sent only when both are given.
                    if (from!=null&&to!=null) {
                        params.put("from", from);
                        params.put("to", to);
                    }


                    return params;
                }
            };
            // One request queue serves every load.
            General.getQueue(getContext()).add(request);
        } else {
            ((SmoothProgressBar) getActivity().findViewById(R.id.prog)).progressiveStop();
            // Offline, the progress bar is stopped and a "No Internet" alert is shown; errors in
            // showing it are ignored.
            try {
                new CDialog(getContext()).createAlert("No Internet", 12, 19).setAnimation(24).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
            } catch (Exception err) {
            }
        }
    }
}
