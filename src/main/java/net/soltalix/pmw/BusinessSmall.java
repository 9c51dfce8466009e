/*
 * Shows a PDF document that is downloaded from the app's server, and lets the user export it. The
 * intent's action string carries the file name. onCreate styles the action bar and calls load.
 * load shows a spinner, builds the server URL, queues the download with Loader, and on receipt
 * renders the bytes in the PDFView and flips the ViewFlipper to its second child. The Export menu
 * item and the permission callback both pass the stored path to General.exportFile, so export
 * relies on load having set path first.
 */
package net.soltalix.pmw;

import android.app.AlertDialog;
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
import android.widget.ViewFlipper;

import com.github.barteksc.pdfviewer.PDFView;
import com.zerobranch.loader.callbacks.receiving.ReceivedFileSource;
import com.zerobranch.loader.core.Loader;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import dmax.dialog.SpotsDialog;

public class BusinessSmall extends AppCompatActivity {
    /**
     * Spinner created in load; it is dismissed on the no-network exit, on a download error, or
     * after the PDF is shown.
     */
    AlertDialog progress;
    /**
     * Full document URL built in load and reused by export; it stays null if load returned early
     * for lack of network.
     */
    String path;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_details);
        General.setSystemTheme(getWindow());
        final ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8b0000")));
        bar.setSubtitle("Parliament of Ghana");
        // The intent action is used as the document file name, not as an action constant.
        load(getIntent().getAction());
    }

    protected void onDestroy() {
        super.onDestroy();
        Crouton.cancelAllCroutons();
    }

    protected void onResume() {
        super.onResume();
        if (General.isScreenLarge(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // A menu item with no title, such as the home/up button, and any item other than Export
        // close the screen.
        if (item.getTitle() == null) finish();
        else if (item.getTitle().equals("Export")) General.exportFile(this.path, getIntent().getAction(), "Downloading business document", getIntent().getAction(), this);
        else finish();
        return true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add("Export").setIcon(R.drawable.ic_action_download).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * Only the first grant result is checked. The catch also absorbs an empty grantResults array,
     * which leaves export undone.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {if (grantResults[0] == PackageManager.PERMISSION_GRANTED) General.exportFile(this.path, getIntent().getAction(), "Downloading business document", getIntent().getAction(), this); }catch (Exception e) {}
    }

    public void load(String file) {
        progress = new SpotsDialog.Builder().setCancelable(true).setContext(this).setMessage("Melting...").build();
        progress.show();
        // General.temp is set even when the network check below aborts the load.
        General.temp = file;
        if (!General.isNetworkAvailable(this)) {Toast.makeText(this, "No Internet connection", Toast.LENGTH_LONG).show(); progress.dismiss(); return;}
        int type = getIntent().getIntExtra("type", 0);
        // Type 10 selects the pub/ folder; any other value, including the default 0, selects pb/.
        // For example, type 10 and file "a.pdf" give server + "epanel/docs/pub/a.pdf".
        path = General.getServerPath(this) + "epanel/docs/" + (type == 10 ? "pub/" : "pb/") + file;
        // The queued URL is built the same way as path, so export and display refer to the same
        // document.
        Loader.with(this).addInQueue(General.getServerPath(this) + "epanel/docs/" + (type == 10 ? "pub/" : "pb/") + file).skipIfFileExist().downloadReceiver().onError((url, err) -> {progress.dismiss(); Toast.makeText(this, "Unanticipated error", Toast.LENGTH_LONG).show();}).receivedFileSource(new ReceivedFileSource() {
            public void set(byte[] bytes, String source) {
                try {
                    PDFView pdfView = findViewById(R.id.pdfView);
                    pdfView.fromBytes(bytes).enableSwipe(true).enableAntialiasing(true).spacing(10).load();
                    ((ViewFlipper) findViewById(R.id.flipper)).setTag(source);
                    ((ViewFlipper) findViewById(R.id.flipper)).setDisplayedChild(1);
                    // Rebuild the options menu once the document is on screen.
                    supportInvalidateOptionsMenu();
                    progress.dismiss();
                }catch (Exception e) {}
            }
        }).load();
    }
}
