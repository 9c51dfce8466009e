/*
 * Lists parts through Master1List; tapping a row stores its tag in General.sel, refreshes the list
 * and passes the tag as a part id to the StandingOrderMaster2 fragment at R.id.somaster2. A timer
 * taps row 0 once the adapter has rows, so the second pane starts filled. searchResult lets
 * another caller select a given part and then a given order in the second pane.
 */
package net.soltalix.pmw;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Timer;
import java.util.TimerTask;

public class StandingOrderMaster1 extends Fragment {
    ListView list;
    /**
     * Kept as a field so onDestroy can cancel it.
     */
    Timer timer;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.master_list,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is found among the activity's views, so the layout must be attached by the time
        // this runs.
        list=getActivity().findViewById(R.id.list1);
        list.setAdapter(new Master1List(getActivity()));
        try{
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Looked up on each click; with no second pane in the layout, the click
                        // only does nothing.
                        StandingOrderMaster2 master2 = (StandingOrderMaster2) getFragmentManager().findFragmentById(R.id.somaster2);
                        if (master2 != null) {
                            // Set before the refresh so the redraw sees the new selection.
                            General.sel = view.getTag().toString();
                            ((Master1List)list.getAdapter()).notifyDataSetChanged();

                            // The tag must parse as an int; if it doesn't, the exception is caught
                            // and the click is ignored.
                            master2.load(Integer.parseInt(view.getTag().toString()));
                        }
                    }catch(Exception ex){}
                }
            });
        }catch(Exception e){}

        // Selects the first item once the adapter has been filled
        timer=new Timer();
        // After a 200 ms delay, this polls every 500 ms until the list has rows. It then ends the
        // timer and clicks row 0 once on the UI thread. onDestroy ends it if the list stays empty.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Runs on the timer thread, so only the count is read here and the click goes
                    // to the UI thread.
                    if (list.getAdapter().getCount() > 0) {
                        timer.cancel();
                        // If the fragment has detached, getActivity returns null, and the
                        // exception is swallowed.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Passes a freshly built row-0 view so the listener can read
                                    // its tag; the parent is null and the id is 0.
                                    list.getOnItemClickListener().onItemClick(null, list.getAdapter().getView(0, null, null), 0, 0);
                                } catch (Exception ex) {
                                }
                            }
                        });
                    }
                }catch(Exception ex){}
            }
        },200,500);

        // On large screens, the list's parent layout gets a tinted background.
        if(General.isScreenLarge(getActivity())){
            ((LinearLayout)list.getParent()).setBackgroundColor(Color.parseColor("#10ffffff"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer if it never found rows, so it can't fire after destruction.
        if(timer!=null) timer.cancel();
    }

    /**
     * Finds the row for part, selects it, then asks StandingOrderMaster2 to open order.
     * Nothing happens if part is not listed.
     */
    public void searchResult(int part, int order){
        // Compares each row's item, read as text and parsed as an int, with part, and acts only on
        // the first match.
        for(int x=0;x<list.getCount();x++){
            if(Integer.parseInt(String.valueOf(list.getItemAtPosition(x)))==part){
                // Unlike the click handler, this does no null check on the second pane.
                StandingOrderMaster2 master2= (StandingOrderMaster2) getFragmentManager().findFragmentById(R.id.somaster2);
                General.sel=String.valueOf(part);
                ((Master1List)list.getAdapter()).notifyDataSetChanged();
                // Hands both ids on, so the second pane loads the part and then selects the order.
                master2.searchResult(part, order);
                break;
            }
        }
    }
}
