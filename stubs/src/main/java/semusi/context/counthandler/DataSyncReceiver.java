// Stand-in for the FenraNex SDK (outside code that cannot be had here): a small working replacement.
// The FenraNex server is not here: the exchange moves the queued events to sent_events.
package semusi.context.counthandler;

import android.content.Context;

import org.json.JSONArray;

import semusi.activitysdk.ContextSdk;

public class DataSyncReceiver {
    public static void doCombineGetRequest(Context context) {
        JSONArray events = ContextSdk.array(context, "events");
        JSONArray sent = ContextSdk.array(context, "sent_events");
        for (int i = 0; i < events.length(); i++) {
            sent.put(events.opt(i));
        }
        ContextSdk.prefs(context).edit().putString("sent_events", sent.toString()).remove("events").apply();
    }
}
