// Stand-in for the push-messaging library's RemoteMessage: a data message built from a key/value
// map; toIntent() carries the data as string extras.
package com.google.firebase.messaging;

import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }

    public Intent toIntent() {
        Intent intent = new Intent(FirebaseMessagingService.MESSAGING_EVENT);
        for (Map.Entry<String, String> e : data.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        return intent;
    }
}
