/*
 * Shows a web page or an HTML string in a WebView under a dark red action bar, based on the
 * launching intent. Action "1" loads the "url" extra, and any other action loads the "data" extra
 * as markup. A "title" extra, when present, replaces the default bar title.
 */
package net.soltalix.pmw;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

public class WebMaster extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        General.setSystemTheme(getWindow());
        setContentView(R.layout.activity_web_master);
        WebView web=findViewById(R.id.web);
        if(getIntent().getAction().equals("1")) {
            web.loadUrl(getIntent().getStringExtra("url"));
        }
        else{
            // A null MIME type makes the WebView treat the string as HTML.
            web.loadDataWithBaseURL(null, getIntent().getStringExtra("data"), null, null, null);
        }
        ActionBar bar=getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8b0000")));
        if(getIntent().getStringExtra("title")!=null)
        {
            bar.setTitle(getIntent().getStringExtra("title"));
        }
        else bar.setTitle("Parliament of Ghana");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including up, closes the page.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
