package net.soltalix.pmw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Detail pane that shows the explanation for one glossary term.
 */
public class GDetails extends android.support.v4.app.Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gdetails,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * The fragment must be attached, because getActivity() is used. A null term throws at trim().
     */
    public void load(String term){

        DB db=new DB();
        db.openDatabase(getActivity().getExternalFilesDir(null)+"/xls1.db",getActivity());
        // single quotes are doubled so the term stays a literal in the query
        ((TextView)getActivity().findViewById(R.id.details3)).setText(db.fetchSingle("select explanation from glossary where term='"+term.trim().replace("'", "''")+"'"));
        db.closeDatabase();


    }
}
