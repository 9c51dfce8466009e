/*
 * Shows a search box over a SearchList, reruns the search on every edit, and returns the tapped
 * row to the calling activity. The tapped row comes back as "type" and "id" extras with result
 * code 10, and the activity then finishes.
 */
package net.soltalix.pmw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

public class Search extends AppCompatActivity {
    EditText search;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.search);
            setTitle("Search");
        }catch(Exception ex){}

        final ListView list=findViewById(R.id.list);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                // The tag has the form "type;id", built by SearchList.getView, so part 0 is the
                // type and part 1 is the id.
                intent.putExtra("type",view.getTag().toString().split(";")[0]);
                intent.putExtra("id", view.getTag().toString().split(";")[1]);
                // Uses result code 10, unlike the 20 that Search_Constitution sets, so a caller
                // can tell the two searches apart.
                setResult(10,intent);
                finish();
            }
        });

        // Starts with an empty query, which leaves the list empty. The "ui" extra defaults to 0,
        // which gives 150-character snippets; any other value gives 300.
        list.setAdapter(new SearchList(this, "", getIntent().getIntExtra("ui", 0)));
        search=findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after each edit with the full current text, then notifies the adapter so the
            // list redraws with the new rows.
            @Override
            public void afterTextChanged(Editable s) {
                ((SearchList)list.getAdapter()).update(search.getText().toString());
                ((SearchList)list.getAdapter()).notifyDataSetChanged();
                list.invalidate();
            }
        });
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        ((SearchList)((ListView)findViewById(R.id.list)).getAdapter()).destroy();
    }
}
