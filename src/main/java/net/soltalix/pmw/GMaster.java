/*
 * Shows the glossary terms in a list and, on large screens, drives a detail fragment beside it. A
 * tap stores the trimmed term in General.selTerm, refreshes the adapter so the selector moves, and
 * asks the GDetails fragment at R.id.CM7 to load that term. A timer checks every second until the
 * list has rows, then fakes a tap on the first row on the UI thread, so the detail pane opens with
 * the first term. The timer is cancelled on destroy.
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

public class GMaster extends android.support.v4.app.Fragment {

    ListView list;
    Timer timer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.master_list4,container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        list = getActivity().findViewById(R.id.list4);
        // Clears any earlier selection so no row is highlighted until the first term is picked.
        General.selTerm = "";
        list.setAdapter(new GlossaryList(getActivity()));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(General.isScreenLarge(getActivity())) {
                    // Row text has two leading spaces from GlossaryList, so trim is needed for
                    // selTerm to equal the raw term; the row "  Bill" gives "Bill", which then
                    // matches in getView.
                    General.selTerm =((TextView) view).getText().toString().trim();
                    ((GlossaryList) list.getAdapter()).notifyDataSetChanged();
                    ((GDetails)getActivity().getSupportFragmentManager().findFragmentById(R.id.CM7)).load(General.selTerm);
                }

            }
        });

        timer = new Timer();
        // First check after 1000 ms, then every 1000 ms; the task runs on the timer's own thread,
        // so view work is posted with runOnUiThread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (list.getCount() > 0) {
                    // Cancelling before posting means the first row is selected only once.
                    timer.cancel();

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The row view comes from the adapter's getView, which returns a
                            // TextView, so the cast in the listener works; the listener ignores
                            // the null parent.
                            list.getOnItemClickListener().onItemClick(
                                    null,
                                    list.getAdapter().getView(0, null, null),
                                    0,
                                    0);
                            // On small screens the listener does nothing, so this line is where
                            // selTerm is set there.
                            General.selTerm =list.getAdapter().getItem(0).toString().trim();


                        }
                    });
                }
            }
        }, 1000, 1000);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling if the list never filled before the fragment went away.
        timer.cancel();
    }
}
