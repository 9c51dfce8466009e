/*
 * Left pane that lists the chapters from ChaptersList on a dark red background. Tapping a chapter
 * stores its id in General.sel, redraws the highlight and tells CMaster2 to load that chapter's
 * articles. A fixed-rate timer, starting after 300 ms and repeating every 500 ms, waits for rows
 * and then simulates a tap on row 0 so the first chapter opens automatically. General.finished
 * keeps that tap from firing twice. searchResult reselects the chapter in General.sel and forwards
 * the clause to CMaster2.
 */
package net.soltalix.pmw;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Timer;
import java.util.TimerTask;

public class CMaster1 extends Fragment {
    ListView list;
    Timer timer;

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        return inflater.inflate(R.layout.master_list, parent, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        list = getActivity().findViewById(R.id.list1);
        list.setScrollingCacheEnabled(false);
        list.setBackgroundColor(Color.parseColor("#8b0000"));
        list.setAdapter(new ChaptersList(getActivity()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CMaster2 master = (CMaster2) getFragmentManager().findFragmentById(R.id.CM2);
                // The tag is the chapter id that ChaptersList.getView sets on each row.
                General.sel = view.getTag().toString();
                ((ChaptersList)list.getAdapter()).notifyDataSetChanged();
                if (master != null) {
                    master.load(view.getTag().toString());
                }
            }
        });
        //Fire item click
        General.finished = false;
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                // Runs on the timer thread. ChaptersList reads its ids in its constructor, so the
                // count is usually already positive on the first tick.
                if (list.getAdapter().getCount()>0 && General.finished == false){
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // A fresh row view is built for position 0 only to carry the first
                            // chapter's id tag; the listener does not use the parent argument.
                            list.getOnItemClickListener().onItemClick(null, list.getAdapter().getView(0, null, null), 0, 0);
                        }
                    });
                    // Cancelling from inside the task stops later ticks, while this run completes
                    // and sets the flag.
                    timer.cancel();
                    General.finished = true;
                }
            }
        }, 300, 500);
    }

    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        ((ChaptersList)list.getAdapter()).destroy();
    }

    public void searchResult(String clause) {
        ((ChaptersList)list.getAdapter()).notifyDataSetChanged();
        list.invalidate();
        // Assumes the chapter ids run from 1 in list order; for example, sel "3" selects position
        // 2.
        list.setSelection(Integer.parseInt(General.sel)-1);
        ((CMaster2) getActivity().getSupportFragmentManager().findFragmentById(R.id.CM2)).searchResult(clause);
    }
}
