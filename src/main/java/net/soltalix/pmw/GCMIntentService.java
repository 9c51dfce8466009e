/*
 * Handles Firebase Cloud Messaging callbacks for the app. When a token is issued, the current
 * instance token is fetched and compared with the one kept under ref in the pmw preferences. A new
 * token is saved and posted to the server through the shared Volley queue, and the saved copy is
 * removed again if the post fails. Each incoming message becomes an intent whose numeric code
 * extra selects one of four notifications, each opening a different screen or a web URL. All four
 * are posted on one high-importance channel, after the noti flag in the data preferences is
 * checked.
 */
package net.soltalix.pmw;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class GCMIntentService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // The token handed in here is not used; the current token is read from FirebaseInstanceId instead.
        super.onNewToken(token);

        // Any exception from the lookup is dropped, so the token is then not sent until this
        // method runs again.
        try {
            // getInstanceId() is asynchronous; the listener runs once the current token is
            // available, and only when the lookup succeeds.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    final String regId = instanceIdResult.getToken();
                    SharedPreferences sharedPreferences = getSharedPreferences("pmw", MODE_PRIVATE);
                    // A token equal to the stored one was already delivered, so nothing is saved
                    // or sent again.
                    if (sharedPreferences.getString("ref", "")
                            .equals(regId)) return;

                    // The token is stored before the POST is queued. If the upload then fails, it
                    // is forgotten again, so a later call sends it again.
                    sharedPreferences
                            .edit()
                            .putString("ref", regId)
                            .commit();

                    // A failed request clears the stored token. Any response body is ignored.
                    StringRequest stringRequest = new StringRequest(Request.Method.POST
                            , General.getServerPath(GCMIntentService.this) + "pmwapi/infoloader.php",
                            new Response.Listener<String>() {
                                // Only the error path matters; a success leaves the stored token
                                // in place, so the next call returns early at the comparison
                                // above.
                                @Override
                                public void onResponse(String response) {}
                            }, error -> sharedPreferences.edit().remove("ref").commit()) {
                        // Volley form-encodes these pairs as the POST body when the request is
                        // dispatched; regId is final, so every request carries the token this
                        // listener received.
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap();
                            params.put("apikey", getString(R.string.api_key));
                            params.put("action", "90");
                            params.put("ref", regId);
                            return params;
                        }
                    };

                    // The shared queue sends the request off the calling thread, and Volley
                    // delivers the listeners above on the main thread.
                    General.getQueue(GCMIntentService.this).add(stringRequest);

                }
            });
        }catch (Throwable th){}
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // The message's data keys become extras of this intent; every getStringExtra below returns
        // null for a key the message lacks.
        Intent payload = message.toIntent();
        NotificationManager mNotifyManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Context context =getApplicationContext();

        // Notification channels exist only from API 26, and there a channel must be registered
        // before notify or the notification is not shown. Creating a channel whose id already
        // exists does not reset the importance the user chose.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Checking if the channel exist.
            NotificationChannel mChannel = mNotifyManager.getNotificationChannel("2548454445");
            mChannel = new NotificationChannel(
                    "2548454445",
                    "PMW Channel",
                    NotificationManager.IMPORTANCE_HIGH
            );
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotifyManager.createNotificationChannel(mChannel);
        }


        Intent toSend;
        Notification notification;
        // A missing or non-numeric code makes parseInt throw, and no notification is posted for
        // that message.
        int code=Integer.parseInt(payload.getStringExtra("code"));
        boolean largeScreen=true;

        //checking if the screen is large
        largeScreen=General.isScreenLarge(context);



        //checking if notification setting allow a notification
        boolean can=context.getSharedPreferences("data",Context.MODE_PRIVATE).getBoolean("noti", true);
        if(!can && (code!=2005 || code!=2003)) return;
        // Codes other than the four cases leave the switch without a notification. Each case uses
        // the code as notification id, so a later message with the same code replaces the earlier
        // one; two 2004 messages leave a single news notification.
        switch (code){
            case 2002:
                // The payload's titbit value is passed on under tit, together with path and type,
                // and noti carries the code into the opened activity.
                toSend=new Intent(context, PDFMaster.class);
                toSend.putExtra("tit",payload.getStringExtra("titbit"));
                toSend.putExtra("path",payload.getStringExtra("path"));
                toSend.putExtra("type",payload.getStringExtra("type"));
                toSend.putExtra("noti",2002);
                try {
                    // Any exception while building or posting, such as the logo drawable not being
                    // a BitmapDrawable, is swallowed and no notification appears; each case below
                    // does the same.
                    notification=new NotificationCompat.Builder(context, "2548454445")
                            .setAutoCancel(true)
                            .setUsesChronometer(true)
                            .setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS)
                            .setLargeIcon(((BitmapDrawable)context.getResources().getDrawable( R.drawable.logo)).getBitmap())
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(payload.getStringExtra("msg")))
                            .setContentText(payload.getStringExtra("msg"))
                            .setContentTitle(payload.getStringExtra("title"))
                            .setSmallIcon(R.drawable.logo)
                            .setContentIntent(PendingIntent.getActivity(context, 0, toSend, PendingIntent.FLAG_UPDATE_CURRENT))
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setCategory("msg")
                            .build();
                    mNotifyManager.notify(code, notification);
                }catch (Exception e){
                }

                break;
            case 2010:
                // MainActivity gets only the code; here the titbit value is shown as sub-text
                // instead of being passed on.
                toSend=new Intent(context, MainActivity.class);
                toSend.putExtra("noti",2010);

                try {
                    notification=new NotificationCompat.Builder(context, "2548454445")
                            .setAutoCancel(true)
                            .setUsesChronometer(true)
                            .setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS)
                            .setLargeIcon(((BitmapDrawable)context.getResources().getDrawable( R.drawable.logo)).getBitmap())
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(payload.getStringExtra("msg")))
                            .setContentText(payload.getStringExtra("msg"))
                            .setContentTitle(payload.getStringExtra("title"))
                            .setSmallIcon(R.drawable.logo)
                            .setContentIntent(PendingIntent.getActivity(context, 0, toSend, PendingIntent.FLAG_UPDATE_CURRENT))
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setCategory("msg")
                            .setSubText(payload.getStringExtra("titbit"))
                            .build();
                    mNotifyManager.notify(code, notification);
                }catch (Exception e){}
                break;
            case 2004://news
                // The detail screen is chosen by General.isScreenLarge, News on large screens and
                // NewsSmall otherwise.
                if(largeScreen)toSend=new Intent(context, News.class);
                else toSend=new Intent(context, NewsSmall.class);
                toSend.putExtra("noti",2004);
                toSend.putExtra("id",payload.getStringExtra("id"));
                // Action and data both carry the id, so intents for different news items are not
                // equal under Intent.filterEquals and each gets its own PendingIntent instead of
                // updating the extras of an earlier one.
                toSend.setAction(payload.getStringExtra("id"));
                // News chooses its item from the data's CO parameter.
                toSend.setData(Uri.parse("pmw://news?CO="+payload.getStringExtra("id")));

                try {
                    notification=new NotificationCompat.Builder(context, "2548454445")
                            .setAutoCancel(true)
                            .setUsesChronometer(true)
                            .setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS)
                            .setLargeIcon(((BitmapDrawable)context.getResources().getDrawable( R.drawable.logo)).getBitmap())
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(payload.getStringExtra("msg")))
                            .setContentText(payload.getStringExtra("msg"))
                            .setContentTitle(payload.getStringExtra("title"))
                            .setSmallIcon(R.drawable.logo)
                            .setContentIntent(PendingIntent.getActivity(context, 0, toSend, PendingIntent.FLAG_UPDATE_CURRENT))
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setCategory("msg")
                            .setSubText(payload.getStringExtra("titbit"))
                            .build();
                    mNotifyManager.notify(code, notification);
                }catch (Exception e){}
                break;
            case 2041:
                //Facebook Live
                toSend=new Intent(Intent.ACTION_VIEW);
                // This intent names no class; the system resolves ACTION_VIEW on the URL set
                // below, so these extras reach only a handler that reads them.
                toSend.putExtra("noti",2041);
                toSend.putExtra("msg",payload.getStringExtra("title"));
                toSend.setData(Uri.parse("https://m.facebook.com/Parliament.of.Ghana/videos/"+payload.getStringExtra("live")));
                // The live value is stored under live in the data preferences before the
                // notification is built, so it is kept even if building the notification fails.
                getSharedPreferences("data",MODE_PRIVATE).edit().putString("live",payload.getStringExtra("live")).commit();
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, 0,
                        toSend, PendingIntent.FLAG_UPDATE_CURRENT);

                try {
                    notification=new NotificationCompat.Builder(context, "2548454445")
                            .setAutoCancel(true)
                            .setUsesChronometer(true)
                            .setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS)
                            .setLargeIcon(((BitmapDrawable)context.getResources().getDrawable( R.drawable.logo)).getBitmap())
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(payload.getStringExtra("msg")))
                            .setContentText(payload.getStringExtra("msg"))
                            .setContentTitle(payload.getStringExtra("title"))
                            .setSmallIcon(R.drawable.logo)
                            .setContentIntent(pendingIntent)
                            .setCategory("msg")
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setSubText(payload.getStringExtra("titbit"))
                            .build();
                    mNotifyManager.notify(code, notification);
                }catch (Exception ignored){}
                break;
        }
    }
}
