/*
 * Fragment that shows one stored message from the app's local database. It creates the messages
 * table if it does not exist. When the table is empty it shows an info crouton and leaves the
 * views untouched; otherwise it fills the title view and the body view from the first row the
 * queries return.
 */
package net.soltalix.pmw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class Messages extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.messages,container,false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DB db=General.getMainDB(getActivity());
        db.send("create table if not exists messages(title text,msg text,dat text)");
        // fetchSingle returns text, so the empty case is detected by comparing with "0".
        if(db.fetchSingle("select count(*) from messages").equals("0")){
            Crouton.showText(getActivity(), "There is no message to display", Style.INFO);
            return;
        }
        ((TextView)getActivity().findViewById(R.id.title1)).setText(Html.fromHtml("<b>"+db.fetchSingle("select title || '<br/>(' || dat ||')' from messages limit 1")));
        ((TextView)getActivity().findViewById(R.id.text)).setText(db.fetchSingle("select msg from messages limit 1"));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Croutons are cancelled here so the "no message" notice does not stay up once the
        // fragment is gone.
        Crouton.cancelAllCroutons();
    }
}
