/*
 * Shows a bill PDF downloaded from the server. load(id) records the id and its server URL, then
 * stops with an alert if there is no network. Otherwise it starts the shared progress bar and
 * queues the download through Loader. Received bytes are rendered into the PDFView, zoomed to 2x,
 * and the progress bar is hidden. On error the bar is hidden and an alert is shown. getPath and
 * getFile expose the last requested URL and id for exporting. load needs onCreateView to have run
 * first, because that is where pdfView is assigned.
 */
package net.soltalix.pmw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.zerobranch.loader.core.Loader;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class BillsDetails extends Fragment {
    /**
     * The inflated layout's root is the PDFView itself.
     */
    PDFView pdfView = null;
    private String ID;
    private String path;

    public BillsDetails() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return pdfView = (PDFView) inflater.inflate(R.layout.bills_details, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public void load(final String id) {
        ID = id;
        // ID and path are stored before the network check, so even an offline attempt changes what
        // Export will target. For example, id "hb12.pdf" gives
        // <server>/epanel/docs/bills/hb12.pdf.
        path = General.getServerPath(getContext()) + "/epanel/docs/bills/" + id;
        if (!General.isNetworkAvailable(getActivity())) {
            Crouton.showText(this.getActivity(), "Network error", Style.ALERT);
            return;
        }
        ((SmoothProgressBar) getActivity().findViewById(R.id.prog)).progressiveStart();
        ((SmoothProgressBar) getActivity().findViewById(R.id.prog)).setVisibility(View.VISIBLE);
        // The queued URL is built the same way as path.
        Loader.with(getContext())
                .addInQueue(General.getServerPath(getContext()) + "/epanel/docs/bills/" + id)
                .skipIfFileExist()
                .downloadReceiver()
                .onError((url, errorCause) -> {
                    // getActivity() returns null once the fragment is detached, so the callback's
                    // work is wrapped in a try.
                    try {
                        ((SmoothProgressBar) getActivity().findViewById(R.id.prog)).progressiveStop();
                        ((SmoothProgressBar) getActivity().findViewById(R.id.prog)).setVisibility(View.GONE);
                        Crouton.showText(getActivity(), "Unanticipated error", Style.ALERT);
                    } catch (Exception err) {
                    }
                })
                .receivedFileSource((fileByte, url) -> {
                    try {
                        pdfView.fromBytes(fileByte)
                                .enableSwipe(true)
                                .enableAntialiasing(true)
                                .spacing(10).load();
                        // The zoom is requested right after the load call on the same view.
                        pdfView.zoomWithAnimation(2f);
                        ((SmoothProgressBar) getActivity().findViewById(R.id.prog)).progressiveStop();
                        ((SmoothProgressBar) getActivity().findViewById(R.id.prog)).setVisibility(View.GONE);
                    } catch (Exception err) {
                    }
                })
                .load();

    }

    public String getID() {
        return ID;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    public String getPath() {
        return path;
    }

    /**
     * Returns the id, which doubles as the file name used for export.
     */
    public String getFile() {
        return ID;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles Export itself, using its own path and id. Other items return false.
        if (item.getTitle().equals("Export")) {
            General.exportFile(path, "Downloding " + ID, "Downloading business document", ID, this.getActivity());
        } else {
            return false;
        }
        return true;
    }

}
