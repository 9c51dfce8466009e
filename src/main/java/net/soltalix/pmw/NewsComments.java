/*
 * Shows the comments for one item in a WebView and lets the user post a new one. The intent
 * action, parsed as an integer into cType, selects one of four server endpoints (1 to 4, matching
 * the four load methods). That endpoint is used both to load the comment page and to post, and the
 * intent's "ID" names the item. Posting runs in the background and sends the item id, stored mail,
 * trimmed text and display name; a "1" reply reloads the same page and clears the input. A notice
 * about the house rules opens the rules page in the same WebView when touched.
 */
package net.soltalix.pmw;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewsComments extends AppCompatActivity {
    WebView web;
    int cType=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_comment);
        
        getSupportActionBar().setTitle("Comments");
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("Title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The action must be a decimal number; a null or non-numeric action makes parseInt throw
        // here. A number outside 1 to 4 loads nothing, and posts then fail.
        cType=Integer.parseInt(getIntent().getAction());
        
        web=findViewById(R.id.web1);
        Crouton.makeText(this, "All comments are reactively-moderated and must obey the house rules. Touch to view", new Style.Builder().setDuration(8000).setBackgroundColorValue(0xff99cc00).build()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Crouton.cancelAllCroutons();
				// The rules page carries a link that calls window.history.back(), returning to the
				// comment page; this works because JavaScript is enabled below.
				web.loadDataWithBaseURL(null, "<div style='width:100%;background-color:green'><a style='color:white;line-height:25px;padding:10px' onclick='window.history.back();'>Go back</a></div><br/><br/>"+getResources().getString(R.string.comments), "text/html", "UTF-8", null);
			}
		}).show();

        ((ImageButton)findViewById(R.id.comment)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fewer than 10 characters after trimming counts as no comment; for example "  ok
				// " trims to 2 characters and is rejected.
				if(((EditText)findViewById(R.id.text)).getText().toString().trim().length() < 10){
					Crouton.showText(NewsComments.this, "Type an appropriate comment", Style.ALERT);
					((EditText)findViewById(R.id.text)).requestFocus();
					return;
				}

				if(!General.isNetworkAvailable(NewsComments.this)) {
					Crouton.showText(NewsComments.this, "Data connection required", Style.ALERT);
					return;
				}

				// Disabling the button blocks a second post while this one runs; onPostExecute
				// enables it again on both success and failure.
				v.setEnabled(false);

				AsyncTask<String,Void,Boolean> task=new AsyncTask<String, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(String... params) {
						try{
							// res starts at "0", so a cType outside 1 to 4 fails the check below.
							// Only the exact reply "1" counts as success, and any exception also
							// yields false.
							String res="0";
							List<NameValuePair> ll=new ArrayList<NameValuePair>();
							// The params order is fixed by the execute call below: item ID, sender
							// mail, trimmed text, display name.
							ll.add(new BasicNameValuePair("ID", params[0]));
							ll.add(new BasicNameValuePair("sender", params[1]));
							ll.add(new BasicNameValuePair("comment", params[2]));
							ll.add(new BasicNameValuePair("name", params[3]));

							if(cType==1){
								ll.add(new BasicNameValuePair("item", "13"));
								res=General.getValueFromServerByPost(General.getServerPath(NewsComments.this)+"/news.php", ll);
							}
							else if(cType==2){
								ll.add(new BasicNameValuePair("run", "116"));
								res=General.getValueFromServerByPost(General.getServerPath(NewsComments.this)+"/art.php", ll);
							}
							else if(cType==3){
								ll.add(new BasicNameValuePair("act", "23"));
								res=General.getValueFromServerByPost(General.getServerPath(NewsComments.this)+"/bills.php", ll);
							}
							else if(cType==4){
								ll.add(new BasicNameValuePair("act", "26"));
								res=General.getValueFromServerByPost(General.getServerPath(NewsComments.this)+"/bills.php", ll);
							}

							if(res.equals("1"))
								return(true);

						}catch(Exception x){}

						return(false);
					}

					@Override
					protected void onPostExecute(final Boolean result) {
						super.onPostExecute(result);

						// runOnUiThread called from the UI thread, where onPostExecute runs,
						// executes the block at once.
						runOnUiThread(new Runnable() {
							public void run() {
								if(!result)
									Crouton.showText(NewsComments.this, "Unanticipated error. Comment could not be posted.", Style.ALERT);
								else{
									// After a successful post, the same page loaded in onCreate is
									// loaded again so the new comment appears.
									if(cType==1)
										loadNewsComments();
									else if(cType==2)
										loadArticleComments();
									else if(cType==3)
										loadAgenda();
									else if(cType==4)
										loadBill();

									((EditText)findViewById(R.id.text)).setText("");
									((EditText)findViewById(R.id.text)).clearFocus();
									((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((EditText) findViewById(R.id.text)).getWindowToken(), 0);
								}

								((ImageButton)findViewById(R.id.comment)).setEnabled(true);
							}
						});
					}
				};


				// Text and preferences are read now, on the UI thread, and passed in as params.
				// The mail defaults to an empty string and the display name to "Anonymous".
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getIntent().getStringExtra("ID"), getSharedPreferences("data", MODE_PRIVATE).getString("mail", ""), ((EditText) findViewById(R.id.text)).getText().toString().trim(), getSharedPreferences("data", MODE_PRIVATE).getString("dn", "Anonymous"));
				else
					task.execute(getIntent().getStringExtra("ID"), getSharedPreferences("data", MODE_PRIVATE).getString("mail", ""), ((EditText) findViewById(R.id.text)).getText().toString().trim(), getSharedPreferences("data", MODE_PRIVATE).getString("dn", "Anonymous"));
			}
		});
        
        web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On a load error the page is replaced by a fixed message.
				view.loadData("<h4>Comments could not be loaded at this time. Try again later</h4>", "text/html", "UTF-8");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		
		if(cType==1)
            loadNewsComments();
		else if(cType==2)
			loadArticleComments();
		else if(cType==3)
			loadAgenda();
		else if(cType==4)
			loadBill();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	getMenuInflater().inflate(R.menu.comments_menu, menu);
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected (MenuItem item) {
		if(item.getTitle() == null)
			finish();
		else if(item.getTitle().toString().toLowerCase().contains("refresh")){
			web.reload();
		}
			
		return true;
	}

	private void loadNewsComments(){
		web.loadUrl(General.getServerPath(this) + "/news.php?item=14&ID=" + getIntent().getStringExtra("ID"));
	}

	private void loadAgenda(){
		web.loadUrl(General.getServerPath(this) + "/bills.php?act=24&ID=" + getIntent().getStringExtra("ID"));
	}

	private void loadArticleComments(){
		web.loadUrl(General.getServerPath(this) + "/art.php?run=113&ID=" + getIntent().getStringExtra("ID"));
	}

	private void loadBill(){
		web.loadUrl(General.getServerPath(this) + "/bills.php?act=25&ID=" + getIntent().getStringExtra("ID"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears croutons still queued for this activity, such as the 8-second rules notice.
		Crouton.cancelAllCroutons();
	}
}
