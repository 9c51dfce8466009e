/*
 * Shows one clause of an article as plain text, read from the clauses table of xls1.db. The
 * article and clause come from int extras, each defaulting to 0. The activity opens its own
 * database and closes it before onCreate returns.
 */
package net.soltalix.pmw;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

public class Reference  extends AppCompatActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reference);
        DB db=new DB();
        db.openDatabase(getExternalFilesDir(null)+"/xls1.db",this);
        setTitle("Article "+String.valueOf(getIntent().getIntExtra("article",0))+", Clause "+String.valueOf(getIntent().getIntExtra("clause",0)));
        String content=db.fetchSingle("select content from clauses where article="+String.valueOf(getIntent().getIntExtra("article",0))+" and clause="+String.valueOf(getIntent().getIntExtra("clause",0)))+"<br/>";
        ((TextView)findViewById(R.id.text)).setText(Html.fromHtml(content).toString());
         db.closeDatabase();
    }
}
