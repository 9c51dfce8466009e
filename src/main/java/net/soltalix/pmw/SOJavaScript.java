/*
 * Carries calls from WebView JavaScript to a standing-orders host. close hides the host's stub.
 * showPopup renders one order by id into the host's second WebView. showRef opens the Reference
 * activity for an article and clause. The Context-only constructor sets no host, so close and
 * showPopup then do nothing.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;

/**
 * Object exposed to WebView JavaScript. Its behaviour depends on which host is set: details, a
 * StandingOrderDetails, or standingOrders, a StandingOrders activity. Calls from JavaScript do not
 * arrive on the UI thread, so view changes are posted with runOnUiThread.
 */
class SOJavaScript {

    Context context = null;
    StandingOrderDetails details = null;
    StandingOrders standingOrders = null;
    View stub;

    SOJavaScript(Context context) {
        this.context = context;
    }

    /**
     * db belongs to the details host; only the details branch of showPopup reads it, and it is
     * never closed here.
     */
    DB db;

    SOJavaScript(StandingOrderDetails details, DB db, View stub) {
        this.details = details;
        this.db = db;
        this.stub = stub;

    }

    SOJavaScript(StandingOrders standingOrders, View stub) {
        this.standingOrders = standingOrders;
        this.stub = stub;
    }

    @JavascriptInterface
    public void showAppendix(String id) {

    }


    @JavascriptInterface
    public void close() {
        if (details != null)
            details.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    details.showStub(false);
                }
            });
        else if (standingOrders != null)
            standingOrders.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    standingOrders.showStub(false);
                }
            });
    }

    @JavascriptInterface
    public void showRef(int article, int clause) {
        // Whenever standingOrders is null, details is the host used for both the intent context
        // and startActivity.
        Intent i = new Intent(standingOrders == null ? details.getContext() : standingOrders, Reference.class);

        i.putExtra("article",article);
        // A clause of 0 is sent as 1, so showRef(12, 0) opens Article 12, Clause 1.
        i.putExtra("clause",clause!=0?clause:1);
        if(standingOrders==null)
            details.startActivity(i);
        else
            standingOrders.startActivity(i);
    }

    @JavascriptInterface
    public void showPopup(final int id) {
        // The details path uses the DB passed to the constructor. The standingOrders path opens
        // standing.db for each popup and closes it afterwards.
        if (details != null)
        {
            details.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    details.showStub(true);
                    // about:blank is loaded first, so the previous popup's page is replaced before
                    // the new HTML arrives.
                    details.webview2.loadUrl("about:blank");
                    // The page is assembled as the header2 string, an "ORDER id" heading with the
                    // title, the content, then closing tags; for id 5 the heading reads "ORDER 5"
                    // followed by a break and the title.
                    details.webview2.loadDataWithBaseURL(null, details.getString(R.string.header2) + "<h4><center>ORDER " + String.valueOf(id) + "<br>" + db.fetchSingle("select title from orders where id=" + String.valueOf(id)) + "</center></h4>" + db.fetchSingle("select content from orders where id=" + String.valueOf(id)) + "</body></html>", "text/html", "utf-8", null);
                }
            });
        } else if (standingOrders != null)
            standingOrders.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    standingOrders.showStub(true);
                    // This database is opened and closed on the UI thread around the two queries,
                    // separate from the details host's db.
                    DB db = new DB();
                    db.openDatabase(standingOrders.getExternalFilesDir(null) + "/standing.db", standingOrders);
                    standingOrders.web2.loadUrl("about:blank");
                    standingOrders.web2.loadDataWithBaseURL(null, standingOrders.getString(R.string.header2) + "<h4><center>ORDER " + String.valueOf(id) + "<br>" + db.fetchSingle("select title from orders where id=" + String.valueOf(id)) + "</center></h4>" + db.fetchSingle("select content from orders where id=" + String.valueOf(id)) + "</body></html>", "text/html", "utf-8", null);
                     db.closeDatabase();
                }
            });


    }

}
