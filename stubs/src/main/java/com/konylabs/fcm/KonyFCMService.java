// Stand-in for Kony's FCM service (the host program is not here): it hands each message to
// showPushMessageNotification and builds the intents that open the Kony app.
package com.konylabs.fcm;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.messaging.RemoteMessage;
import com.konylabs.android.KonyMain;

import java.util.HashMap;
import java.util.Map;

public class KonyFCMService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
        showPushMessageNotification(getApplicationContext(), new HashMap<>(remoteMessage.getData()));
    }

    public void showPushMessageNotification(Context context, Map<String, String> data) {
    }

    public void onNewToken(String token) {
    }

    protected PendingIntent createNotificationPendingIntent(Context context, Map<String, String> data, int requestCode) {
        return createNotificationPendingIntentForAction(context, data, null, requestCode);
    }

    protected PendingIntent createNotificationPendingIntentForAction(Context context, Map<String, String> data, String actionId, int requestCode) {
        Intent intent = new Intent().setClassName(context.getPackageName(), KonyMain.getMainActivityClassName());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        if (actionId != null) {
            intent.putExtra("actionId", actionId);
        }
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
