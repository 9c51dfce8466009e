// Stand-in for the push-messaging library's instance id: makes this install's token once (a random
// UUID), keeps it in SharedPreferences and hands it out through a Task. The messaging service
// stand-in gives it the application context when it is created.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static Context appContext;
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static FirebaseInstanceId getInstance() {
        if (appContext == null) throw new IllegalStateException("instance id not initialised");
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = appContext.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return new Task<>(new InstanceIdResult(token));
    }
}
