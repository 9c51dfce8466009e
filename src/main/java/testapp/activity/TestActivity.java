/*
 * Parses each string of R.array.urllist into a Uri, keeping array order, and gives the list to
 * TestListAdapter as the ListView's adapter, so the rows are fixed by that resource.
 */
package testapp.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher of the image-list demo: one row per URL of R.array.urllist.
 */
public class TestActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		List<Uri> uris = new ArrayList<Uri>();
		for (String url : getResources().getStringArray(R.array.urllist)) {
			uris.add(Uri.parse(url));
		}
		((ListView) findViewById(R.id.listView)).setAdapter(new TestListAdapter(this, uris));
	}
}
