/*
 * Middle pane that lists the articles of one chapter through ArticleList. load swaps in a new
 * adapter and, as in CMaster1, polls with a timer until it can simulate a tap on the first
 * article. That tap stores the article in General.selChild and asks the CDetails pane (CM3) to
 * load its clauses. searchResult rebuilds this list for General.sel, reloads CDetails for
 * General.selChild, asks CDetails to scroll to the clause, and then selects the matching article
 * row here.
 */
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

public class CMaster2 extends Fragment {
    ListView list;
    Timer timer;
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        return inflater.inflate(R.layout.master_list2, parent, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        list = getActivity().findViewById(R.id.list2);
        list.setScrollingCacheEnabled(false);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CDetails details = (CDetails) getFragmentManager().findFragmentById(R.id.CM3);
                // The row tag becomes the selected article and is passed to CDetails.load, which
                // queries the clauses for that article.
                General.selChild = view.getTag().toString();
                ((ArticleList) list.getAdapter()).notifyDataSetChanged();
                if (details != null) details.load(view.getTag().toString());
            }
        });
    }
    public void load(String chapterId) {
        list.setAdapter(new ArticleList(getActivity(), chapterId));
        //Fire item click
        General.articleFinished = false;
        // Dropping the previous timer keeps a quick second chapter tap from leaving an older task
        // that would click into a replaced adapter.
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                // articleFinished is a separate flag from CMaster1's finished, so the chapter and
                // article auto-taps do not block each other.
                if (list.getAdapter().getCount()>0 && General.articleFinished == false) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            list.getOnItemClickListener().onItemClick(null, list.getAdapter().getView(0, null, null), 0, 0);
                        }
                    });
                    General.articleFinished = true;
                    timer.cancel();
                }
            }
        }, 300, 500);
    }

    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
    }

    public void searchResult(String clause) {
        // Rebuilt from General.sel rather than a parameter; this is the chapter that
        // CMaster1.searchResult scrolls to before calling here. No auto-tap timer is started, so
        // General.selChild is not overwritten by the first article.
        list.setAdapter(new ArticleList(getActivity(), General.sel));
        ((ArticleList) list.getAdapter()).notifyDataSetChanged();
        ((CDetails) getActivity().getSupportFragmentManager().findFragmentById(R.id.CM3)).load(General.selChild);

        //Scroll to the selected item
        ((CDetails) getActivity().getSupportFragmentManager().findFragmentById(R.id.CM3)).searchResult(clause);
        list.invalidate();
        // Linear scan that selects the first row whose item text equals General.selChild; if none
        // matches, the selection is left as it is.
        for (int i = 0; i<list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).equals(General.selChild)) {
                list.setSelection(i);
                break;
            }
        }
    }
}
