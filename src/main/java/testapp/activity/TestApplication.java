/*
 * Builds one image manager when the application process starts, pairing a default memory cache
 * with file storage under a fixed directory, and hands it out through getHttpImageManager.
 */
package testapp.activity;

import android.app.Application;

import httpimage.FileSystemPersistence;
import httpimage.HttpImageManager;

public class TestApplication extends Application {

	public static final String BASEDIR = "/sdcard/httpimage";

	private HttpImageManager mHttpImageManager;

	@Override
	public void onCreate() {
		super.onCreate();
		
		mHttpImageManager = new HttpImageManager(HttpImageManager.createDefaultMemoryCache(),
				new FileSystemPersistence(BASEDIR));
	}

	public HttpImageManager getHttpImageManager() {
		return mHttpImageManager;
	}
}
