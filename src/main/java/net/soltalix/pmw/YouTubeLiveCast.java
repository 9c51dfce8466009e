/*
 * Shows a video page in a WebView. It fills an HTML template string resource with the video id and
 * title passed as intent extras, loads the result with JavaScript and autoplay allowed, and locks
 * the screen to landscape. Any action bar item, including the up arrow, closes the activity.
 */
package net.soltalix.pmw;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;

public class YouTubeLiveCast extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube_live_cast);
        General.setSystemTheme(this.getWindow());

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(
                Color.parseColor("#8b0000")));
        actionBar.setTitle("PROCEEDINGS - VIDEO");
        actionBar.setSubtitle("Parliament of Ghana");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        WebView mWebView = findViewById(R.id.web);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Turning off the user-gesture requirement lets the embedded player start without a tap;
        // the setting exists only from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        String data = getResources().getString(R.string.facevideo);

        // Both extras are HTML-encoded before substitution so characters such as < or & in the id
        // or title cannot break the template markup; every occurrence of each marker is replaced.
        data = data.replace("-VID-", TextUtils.htmlEncode(getIntent().getStringExtra("VID")));
        data = data.replace("-title-", TextUtils.htmlEncode(getIntent().getStringExtra("title")));

        mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item, not only home, ends the activity and the event is reported as
        // handled.
        super.onOptionsItemSelected(item);
        finish();
        return true;
    }
}
