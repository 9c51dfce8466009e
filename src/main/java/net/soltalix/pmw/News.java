/*
 * Opens the news screen. It sets up a dark red action bar with an up button and cancels the
 * notification whose id arrives in the "noti" extra, 2004 if absent. It then opens the news
 * database under the app's path and clears General.sel. Orientation is locked by screen size on
 * each resume.
 */
package net.soltalix.pmw;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class News extends AppCompatActivity implements Thread.UncaughtExceptionHandler {
	
	/**
	 * Empty body: an exception passed to this handler is dropped.
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);

		setContentView(R.layout.news);

		General.setSystemTheme(this.getWindow());

		ActionBar ac=this.getSupportActionBar();
        ac.setTitle("News");
        ac.setSubtitle("Parliament of Ghana");
        ac.setDisplayHomeAsUpEnabled(true);
        ac.setDisplayShowHomeEnabled(true);
		ac.setHomeButtonEnabled(true);
		ac.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8b0000")));
		
		try{
	    	NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    	// Any failure while cancelling is caught and ignored, so the screen still opens.
	    	mNotificationManager.cancel(getIntent().getIntExtra("noti", 2004));
        }
        catch(Throwable th){}
        
        new DB().openDatabase(General.getPath(this) + "/NE" + "/" + "news", this);
        General.sel=null;
	}
    
    @Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// A null title closes the screen; every item is reported as handled by returning true.
		if(item.getTitle() == null)
			finish();
        
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if(General.isScreenLarge(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
