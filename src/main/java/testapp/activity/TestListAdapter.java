/*
 * Lists URIs as rows, each showing the URI text and an image requested from the application-wide
 * HttpImageManager, reusing row views through a ViewHolder kept in the view's tag.
 */
package testapp.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import httpimage.HttpImageManager;

import java.util.List;

public class TestListAdapter extends ArrayAdapter<Uri> {
	
	private LayoutInflater mInflater;

	private HttpImageManager mHttpImageManager;

	public TestListAdapter(Activity activity, List<Uri> uris) {
		super(activity, 0, uris);
		mInflater = activity.getLayoutInflater();
		// The cast requires the activity's application to be TestApplication.
		mHttpImageManager = ((TestApplication) activity.getApplication()).getHttpImageManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a tag is inflated fresh, because the holder cast below depends
		// on that tag.
		if ((convertView == null) || (convertView.getTag() == null)) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.listitem, null);
			holder.url = convertView.findViewById(R.id.url);
			holder.image = convertView.findViewById(R.id.image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Uri uri = getItem(position);

		ImageView image = holder.image;
		// placeholder shown until the image is available
		image.setImageResource(R.drawable.default_image);
		if (uri != null) {
			// A non-null result is shown at once; on null the placeholder set above stays in
			// place.
			Bitmap bitmap = mHttpImageManager.loadImage(new HttpImageManager.LoadRequest(uri, image));
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			}
		}

		// A null item shows an empty label rather than the text "null".
		holder.url.setText(uri != null ? uri.toString() : "");

		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		TextView url;
		ImageView image;
	}
}
