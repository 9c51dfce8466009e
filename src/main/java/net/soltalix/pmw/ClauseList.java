/*
 * Adapter that shows the clauses of one article as cards. The constructor loads the article's
 * clause ids and writes the title, on small screens only, and any amendment into titleView.
 * getView queries one clause and builds a card: a row holding the clause number and speak, copy
 * and share buttons, a divider, then a WebView that renders the clause HTML with a "cx" JavaScript
 * bridge. All buttons share onClick, which reads the action and clause id from the button's tag
 * and rebuilds the text from the database. destroy closes the database and is called by CDetails.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

class ClauseList extends BaseAdapter implements View.OnClickListener {
    Context context;
    DB db = new DB();
    ArrayList<Integer> list = new ArrayList<Integer>();
    String ID;
    TextView titleView;

    public ClauseList(Context context, String article, TextView titleView) {
        this.context = context;
        this.titleView = titleView;
        db.openDatabase(context.getExternalFilesDir(null) + "/xls1.db", this.context);
        ID = article;
        // The article id is placed directly into the SQL, so it is expected to be a numeric
        // string.
        Cursor cursor = db.fetch("select id from clauses where article=" + article);
        while (cursor.moveToNext()) list.add(cursor.getInt(0));
        cursor.close();
        String title;
        // On large screens the heading is left out, so the title holds only the amendment line, if
        // there is one.
        if (General.isScreenLarge(this.context))
            title = "";
        else
            title = "<h1>" + db.fetchSingle("select title from articles where id=" + article) + "</h1>";
        String amendment = db.fetchSingle("select amendment from articles where id=" + article);
        // When there is no heading, the amendment text starts with a line break.
        if (amendment != null) title += "<br><i>" + amendment + "</i>";
        titleView.setText(Html.fromHtml(title));
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored: each call runs a fresh query and builds a new card.
        final Cursor cursor = db.fetch("select id,clause,content,amendment from clauses where id=" + list.get(position));
        // Assumes the clause row exists; the reads below would fail on an empty cursor.
        cursor.moveToFirst();
        LinearLayout card = new LinearLayout(context);
        card.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        card.setBackgroundResource(R.drawable.card);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.TOP);

        TextView clauseView = new TextView(context);
        // The CLAUSE heading appears only when the article has more than one clause; with a single
        // clause the label stays empty but still takes up the row's spare width.
        if (list.size() > 1)
            clauseView.setText(Html.fromHtml("<br><b>CLAUSE " + cursor.getString(1) + "</b>"));
        // Zero width with weight 1 lets the label take whatever row width the three buttons leave.
        clauseView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        clauseView.setTextColor(Color.BLACK);
        clauseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

        final WebView webView = new WebView(context);
        // The page is the html_header string, a style block, and a ref() function that forwards
        // links to cx.showRef, followed by the clause content with newlines turned into spaces
        // and, when present, the amendment in red italics.
        webView.loadData(context.getString(R.string.html_header) + "<style>body{line-height:25px} a{color:steelblue;text-decoration:none}</style><script>function ref(article,clause){cx.showRef(article,clause);}</script>" + cursor.getString(2).replace("\n", " ") + (cursor.getString(3) != null ? "<br><br><i style=color:red>" + cursor.getString(3) + "</i>" : "") + "</body></html>", "text/html", "utf-8");
        webView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The JavaLoad bridge is exposed to the page as "cx", which the ref() script calls.
        webView.addJavascriptInterface(new JavaLoad(context), "cx");
        webView.getSettings().setJavaScriptEnabled(true);

        LinearLayout line = new LinearLayout(context);
        line.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        line.setOrientation(LinearLayout.HORIZONTAL);

        line.addView(clauseView);

        ImageButton mic = new ImageButton(context, null, android.R.attr.borderlessButtonStyle);
        mic.setImageResource(R.drawable.mic);
        mic.setColorFilter(Color.RED);
        // Negative X offsets of 20, 15 and 10 pull the buttons leftward on API 14 and later; older
        // APIs keep the default layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            mic.setX(-20);
        // The tag prefix selects the action in onClick, and the part after ";" is the clause id.
        mic.setTag("1;" + cursor.getString(0));
        mic.setOnClickListener(this);
        line.addView(mic);

        ImageButton copy = new ImageButton(context, null, android.R.attr.borderlessButtonStyle);
        copy.setImageResource(R.drawable.copy);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            copy.setX(-15);
        copy.setTag("2;" + cursor.getString(0));
        copy.setColorFilter(Color.RED);
        copy.setOnClickListener(this);
        line.addView(copy);

        ImageButton share = new ImageButton(context, null, android.R.attr.borderlessButtonStyle);
        share.setImageResource(R.drawable.ic_action_email);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            share.setX(-10);
        share.setTag("3;" + cursor.getString(0));
        share.setColorFilter(Color.RED);
        share.setOnClickListener(this);
        line.addView(share);

        card.addView(line);

        //Divider between the button row and the clause text
        View line1 = new View(context);
        line1.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        line1.setBackgroundColor(Color.LTGRAY);
        line1.setPadding(5, 10, 5, 5);
        card.addView(line1);

        card.addView(webView);

        // The card's tag is the clause id.
        card.setTag(cursor.getString(0));
        card.setPadding(10, 10, 10, 20);
        cursor.close();
        return card;
    }

    // Tag format is "<action>;<clause id>": 1 = speak, 2 = copy, 3 = share
    public void onClick(View v) {
        // The article is looked up from the clause id taken from the tag.
        String article = db.fetchSingle("select article from clauses where id=" + v.getTag().toString().split(";")[1]);
        String text = "Article " + article;
        // Follows the same rule as the heading: a clause number is added only when the article has
        // more than one clause. For example, clause 2 of a three-clause article 5 gives "Article
        // 5, Clause 2: …".
        if (Integer.parseInt(db.fetchSingle("select count(*) clause from clauses where article=" + article)) > 1)
            text += ", Clause " + db.fetchSingle("select clause from clauses where id=" + v.getTag().toString().split(";")[1]);
        text += ": " + db.fetchSingle("select content from clauses where id=" + v.getTag().toString().split(";")[1]).replace("\n", "");
        // fromHtml strips the markup, so the speech, clipboard and share text is plain.
        text = Html.fromHtml(text).toString();

        if (v.getTag().toString().split(";")[0].equals("1")) {
            // The speak button toggles: a tap while speaking stops the speech instead of starting
            // the new text.
            if (General.Talkative.isTalking())
                General.Talkative.stopTalking();
            else
                General.Talkative.startTalking(text);
        } else if (v.getTag().toString().split(";")[0].equals("2")) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
            Toast.makeText(this.context, "Copied to clipbaord", Toast.LENGTH_LONG).show();
        } else if (v.getTag().toString().split(";")[0].equals("3")) {
            // If starting the chooser throws, the user sees a failure toast and the screen stays
            // open.
            try {
                Intent sharing = new Intent(Intent.ACTION_SEND);
                sharing.setType("plain/text");
                sharing.putExtra(Intent.EXTRA_TEXT, text);
                context.startActivity(Intent.createChooser(sharing, "Send article"));
            } catch (Throwable e) {
                Toast.makeText(this.context, "Request failed", Toast.LENGTH_LONG).show();
            }
        } else if (v.getTag().toString().split(";")[0].equals("4")) {
        }
    }

    /**
     * Close errors are swallowed, so CDetails can call this before replacing the adapter and again
     * on destroy.
     */
    public void destroy() {
        try {
            db.closeDatabase();
        } catch (Throwable e) {
        }
    }
}
