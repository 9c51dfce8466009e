/*
 * Search screen that rebuilds a CSearchList from the box text on every edit. When a row is tapped,
 * it returns that row's whole tag as the "id" extra with result code 20 and finishes.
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

public class Search_Constitution extends AppCompatActivity {
    EditText search;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        setTitle("Search");
        final ListView list=findViewById(R.id.list);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                // The whole tag is passed on unchanged, with no splitting as Search does.
                intent.putExtra("id", view.getTag().toString());
                setResult(20,intent);
                finish();
            }
        });

        // The list starts from an empty query before anything is typed.
        list.setAdapter(new CSearchList(this, ""));
        search=findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each edit passes the full current text to update, then notifies the adapter so the
            // list redraws.
            @Override
            public void afterTextChanged(Editable s) {
                ((CSearchList)list.getAdapter()).update(search.getText().toString());
                ((CSearchList)list.getAdapter()).notifyDataSetChanged();
                list.invalidate();
            }
        });
    }

    @Override
    protected void onDestroy(){
        // Calls the adapter's destroy after the activity's own teardown.
        super.onDestroy();
        ((CSearchList)((ListView)findViewById(R.id.list)).getAdapter()).destroy();
    }
}
