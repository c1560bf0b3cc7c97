// Stand-in for Firebase Cloud Messaging's message: the sender ("from") and the data pairs.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        // In this stub, every key but "from" becomes a data pair, with its value turned to text.
        // Firebase's class keeps only text values and also drops its reserved keys, such as those
        // starting with "google." or "gcm.".
        for (String key : extras.keySet()) {
            if (!key.equals("from")) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
