/*
 * Displays one agenda document, chosen by the "ID" argument. Its file name is read from the agenda
 * table of the local AV/pub database, and the file lives under General.getPath()/AV. A name
 * containing "pdf" in any case is rendered in the PDFView at flipper child 1, and the full path is
 * stored as the flipper's tag. Any other name is loaded into the activity's WebView web1 as a file
 * URL. PDF load results go through loadComplete, which offers to delete a file that failed to
 * load. The options menu, enabled only for PDFs, reads the same "ID" and tag. onCreateView must
 * run before onActivityCreated because it assigns flipper.
 */
package net.soltalix.pmw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;

public class AgendaContent extends Fragment implements OnLoadCompleteListener {

    /**
     * The inflated root. Child 1 holds the PDFView, and in the PDF branch the tag holds the
     * document's absolute path.
     */
    ViewFlipper flipper;

    public AgendaContent() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        flipper = (ViewFlipper) inflater.inflate(R.layout.business_details, container, false);

        return flipper;
    }

    /**
     * A nbPages of -1 means the document failed to load. Tapping the message deletes the file named in
     * the flipper tag and leaves the page, so it can be fetched again. A failed delete is ignored.
     */
    public void loadComplete(int nbPages) {
        if (nbPages == -1) {
            // Shown for 10000 ms. The message stays only until then, after which the file is kept.
            Crouton crouton = Crouton.makeText(getActivity(), "The document is corrupted! Tap to reload.", new Style.Builder().setDuration(10000).setBackgroundColorValue(0xff99cc00).build());

            crouton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Crouton.cancelAllCroutons();

                    try {
                        new File(flipper.getTag().toString()).delete();
                    } catch (Exception err) {
                    }
                    // Removes this fragment so the user is returned to the screen below it.
                    getFragmentManager().popBackStack();
                }
            });

            crouton.show();
        } else {
            // Any page count other than -1 counts as success, so only a hint is shown.
            Crouton.showText(getActivity(), "Swipe left/right to see next/previous page", Style.INFO);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DB db = new DB();
        db.openDatabase(General.getPath(getActivity()) + "/AV/pub", getActivity());
        // The check is a case-insensitive substring match on the stored name. For example,
        // "docs/Order.PDF" takes the PDF branch and is opened as <base>/AV/docs/Order.PDF, keeping
        // its original case.
        if (db.fetchSingle("select file from agenda where id=" + this.getArguments().getString("ID")).toLowerCase().contains("pdf")) {
            flipper.setDisplayedChild(1);
            // The tag must be set before loading, because loadComplete's delete and the "View"
            // item both read it.
            flipper.setTag(General.getPath(getActivity()) + "/AV/" + db.fetchSingle("select file from agenda where id=" + this.getArguments().getString("ID")));
            ((PDFView) flipper.getChildAt(1)).fromFile(new File(flipper.getTag().toString())).enableSwipe(true)
                    .enableAntialiasing(true)
                    .spacing(10).onLoad(this).onError(new OnErrorListener() {
                @Override
                public void onError(Throwable t) {
                    // Load errors reuse the -1 path, so an unreadable file gets the same reload
                    // offer as one that reports a failure.
                    loadComplete(-1);
                }
            }).load();
            // The menu is enabled only in the PDF branch, so "View" is offered only after the tag
            // has been set.
            setHasOptionsMenu(true);
        } else {
            // Looked up in the activity's view tree rather than in flipper.
            WebView view = getActivity().findViewById(R.id.web1);
            view.getSettings().setBuiltInZoomControls(true);
            view.getSettings().setLightTouchEnabled(true);
            view.setVerticalScrollbarOverlay(true);
            ((WebView) getActivity().findViewById(R.id.web1)).loadUrl("file://" + General.getPath(getActivity()) + "/AV/" + db.fetchSingle("select file from agenda where id=" + this.getArguments().getString("ID")));
        }
        // Closed only after every fetchSingle call, since each one needs the open database.
        db.closeDatabase();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.agenda_menu, menu);
        flipper.getDisplayedChild();
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Opens the comments screen with this entry's ID, the title "Agenda" and action "3". Every
        // item returns true, whichever branch runs.
        if (item.getTitle().equals("Comment")) {
            Intent intent = new Intent(getActivity(), NewsComments.class);
            intent.putExtra("ID", getArguments().getString("ID"));
            intent.putExtra("Title", "Agenda");
            intent.setAction("3");
            startActivity(intent);
        } else if (item.getTitle().equals("View")) {
            Intent target = new Intent(Intent.ACTION_VIEW);
            // Hands the file at the tagged path to an external app as application/pdf, through the
            // app's file provider, with read permission.
            target.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(flipper.getTag().toString())), "application/pdf");
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(target);
        }
        return true;
    }

}
