/*
 * Downloads a PDF from the server and shows it in a PDFView, with an Export action in the menu.
 * onCreate styles the action bar and cancels a notification, then checks the network. Offline, it
 * shows a "No Internet" alert. Online, it builds the URL and queues the download with Loader. The
 * spinner dialog is dismissed by the offline branch, the error callback or the bytes callback.
 * path and file are set only on the online branch, and General.exportFile uses them from the menu
 * or after a permission result.
 */
package net.soltalix.pmw;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.example.circulardialog.CDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.zerobranch.loader.callbacks.lifecycle.OnError;
import com.zerobranch.loader.callbacks.receiving.ReceivedFileSource;
import com.zerobranch.loader.core.Loader;

import dmax.dialog.SpotsDialog;

public class PDFMaster extends AppCompatActivity {
    String path;
    String file;
    AlertDialog progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_d_f_master);
        General.setSystemTheme(getWindow());
        ActionBar bar = getSupportActionBar();
        bar.setTitle("Parliamentary Business");
        try {
            // getStringExtra gives null when "tit" is absent, which leaves no subtitle; any
            // exception here is ignored.
            bar.setSubtitle(getIntent().getStringExtra("tit"));
        } catch (Exception e) {
        }
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8b0000")));
        try {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getIntent().getIntExtra("noti", 2002));
        } catch (Throwable t) {
        }
        // The dialog is shown before the network check and is dismissed when offline.
        // setCancelable(true) lets the user close it.
        progress =  new SpotsDialog.Builder().setCancelable(true).
                setContext(this).setMessage("Melting...").build();
        progress.show();
        // Offline, nothing is downloaded, and path and file stay null for any later Export.
        if (!General.isNetworkAvailable(this)) {
            progress.dismiss();
            new CDialog(this).createAlert("No Internet", 13, 19).
                    setAnimation(41).setTextSize(51).setDuration(4000).
                    setBackDimness(0.7f).setPosition(15).show();
        } else {
            // When type is "0" the URL uses /epanel/docs/pb/, "10" uses /epanel/docs/pub/; any other
            // type uses /epanel/docs/bills/. The "path" extra is appended in all cases. The full URL
            // is kept in path for export.
            path = General.getServerPath(this)+(getIntent().getStringExtra("type").matches("0|10")?"/epanel/docs/"+(getIntent().getStringExtra("type").equals("10")?"pub/":"pb/"):"/epanel/docs/bills/")+getIntent().getStringExtra("path"); //setting file path for sharing
            file = getIntent().getStringExtra("path");

            // The same URL expression is built again here, so any change to it must be made in
            // both places.
            Loader.with (this)
                    .addInQueue(General.getServerPath(this)+(getIntent().getStringExtra("type").matches("0|10")?"/epanel/docs/"+(getIntent().getStringExtra("type").equals("10")?"pub/":"pb/"):"/epanel/docs/bills/")+getIntent().getStringExtra("path"))
                    .skipIfFileExist()
                    .downloadReceiver()
                    .onError(new OnError(){

                        @Override
                        public void apply(String url, Throwable throwable) {
                     // If dismissing or showing the alert throws, a Toast reports the error
                     // instead.
                     try {
                         progress.dismiss();
                         new CDialog(PDFMaster.this).createAlert("Unanticipated error", 13, 19).
                                 setAnimation(41).setTextSize(51).setDuration(4000).
                                 setBackDimness(0.7f).setPosition(15).show();
                     }catch(Exception e){
                         Toast.makeText(PDFMaster.this,"Unanticipated error",Toast.LENGTH_SHORT).show();
                     }
                        }
                    }).receivedFileSource(new ReceivedFileSource(){
                @Override
                public void set (byte[] bytes, String url){
              ((PDFView)findViewById(R.id.pdfView)).fromBytes (bytes)
                        .enableSwipe (true)
                        .enableAntialiasing (true)
                        .spacing (10)
                        .enableDoubletap (true)
                        .load ();
                    // The dialog is dismissed once the bytes arrive, or on a download error.
                    try {
                    progress.dismiss();
                    }catch(Exception e){
                    }



                }
            })
                    .load();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The orientation is forced on every resume: landscape on large screens, portrait
        // otherwise.
        if( General.isScreenLarge(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items are told apart by title, not by id. An item with no title finishes the activity,
        // "Export" exports, and any other item does nothing. Returning true consumes the event in
        // every case.
        if (item.getTitle() == null)
            finish();
        else if (item.getTitle().equals("Export"))
            General.exportFile(path,file,"Downloading business document",file,this);
        return true;


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The title "Export" is the exact string onOptionsItemSelected compares, so the two must
        // change together.
        menu.add("Export").setIcon(R.drawable.ic_action_download)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int req, String[] perms, int[] res) {
        super.onRequestPermissionsResult(req, perms, res);
        // The request code isn't checked, so any result whose first entry is granted retries the
        // export. An empty res array throws, and the catch swallows it.
        try {
            if (res[0] == PackageManager.PERMISSION_GRANTED)
                General.exportFile(path, file, "Downloading business document", file, this);
        } catch (Exception e) {
        }
    }
}
