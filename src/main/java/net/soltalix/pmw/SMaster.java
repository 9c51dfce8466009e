/*
 * Lists schedules and loads the clicked one into the SDetails fragment with id CM5. A click stores
 * the normalised title in General.selSchedule before refreshing the adapter, then passes the raw
 * text to SDetails.load. A Timer first runs after 500 ms and then every 300 ms. Once the adapter
 * has rows, it fires the click handler for row 0 on the UI thread, one time only. onDestroy
 * cancels the timer.
 */
package net.soltalix.pmw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class SMaster extends Fragment {
    /**
     * Set after the first automatic selection, so later timer runs skip their body even if one was
     * already scheduled.
     */
    boolean finished=false;
    ListView list;
    Timer timer;

    public SMaster() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.master_list3, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        list = getActivity().findViewById(R.id.list3);
        list.setScrollingCacheEnabled(false);
        list.setAdapter(new ScheduleList(getActivity()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SDetails details = (SDetails) getFragmentManager().findFragmentById(R.id.CM5);
                // Without a CM5 fragment, a click changes nothing.
                if (details != null) {
                    // Set before notifyDataSetChanged, so the value is current when the list
                    // redraws.
                    General.selSchedule=((TextView) view).getText().toString().trim().replace("\n","");
                    ((ScheduleList) list.getAdapter()).notifyDataSetChanged();
                    details.load(((TextView) view).getText().toString());
                    list.setTag(((TextView) view).getText());
                }
            }

        });

        // selects the first schedule once the list has been filled
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                // Runs on the Timer's own thread, so the click is posted to the UI thread.
                if (list.getAdapter().getCount() > 0 && !finished) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // The click uses a fresh row built by getView(0), not the visible row.
                            // The handler only needs a TextView whose text is the title; parent is
                            // null and position 0.
                            list.getOnItemClickListener().onItemClick(null, list.getAdapter().getView(0, null, null), 0, 0);
                        }
                    });
                    timer.cancel();
                    finished = true;
                }
            }
        }, 500, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
}
