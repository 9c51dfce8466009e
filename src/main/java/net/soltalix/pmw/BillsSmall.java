/*
 * Full-screen viewer that downloads one PDF and shows it in a PDFView. The file is named by the
 * launching intent's action, and the URL is the server path plus "/epanel/docs/bills/". onCreate
 * styles the action bar, builds path from that action and calls load. load shows a progress
 * dialog, checks the network, queues the download and hands the received bytes to the view. The
 * Export menu item and onRequestPermissionsResult both pass path and the intent action to
 * General.exportFile, and onResume sets the orientation by screen size on every resume.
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

import com.github.barteksc.pdfviewer.PDFView;
import com.zerobranch.loader.callbacks.lifecycle.OnError;
import com.zerobranch.loader.callbacks.receiving.ReceivedFileSource;
import com.zerobranch.loader.core.Loader;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import dmax.dialog.SpotsDialog;

public class BillsSmall extends AppCompatActivity {

    /**
     * Spots dialog for the download; each call to load builds a new one, and the offline branch or
     * one of the loader callbacks dismisses it.
     */
    AlertDialog progress;
    /**
     * Full document URL, set once in onCreate; Export hands it to General.exportFile, so it must
     * be set before the menu can be used.
     */
    String path=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bills_details);
        General.setSystemTheme(getWindow());
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Bills/CI/LI/EI");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        actionBar.setHomeButtonEnabled(true);

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8b0000")));

        actionBar.setSplitBackgroundDrawable(getResources().getDrawable(R.drawable.bk));
        // For example, action "x.pdf" gives the server path followed by
        // "/epanel/docs/bills/x.pdf".
        path= General.getServerPath(BillsSmall.this)+"/epanel/docs/bills/" + getIntent().getAction();
        // Runs after setContentView, because the receive callback looks up R.id.pdfView in this
        // layout.
        load();

    }

    public void load() {
        // The dialog is closed when there is no network, when the download fails, or after the PDF
        // has been handed to the view.
        progress = new SpotsDialog.Builder().setCancelable(true).setContext(BillsSmall.this).setMessage("Melting...").build();
        // Shown before the network check, so the offline branch has to dismiss it straight away.
        progress.show();
        if (!General.isNetworkAvailable(BillsSmall.this)) {
            Toast.makeText(BillsSmall.this, "No Internet connection", Toast.LENGTH_LONG).show();
            progress.dismiss();
        } else {

            // Queues the same URL as path, built again here; with skipIfFileExist the loader may
            // skip the download when the file already exists.
            Loader.with(this)
                    .addInQueue(General.getServerPath(BillsSmall.this)+"/epanel/docs/bills/" + getIntent().getAction()).skipIfFileExist()
                    .downloadReceiver()
                    .onError(new OnError() {
                        @Override
                        public void apply(String url, Throwable throwable) {
                            // Any exception while dismissing or showing the toast is caught and
                            // ignored.
                            try {
                                progress.dismiss();
                                Toast.makeText(BillsSmall.this, "Unanticipated error", Toast.LENGTH_LONG).show();
                            } catch (Exception s) {
                            }
                        }
                    })
                    .receivedFileSource(new ReceivedFileSource() {
                        @Override
                        public void set(byte[] bytes, String url) {
                            try {
                                // Looked up on each delivery, so the bills_details layout must
                                // contain R.id.pdfView.
                                PDFView pdf = findViewById(R.id.pdfView);

                                pdf.fromBytes(bytes).enableSwipe(true)
                                        .enableAntialiasing(true)
                                        .spacing(10).load();
                                // Rebuilds the options menu once the PDF is rendered.
                                supportInvalidateOptionsMenu();
                                // The dialog stays open if rendering throws, because the catch
                                // below skips this line.
                                progress.dismiss();
                            } catch (Exception s) {
                            }

                        }
                    }).load();
        }
    }


    @Override protected void onResume() {
        super.onResume();

        // Large screens get landscape and all others portrait; this runs on each resume, not only
        // at creation.
        if (General.isScreenLarge(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Export is added whether or not the PDF has arrived, because path is already set in
        // onCreate.
        menu.add("Export").setIcon(R.drawable.ic_action_download).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Only the first grant result is checked and requestCode is ignored, so any grant runs
            // the export again. An empty array throws, and the catch absorbs it.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                General.exportFile(path,
                        getIntent().getAction(), "Downloading business document", getIntent().getAction(), BillsSmall.this);
            }
        }catch (Exception s){



        }
    }






    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A null title ends the activity; Export, the only item added here, always has a title.
        if (item.getTitle() == null) {
            finish();
        } else if (item.getTitle().equals("Export")) {

                General.exportFile(path,
                        getIntent().getAction(), "Downloading business document", getIntent().getAction(), BillsSmall.this);

        }


        // Returns true for every item, including ones it does not act on.
        return true;
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


    }



    @Override
    protected void onDestroy() {

        // Removes pending Crouton messages before the superclass teardown.
        Crouton.cancelAllCroutons();
        super.onDestroy();

    }

}
