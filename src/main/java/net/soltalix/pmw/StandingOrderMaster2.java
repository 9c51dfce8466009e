package net.soltalix.pmw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Middle column: lists the orders of one part and passes the chosen order to StandingOrderDetails.
 */
public class StandingOrderMaster2 extends Fragment {
    ListView list;
    boolean finished;
    int resultPosition;
    Timer loading, searching;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.master_list2,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        list=getActivity().findViewById(R.id.list2);
    }

    /**
     * Each call replaces the adapter and the listener and clears finished. finished becomes true
     * when the row-0 click of the new list runs.
     */
    public void load(int part){
        finished=false;
        list.setAdapter(new Master2List(getActivity(), part, 1));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the layout has no details fragment, a click does nothing.
                StandingOrderDetails details = (StandingOrderDetails) getFragmentManager().findFragmentById(R.id.sodetails);
                if (details != null) {
                    General.selChild = view.getTag().toString();
                    ((Master2List)list.getAdapter()).notifyDataSetChanged();

                    details.load(Integer.parseInt(view.getTag().toString()));
                }
            }
        });
        // Selects the first item once the adapter has been filled
        final Timer timer=loading=new Timer();
        // Polls every 100 ms until the list has rows, then ends the timer and clicks row 0 once on
        // the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try{if(list.getAdapter().getCount()>0){
                    timer.cancel();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set on the UI thread as the row-0 click runs. Any click that
                            // searchResult posts afterwards therefore runs later and wins.
                            finished=true;
                            list.getOnItemClickListener().onItemClick(null, list.getAdapter().getView(0, null, null), 0, 0);
                        }
                    });
                }}catch(Exception e){}
            }
        },100,100);
    }

    /**
     * Reloads the part, opens order at once, then waits for load's row-0 click. It then clicks
     * row resultPosition so that order ends up selected.
     */
    public void searchResult(int part, final int order){
        load(part);
        // The loop reads the new adapter straight after load, so Master2List must have its rows as
        // soon as it is built.
        for(int x=0;x<list.getCount();x++){
            if(Integer.parseInt((String)(list.getItemAtPosition(x)))==order){
                final StandingOrderDetails details = (StandingOrderDetails) getFragmentManager().findFragmentById(R.id.sodetails);
                General.selChild=String.valueOf(order);
                ((Master2List)list.getAdapter()).notifyDataSetChanged();
                details.load(order);
                // The timer callback reads this later. A newer searchResult call overwrites it.
                resultPosition=x;
                final Timer timer=searching=new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // finished stays false until load's row-0 click runs, so this click always
                        // lands after that one.
                        if(finished){
                            timer.cancel();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    list.getOnItemClickListener().onItemClick(null, list.getAdapter().getView(resultPosition, null, null), 0, 0);
                                }
                            });
                        }
                    }
                },200, 200);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(loading!=null) loading.cancel();
        if(searching!=null) searching.cancel();
    }
}
