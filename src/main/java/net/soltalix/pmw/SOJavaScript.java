package net.soltalix.pmw;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;

/**
 * Object exposed to WebView JavaScript. Its behaviour depends on which host is set: mContext, a
 * StandingOrderDetails, or sContext, a StandingOrders activity. Calls from JavaScript do not
 * arrive on the UI thread, so view changes are posted with runOnUiThread.
 */
class SOJavaScript {

    Context context = null;
    StandingOrderDetails mContext = null;
    StandingOrders sContext = null;
    View stub;

    /**
     * With this constructor neither host is set, so close and showPopup do nothing.
     */
    SOJavaScript(Context context) {
        this.context = context;
    }

    DB db;

    SOJavaScript(StandingOrderDetails mcontext, DB db, View v1) {
        this.mContext = mcontext;
        this.db = db;
        this.stub = v1;

    }

    SOJavaScript(StandingOrders mcontext, View v1) {
        this.sContext = mcontext;
        this.stub = v1;
    }

    @JavascriptInterface
    public void showAppendix(String id) {

    }


    @JavascriptInterface
    public void close() {
        if (mContext != null)
            mContext.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mContext.showStub(false);
                }
            });
        else if (sContext != null)
            sContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sContext.showStub(false);
                }
            });
    }

    @JavascriptInterface
    public void showRef(int art, int cl) {
        Intent i = new Intent(sContext == null ? mContext.getContext() : sContext, Reference.class);

        i.putExtra("article",art);
        // A clause of 0 is sent as clause 1.
        i.putExtra("clause",cl!=0?cl:1);
        if(sContext==null)
            mContext.startActivity(i);
        else
            sContext.startActivity(i);
    }

    @JavascriptInterface
    public void showPopup(final int id) {
        // The mContext path uses the DB passed to the constructor. The sContext path opens
        // standing.db for each popup and closes it afterwards.
        if (mContext != null)
        {
            mContext.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mContext.showStub(true);
                    // Loading about:blank first clears the previously shown order before the new
                    // HTML is loaded.
                    mContext.webview2.loadUrl("about:blank");
                    // R.string.header2 opens the page, and this code closes it with
                    // </body></html>.
                    mContext.webview2.loadDataWithBaseURL(null, mContext.getString(R.string.header2) + "<h4><center>ORDER " + String.valueOf(id) + "<br>" + db.fetchSingle("select title from orders where id=" + String.valueOf(id)) + "</center></h4>" + db.fetchSingle("select content from orders where id=" + String.valueOf(id)) + "</body></html>", "text/html", "utf-8", null);
                }
            });
        } else if (sContext != null)
            sContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sContext.showStub(true);
                    DB db = new DB();
                    db.openDatabase(sContext.getExternalFilesDir(null) + "/standing.db", sContext);
                    sContext.web2.loadUrl("about:blank");
                    sContext.web2.loadDataWithBaseURL(null, sContext.getString(R.string.header2) + "<h4><center>ORDER " + String.valueOf(id) + "<br>" + db.fetchSingle("select title from orders where id=" + String.valueOf(id)) + "</center></h4>" + db.fetchSingle("select content from orders where id=" + String.valueOf(id)) + "</body></html>", "text/html", "utf-8", null);
                     db.closeDatabase();
                }
            });


    }

}
