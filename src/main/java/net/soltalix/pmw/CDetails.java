/*
 * Detail pane that lists the clauses of one article in a GridView backed by ClauseList, and can
 * scroll to a clause found by search. load closes the old adapter's database and installs a new
 * adapter. searchResult waits one second on a Timer thread, then selects the matching row on the
 * UI thread. The views are looked up from the activity in onActivityCreated, so load and
 * searchResult must not run before it.
 */
package net.soltalix.pmw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CDetails extends Fragment {
    GridView list;
    TextView titleView;
    Timer timer;

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        return inflater.inflate(R.layout.cdetails, parent, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        list = getActivity().findViewById(R.id.details);
        titleView = getActivity().findViewById(R.id.title);
    }
    public void load (String articleId) {
        // On the first load there is no adapter yet, so the null cast throws and the catch skips
        // the close.
        try { ((ClauseList) list.getAdapter()).destroy(); }catch (Throwable e) {}
        list.setAdapter(new ClauseList(getActivity(), articleId, titleView));
    }

    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
        try { ((ClauseList) list.getAdapter()).destroy(); }catch (Exception e) {}
    }

    public void searchResult(final String clause) {
        {
            // Cancel any pending scroll so that only the latest requested clause is selected.
            if (timer != null) timer.cancel();
            timer = new Timer();
            // The 1000 ms delay lets the adapter that CMaster2.searchResult installs through load
            // just before this call fill in before the rows are scanned.
            timer.schedule(new TimerTask() {
                public void run() {
                    timer.cancel();
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                for (int i = 0; i<list.getAdapter().getCount(); i++) {
                                    // ClauseList items are Integer clause ids, so clause must be
                                    // the id as a decimal string; for example, item 42 matches
                                    // "42".
                                    if (String.valueOf(list.getAdapter().getItem(i)).equals(clause)) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }catch (Throwable e) {}
                        }
                    });
                }
            }, 1000);
        }
    }
}
