package net.soltalix.pmw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SDetails extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sdetails, container, false);
    }


    /**
     * The title is trimmed and has its newlines removed, the same normalisation SMaster applies to
     * General.selSchedule. It is then matched exactly against schedules.title.
     */
    public void load(String title) {
        DB db = new DB();
        db.openDatabase(getActivity().getExternalFilesDir(null) + "/xls1.db",getActivity());
        // quotes in the title are doubled so they stay inside the SQL string literal
        ((TextView) getActivity().findViewById(R.id.details2)).setText(Html.fromHtml(db.fetchSingle("select content from schedules where title='" + title.trim().replace("\n","").replace("'", "''") + "'")));
        db.closeDatabase();
    }

}
