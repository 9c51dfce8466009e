/*
 * Shows one standing order from standing.db in web1, and holds a second WebView, web2, inside an
 * inline stub that starts hidden. Both WebViews expose an SOJavaScript object as "SO", built with
 * this fragment, the shared DB and the stub, so page scripts can reach them. load(id) must run
 * after onActivityCreated, because that is where the database is opened and the WebViews are
 * found. onDestroy closes the database.
 */
package net.soltalix.pmw;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class StandingOrderDetails extends Fragment {
    WebView webview1,webview2;
    /**
     * Created with the fragment but opened only in onActivityCreated, then shared by load and both
     * script bridges.
     */
    DB db=new DB();
    int orderId;
    View stub;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.standingorders_details,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        db.openDatabase(getActivity().getExternalFilesDir(null)+"/standing.db",getActivity());
        webview1=getActivity().findViewById(R.id.web1);
        webview1.setVerticalScrollbarOverlay(true);
        webview1.getSettings().setBuiltInZoomControls(true);
        webview1.getSettings().setJavaScriptEnabled(true);

        // web2 lives inside the stub's layout, so it can only be found after inflating. inflate
        // returns the new root, which is kept for showStub.
        stub=((ViewStub)getActivity().findViewById(R.id.inline)).inflate();
        webview2=getActivity().findViewById(R.id.web2);
        webview2.setVerticalScrollbarOverlay(true);
        webview2.getSettings().setBuiltInZoomControls(true);
        webview2.getSettings().setJavaScriptEnabled(true);
        webview2.setBackgroundColor(Color.BLACK);
        // Each WebView gets its own bridge instance, but both bridges wrap the same db and stub.
        webview1.addJavascriptInterface(new SOJavaScript(this, db, stub), "SO");
        webview2.addJavascriptInterface(new SOJavaScript(this, db, stub), "SO");

        // The stub stays hidden until showStub(true) is called.
        stub.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Any error while closing is swallowed, so teardown goes on.
        try{db.closeDatabase();}catch(Throwable t){}
    }

    public void showStub(boolean state){
        if(state) {
            stub.setVisibility(View.VISIBLE);
        }else{
            stub.setVisibility(View.GONE);
        }
    }

    public void load(int id){
        orderId=id;
        // General.temp stores the id as text in shared state outside this fragment.
        General.temp=String.valueOf(id);
        // The title and the content come from two separate queries on the same id.
        String title=db.fetchSingle("select title from orders where id="+String.valueOf(id));
        String content=db.fetchSingle("select content from orders where id="+String.valueOf(id));

        // Turns off the cache so each load renders fresh markup.
        webview1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The page is the header string, then the title in h3, then the content, then closing body
        // and html tags. The base URL sets the origin that relative links resolve against.
        webview1.loadDataWithBaseURL("https://developer.example",getString(R.string.header)+"<h3>"+title+"</h3>"+content+"</body></html>","text/html","utf-8",null);
    }

    /**
     * Returns the id from the last load, or 0 if load has never run.
     */
    public int getID(){
        return orderId;
    }
}
