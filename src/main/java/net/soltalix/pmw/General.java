/*
 * Holds static helpers and state shared by the app's screens. Most getters compute a value on
 * first call and cache it in a static field: the files path, display density, two fonts, the
 * screen-size flag, the Volley queue and the main database, which is reopened when a health check
 * fails. Other helpers write and read the pmw preferences, make blocking HTTP calls that return
 * only the first response line, queue downloads through DownloadManager after a storage-permission
 * prompt, wrap text-to-speech, and tint system bars. Static fields such as selTerm carry selection
 * state between screens.
 */
package net.soltalix.pmw;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.shashank.sony.fancydialoglib.Animation;
import com.shashank.sony.fancydialoglib.FancyAlertDialog;
import com.shashank.sony.fancydialoglib.FancyAlertDialogListener;
import com.shashank.sony.fancydialoglib.Icon;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class General {

    private static String path;
    private static float scale;
    private static Typeface font;
    private static Typeface fontLight;

    private static DB mainDB;

    /**
     * 0 means not yet read, 1 means large screen, 2 means not large.
     */
    private static int large;

    private static RequestQueue queue;

    static ViewFlipper flipper;
    static Intent intent;
    static boolean finished;
    static boolean articleFinished;


    //other variables
    static String sel,selChild,selSchedule,selTerm;

    static String temp;


    public static String getServerPath(Context context){
        return context.getString(R.string.server_path);
    }

    public static String getPath(Context context){
        // Computed once from the first context passed in; later calls return the cached path.
        if(path==null)path=context.getFilesDir().getAbsolutePath()+"/PMW";
        return path;
    }





    /**
     * Copies the named asset into the app's external files directory under the same name,
     * replacing any file there, in 1 KB chunks. Any failure is swallowed and may leave a partial
     * file.
     */
    public static void copyAssetToAppDir(String fileName, Context context) {

        AssetManager assetManager = context.getAssets();
        try (InputStream in = assetManager.open(fileName);
            OutputStream out = new FileOutputStream(context.getExternalFilesDir(null) + "/"+fileName)) {
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1)out.write(buffer, 0, count);
            in.close();
            out.flush();
            out.close();

                    } catch (Exception e){}
    }

    /**
     * On API 23 and above, a missing storage permission shows a dialog and returns without
     * downloading; Continue only requests the permission with code 1, so the caller must call
     * again after it is granted.
     */
    public static void exportFile(String url,String title,String description, String name,Context context){
        int REQUEST_CODE = 01;

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            try {
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The casts need an Activity; if context is not one, the exception is caught,
                    // a toast is shown, and the download below is still attempted.
                    new FancyAlertDialog.Builder((Activity) context)
                            .setMessage("Parliamentary Watch needs your permission to download documents to your storage.")
                            .isCancellable(true)
                            .setNegativeBtnText("Cancel")
                            .setPositiveBtnText("Continue")
                            .OnNegativeClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {
                                }
                            })
                            .setBackgroundColor(Color.parseColor("#006400"))  //Don't pass R.color.colorvalue
                            .OnPositiveClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {
                                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                                }
                            })
                            .setTitle("Storage permission required")
                            .setIcon(R.drawable.r_logo, Icon.Visible)
                            .setAnimation(Animation.SIDE)
                            .build();
                    return;
                }
            } catch (Exception e) {
                Toast.makeText(context,"Not enough permission to continue",Toast.LENGTH_LONG).show();
            }
        }

        try{
            DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));

            request.setTitle(title);
            request.setDescription(description);
            request.setAllowedOverMetered(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file goes to the public Downloads directory under name, and the notification
            // stays visible while downloading and after completion.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            DownloadManager manager=(DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);

            manager.enqueue(request);


        }catch (Exception e){
            Toast.makeText(context,"Access refused",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Wraps one static TextToSpeech engine. initTalk must run first: isTalking and startTalking
     * call the engine directly and throw before it exists, while stopTalking and destroyTalk
     * swallow errors.
     */
    static class Talkative {

        private static TextToSpeech talk;

        public static void initTalk(Context context){
            talk = new TextToSpeech(context,new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {

                }
            });
        }

        public static boolean isTalking(){
            return talk.isSpeaking();
        }

        public static void destroyTalk(){
            try {
                talk.shutdown();
            }catch (Throwable ignored){}
        }

        public static void startTalking(String text){
            if(talk.isSpeaking())talk.stop();
            // QUEUE_FLUSH drops any utterance still queued; the text is spoken in lower case.
            talk.speak(text.toLowerCase(),TextToSpeech.QUEUE_FLUSH, null);

        }

        public static void stopTalking(){
            try {
                talk.stop();
            }catch (Throwable ignored){}
        }

    }



    public static void setSystemTheme(Window window){
        try {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the status and navigation bar
            // colours to take effect; below API 21 nothing changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#8b0000"));
                window.setNavigationBarColor(Color.parseColor("#006400"));

            }
        }catch (Exception e){}
    }
    public static boolean isScreenLarge(Context context){
        // The screenSize string resource is read once; only the value "1" counts as large.
        if(large<1)large = context.getString(R.string.screenSize).equals("1") ? 1 :2;
        return large == 1;
    }

    /** The one request queue of the process, so that no screen starts dispatcher threads of its own. */
    public static RequestQueue getQueue(Context context){
        // Built on the application context, so the cached queue does not hold on to an activity.
        if(queue==null)queue=Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }

    /**
     * Reopens the main database whenever the check fails: on the first call mainDB is null, the
     * query throws, and the database at getPath()/main is opened; a count of 0 in others or any
     * query error also closes the old handle and opens a new one.
     */
    public static DB getMainDB(Context context){
        try {
            if(Integer.parseInt(mainDB.fetchSingle("select count(item) from others"))==0)throw new Exception();
        }catch (Exception e){
            if(mainDB!=null)mainDB.closeDatabase();
            mainDB =new DB();
            mainDB.openDatabase(getPath(context)+"/main",context);
        }

        return mainDB;
    }


    public static Typeface getFont(Context context){
        if(font==null)font=Typeface.createFromAsset(context.getAssets(),"Roboto-Regular.ttf");
        return font;
    }

    public static Typeface getLightFont(Context context){
        if(fontLight==null)fontLight=Typeface.createFromAsset(context.getAssets(),"Roboto-Light.ttf");
        return fontLight;
    }

    public static float getScale(Context context){
        // Density is cached once; on an xhdpi screen it is 2.0, so 10 dp becomes 20 px.
        if(scale <=0)scale=context.getResources().getDisplayMetrics().density;
        return scale;
    }

    public static void saveOffline(Context context,String item, String value){
        try {
            // commit writes synchronously; this pmw file also holds the ref token saved by
            // GCMIntentService, so item names share one key space with it.
            context.getSharedPreferences("pmw",Context.MODE_PRIVATE).edit().putString(item,value).commit();
        }catch (Exception e){}
    }
    public static String getOffline(Context context,String item){
        // Returns null when the item was never saved.
        return context.getSharedPreferences("pmw",Context.MODE_PRIVATE).getString(item,null);
    }


    /**
     * Blocking GET; only spaces are escaped, so "a b" becomes "a%20b". Only the first line of the
     * body is returned, and any failure returns null. Android forbids network calls on the main
     * thread, so callers must run this elsewhere.
     */
    public static String getValueFromServer(String uri) {
        String response = null;

        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet getRequest = new HttpGet(uri.replaceAll(" ", "%20"));

            HttpResponse getResponse = client.execute(getRequest);
            BufferedReader reader = new BufferedReader(new InputStreamReader(getResponse.getEntity().getContent()));
            response = reader.readLine();
            reader.close();
            client.getConnectionManager().shutdown();

        } catch (Exception exception) {
            response = null;
        }
        return response;
    }

    /**
     * Same contract as getValueFromServer, with params sent as a form-encoded body.
     */
    public static String getValueFromServerByPost(String uri, List<NameValuePair> params) {
        String response = null;

        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(uri.replaceAll(" ", "%20"));
            // The params are sent form-url-encoded, with the same space escaping applied to the
            // URL only.
            postRequest.setEntity(new UrlEncodedFormEntity(params));

            HttpResponse postResponse = client.execute(postRequest);
            BufferedReader reader = new BufferedReader(new InputStreamReader(postResponse.getEntity().getContent()));
            response = reader.readLine();
            reader.close();
            client.getConnectionManager().shutdown();

        } catch (Exception exception) {
            response = null;
        }
        return response;
    }


    public static boolean isNetworkAvailable(Context context){
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A network that is still connecting counts as available; no active network gives
            // false.
            if(connectivityManager.getActiveNetworkInfo()!=null)return (connectivityManager.getActiveNetworkInfo().isConnected()||connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting());

        }catch (Exception e){}

        return false;
    }
}
