/*
 * Details fragment that downloads a PDF chosen in the master list, shows it in the flipper and
 * remembers the request for export. BusinessMaster's row click calls load with the row's file tag
 * and the activity's choice. load records the file, builds path, then starts the activity's
 * progress bar and queues the download. The received bytes are rendered into flipper child 1,
 * which is then displayed and zoomed. The activity's Export handlers read the last request through
 * getPath and getFile. onActivityCreated sets the flipper animation, configures a WebView found in
 * the activity layout and turns on this fragment's options menu.
 */
package net.soltalix.pmw;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewFlipper;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.zerobranch.loader.callbacks.receiving.ReceivedFileSource;
import com.zerobranch.loader.core.Loader;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Details pane. Flipper child 1 is a PDFView that shows the downloaded document, and path and file
 * keep the last request for export.
 */
public class BusinessDetails extends Fragment  {
    /**
     * Assigned in onCreateView, so it is null until the view exists; the download callback in load
     * reads it.
     */
    ViewFlipper flipper;
    private ArrayList<Bitmap> itemData;
    private ViewPager viewPager;
    String path,file;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.business_details, container,
                false);
        flipper = v.findViewById(R.id.flipper);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fade is used whenever the displayed child changes, for example setDisplayedChild(1)
        // in load.
        flipper.setInAnimation(getActivity().getBaseContext(), R.anim.fade);


        // Looked up in the activity rather than this fragment's view, so the host layout must
        // contain R.id.web1.
        WebView web = getActivity().findViewById(R.id.web1);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setLightTouchEnabled(true);
        web.setVerticalScrollbarOverlay(true);
        web.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Replaces the failed page with a short HTML error message.
                view.loadData("Unanticipated error. Try again", "text/html", "en-us");

            }

        });

        // Without this call, this fragment's menu callbacks would not be invoked.
        setHasOptionsMenu(true);
        itemData = new ArrayList<>();


    }

    /**
     * type is the activity's "choice" value. Only 10 selects "pub/"; every other value selects
     * "pb/". file is also stored in General.temp.
     */
    public void load(final String file,int type) {
        General.temp=file;
        this.file=file;

         // Set before the network check, so getPath and getFile reflect the latest request even
         // when offline. For example, type 10 and file "a.pdf" give server path +
         // "epanel/docs/pub/a.pdf".
         path=General.getServerPath(getActivity().getBaseContext())+"epanel/docs/"+(type!=10?"pb/":"pub/")+file;
        // When offline, only a Crouton is shown; the progress bar is not started and no download
        // is queued.
        if (!General.isNetworkAvailable(getActivity())) {
            Crouton.showText(getActivity(), "Network error", Style.ALERT);
        } else {
            ((SmoothProgressBar) getActivity().findViewById(R.id.prog)).progressiveStart();
            // The progress bar belongs to the host activity, so it is shared with BusinessMaster's
            // list loading.
            getActivity().findViewById(R.id.prog).setVisibility(View.VISIBLE);

            // This URL equals path: here type==10 picks "pub/", just as type!=10 picks "pb/"
            // above.
            Loader.with(getActivity().getApplicationContext())
                    .addInQueue(General.getServerPath(getActivity().getBaseContext())+"epanel/docs/"+(type==10?"pub/":"pb/")+file).skipIfFileExist()
                    .downloadReceiver().onError((url, err) -> {
                        // Stops and hides the progress bar; any exception here, such as from a
                        // detached fragment, is ignored.
                        try {
                            ((SmoothProgressBar) getActivity().findViewById(R.id.prog)).progressiveStop();
                            ((SmoothProgressBar) getActivity().findViewById(R.id.prog)).setVisibility(View.GONE);
                            Crouton.showText(getActivity(), "Unanticipated error", Style.ALERT);
                        } catch (Exception s) {
                        }
                    }).receivedFileSource(new ReceivedFileSource() {
                @Override
                public void set(byte[] bytes, String url) {
                    try {
                        // Child 1 is reused for each document, so new bytes are loaded into the
                        // same view.
                        PDFView pdf = (PDFView) flipper.getChildAt(1);

                        pdf.fromBytes(bytes).enableSwipe(true)
                                .enableAntialiasing(true)
                                .spacing(10).load();
                        // Brings the PDF child to the front, then zooms to level 2 with animation.
                        flipper.setDisplayedChild(1);
                        ((PDFView) flipper.getChildAt(1)).zoomWithAnimation(2);
                        ((SmoothProgressBar) getActivity().findViewById(R.id.prog)).progressiveStop();
                        ((SmoothProgressBar) getActivity().findViewById(R.id.prog)).setVisibility(View.GONE);
                    } catch (Exception s) {


                    }

                }
            })
                    .load();

        }
            }


        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
                // Adds no items of its own; the activity adds Search and Export.
                super.onCreateOptionsMenu(menu, inflater);

                flipper.getDisplayedChild();


            }


    /**
     * Null until load first runs; the activity reads it for export.
     */
    public String getPath(){

        return path;
    }
    /**
     * Null until load first runs; the activity uses it both as the file name and as the label for
     * the export.
     */
    public String getFile(){


        return file;
    }






    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is discarded; every path below returns true.
        super.onOptionsItemSelected(item);




        if (item.getTitle().equals("export")) {

        } else if (item.getTitle().equals("Search")) {

            DatePickerDialog picker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {


                }
            }, 1, 2, 5);
            picker.setStartTitle("Search from");
            picker.setEndTitle("Search to");
            picker.setAccentColor(Color.parseColor("#006400"));
            // Dates after today cannot be chosen.
            picker.setMaxDate(Calendar.getInstance());
            // Years are limited to 2014 through 2020.
            picker.setYearRange(2014, 2020);
            picker.setThemeDark(true);


            picker.show(getActivity().getFragmentManager(), "j");

        }
        // Reports every item as handled.
        return true;


    }

}
