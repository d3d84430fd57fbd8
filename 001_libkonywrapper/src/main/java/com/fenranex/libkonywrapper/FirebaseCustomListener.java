/*
 * Receives FCM messages by handing them to the Kony FCM service, and builds the PendingIntents
 * that one push notification and its action buttons use before passing them to
 * ContextSdk.handleFenraNexPush. showPushMessageNotification drives the flow: it takes an SDK
 * notification id from Utility.next(), then draws request codes from a counter kept in the
 * "AppICEFCMWrapper" shared preferences for the tap intent, each action and the delete broadcast.
 * Each drawn code is saved before the next is drawn, so one message gets successive values that
 * wrap from maxCount back to 1. Whether the tap and delete intents are passed depends on whether
 * the message carries an external URL.
 */
package com.fenranex.libkonywrapper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.konylabs.android.KonyMain;
import com.konylabs.fcm.KonyFCMService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import semusi.activitysdk.ContextSdk;
import semusi.context.utility.Utility;

public class FirebaseCustomListener extends KonyFCMService {

    /**
     * Upper bound of the stored notification id counter; ids run 1..maxCount and wrap, so at
     * most this many ids are in use at once.
     */
    public static int maxCount = 100;

    /**
     * Static, so it is shared by every instance; it is overwritten at the start of each
     * showPushMessageNotification call and then stamped as "notificationId" into every action
     * payload of that message.
     */
    private static int sdkNotificationId = 10342;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // All handling is left to KonyFCMService; showPushMessageNotification is not invoked from
        // this method.
        super.onMessageReceived(remoteMessage);
    }

    public void showPushMessageNotification(Context context, Map<String, String> data) {
        try {
            // Must be set before createNotificationPendingIntentsFromMap runs below, because that
            // call reads this field and puts it into each action payload, so the SDK notification
            // and its actions share one id.
            sdkNotificationId=Utility.next();
            Utility.loginfo("print message : "+data);
            // Draws the tap intent's request code and saves it at once, so the action and delete
            // intents built next draw later values and do not replace this PendingIntent.
            int notificationId = generatePushMessageNotificationId(context);
            saveIntPreferences("pushMsgNotificationId", notificationId, context);
            // Writes into the caller's map, so the map must be mutable; an unmodifiable map makes
            // put throw, the catch below only logs, and no notification is shown.
            data.put("source", "appicepushwrapper");
            PendingIntent contentIntent = createNotificationPendingIntent(context, data, notificationId);
            String msg = data.get("message");
            // The list holds one entry per action in the message, with null for actions whose type
            // is left to the SDK.
            ArrayList<PendingIntent> pendingIntents = createNotificationPendingIntentsFromMap(this, data,sdkNotificationId);
            boolean payloadHaveExternalUrl = ContextSdk.isPayloadHaveExternalUrl(msg);
            // For a landing-page style payload, null is passed for both the tap and delete intents
            // and deletePendingIntent is never called, so the counter does not advance for a
            // delete intent.
            if (payloadHaveExternalUrl) {
                ContextSdk.handleFenraNexPush(msg, null, null, context, pendingIntents, sdkNotificationId);
            } else {
                ContextSdk.handleFenraNexPush(msg, contentIntent, deletePendingIntent(context), context, pendingIntents, sdkNotificationId);
            }
        } catch (Exception e) {
            // Any failure ends processing here with only a log line, so no notification is shown
            // for that message.
            Utility.loginfo("print if any exception : "+e);
        }


    }

    /**
     * Parses data["message"] as JSON and, for each entry of its "actions" array, builds a copy of
     * the whole message plus "selectedIndex", "notificationId" and "source", wrapped under
     * "message". Positions in the returned list match action indexes, e.g. actions [dl, share,
     * rly] give [intent, null, remote-input intent]. A missing message or no actions gives an
     * empty list; a parse error partway through returns the entries built so far.
     */
    public ArrayList<PendingIntent> createNotificationPendingIntentsFromMap(Context context, Map<String, String> data, int sdkNotificationId) {
        ArrayList<PendingIntent> pendingIntents = new ArrayList<>();

        try {
            String messageData = data.get("message");

            if (messageData != null) {
                JSONObject baseMessageObject = new JSONObject(messageData);

                if (baseMessageObject.has("actions") && baseMessageObject.getJSONArray("actions").length() > 0) {
                    JSONArray actionsArray = baseMessageObject.getJSONArray("actions");
                    int size = actionsArray.length();

                    for (int i = 0; i < size; i++) {
                        JSONObject actionObject = actionsArray.getJSONObject(i);

                        // optString returns "" when "act" is absent, which matches no type below
                        // and yields a null entry.
                        String actValue = actionObject.optString("act");

                        // The counter is advanced and saved, so every action in one message gets
                        // its own request code.
                        int actionUniqueId = generatePushMessageNotificationId(context);
                        saveIntPreferences("pushMsgNotificationId", actionUniqueId, context);

                        // Create a new JSONObject for each action
                        JSONObject actionMessageObject = new JSONObject(baseMessageObject.toString());
                        actionMessageObject.put("selectedIndex", i);
                        actionMessageObject.put("notificationId", sdkNotificationId);
                        actionMessageObject.put("source", "appicepushwrapper");

                        // Wrap the action message in a data map
                        Map<String, String> actionMap = new HashMap<>();
                        actionMap.put("message", actionMessageObject.toString());

                        PendingIntent pendingIntent = null;

                        // Deeplink, "rml" and "cus" actions go through the inherited
                        // createNotificationPendingIntentForAction; only "rly" needs the
                        // remote-input variant.
                        if (actValue.equalsIgnoreCase("dl") || actValue.equalsIgnoreCase("rml") || actValue.equalsIgnoreCase("cus")) {
                            pendingIntent = createNotificationPendingIntentForAction(context, actionMap, actValue, actionUniqueId);
                        } else if (actValue.equalsIgnoreCase("rly")) {
                            pendingIntent = createNotificationPendingIntentForActionWithRemoteInput(context, actionMap, actValue, actionUniqueId);
                        } else {
                            Log.d("FenraNex PushWrapper", actValue + " Will be handled by SDK");
                        }

                        // Null is added too, so an action's position in the list keeps matching
                        // its index in the "actions" array.
                        pendingIntents.add(pendingIntent);
                    }



                } else {
                    Log.d("FenraNex PushWrapper", "FenranexLog No actions found in the message data.");
                }
            } else {
                Log.d("FenraNex PushWrapper", "FenranexLog message key not found in the data map.");
            }
        } catch (Throwable e) {
            Log.d("FenraNex PushWrapper", "FenranexLog exception in createNotificationPendingIntentsFromMap : " + e);
        }

        return pendingIntents;
    }


    /**
     * Reads the stored counter and returns the next value without saving it; e.g. stored 100 with
     * maxCount 100 gives 1, and no stored value gives 1.
     */
    private final int generatePushMessageNotificationId(Context context) {
        int pushMsgNotificationId = loadIntSavedPreferences("pushMsgNotificationId",
                context);
        pushMsgNotificationId = pushMsgNotificationId + 1;
        if (pushMsgNotificationId > maxCount) {
            pushMsgNotificationId = 1;
        }
        return pushMsgNotificationId;
    }


    /**
     * Reads the string resource "notify_push_msg_notifications_count" and parses it: no such
     * resource or a non-numeric value gives 1, and values above 50 are capped, e.g. "80" gives 50
     * and "abc" gives 1.
     */
    private final int getMaxNotificationsCount(Context context) {
        int maxNoti = 1;
        String pkgName = context.getPackageName();
        int resId = context.getResources().getIdentifier("notify_push_msg_notifications_count",
                "string", pkgName);
        if (resId != 0) {
            String maxNotificationsStr = context.getString(resId);
            try {
                maxNoti = Integer.parseInt(maxNotificationsStr);
                if (maxNoti > 50) {
                    maxNoti = 50;
                }
            } catch (Exception e) {
                // do nothing
            }
        }

        return maxNoti;
    }

    /**
     * Builds a broadcast to campaignCampsReceiver carrying "d" = true; it draws and saves a
     * counter request code, so each message's delete intent gets its own request code.
     */
    private PendingIntent deletePendingIntent(Context mContext) {

        Intent clickIntent = new Intent(mContext, campaignCampsReceiver.class);

        Bundle bundle = new Bundle();

        bundle.putBoolean("d", true);

        clickIntent.putExtras(bundle);

        int notificationId = generatePushMessageNotificationId(mContext);

        saveIntPreferences("pushMsgNotificationId", notificationId, mContext);

        Utility.loginfo("deletePendingIntent " + notificationId);

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent =
                    PendingIntent.getBroadcast(
                            mContext,
                            notificationId,
                            clickIntent,
                            PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent =
                    PendingIntent.getBroadcast(
                            mContext, notificationId, clickIntent, PendingIntent.FLAG_IMMUTABLE);
        }

        return pendingIntent;

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    /**
     * commit writes synchronously, so the saved counter is in place before the next
     * generatePushMessageNotificationId call reads it; a failure is swallowed and the counter
     * simply does not advance.
     */
    public static void saveIntPreferences(String mKey,
                                          int mValue, Context mContext) {
        try {
            SharedPreferences sp;
            SharedPreferences.Editor editor;
            sp = mContext.getSharedPreferences("AppICEFCMWrapper", Context.MODE_PRIVATE);
            editor = sp.edit();
            editor.putInt(mKey, mValue);
            editor.commit();
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Returns 0 when the key is missing or reading fails, which makes the first generated id 1.
     */
    public static int loadIntSavedPreferences(String mKey, Context mContext) {
        int value = 0;
        try {
            SharedPreferences sp;
            sp = mContext.getSharedPreferences("AppICEFCMWrapper", Context.MODE_PRIVATE);
            value = sp.getInt(mKey, 0);
        } catch (Exception e) {
            // Do Nothing
        }
        return value;
    }



    /**
     * Builds an explicit intent to the Kony main activity in this package, carrying the message
     * map as parallel key and value arrays inside the "push-notification-msg" bundle plus
     * "actionId" and "requestCode". The same requestCode is used as the PendingIntent's request
     * code, and getPendingIntentFlags adds mutability on Android 12 and later. Any throwable
     * returns null, which the caller stores as a null list entry.
     */
    protected final PendingIntent createNotificationPendingIntentForActionWithRemoteInput(Context context, Map<String, String> dataMap, String actionId, int requestCode) {
        try {
        ArrayList<String[]> keyValueArrays = convertMapToKeyValueArrays(dataMap);

        // Index 0 holds the keys and index 1 the values; for the single-entry map built by the
        // caller these are ["message"] and the action's JSON.
        String[] keys = keyValueArrays.get(0);
        String[] values = keyValueArrays.get(1);

        // Create a Bundle to store the key-value arrays
        Bundle bundle = new Bundle();
        bundle.putStringArray("push-msg-keys", keys);
        bundle.putStringArray("push-msg-values", values);

        // Create an Intent and add the Bundle as an extra
        Intent intent = new Intent();
        intent.putExtra("push-notification-msg", bundle);

        // Set the class name and package name in the Intent
        String packageName = context.getPackageName();
        intent.setClassName(packageName, KonyMain.getMainActivityClassName());

        // Add additional data as extras
        intent.putExtra("actionId", actionId);

        // The action's own requestCode is the PendingIntent's unique ID, so each reply keeps its
        // own intent.
        intent.putExtra("requestCode", requestCode);

        // Set explicit package name in the Intent
        intent.setPackage(packageName);

        // Determine the pending intent flags based on the Android version
            int flags = getPendingIntentFlags();

        // Create and return the PendingIntent
        return PendingIntent.getActivity(context, requestCode, intent, flags);
        }catch (Throwable t){
            // do nothing
        }
        return null;
    }

    /**
     * From Android 12 a PendingIntent must declare mutability, so mutable is added there for the
     * system to fill in the typed reply; older versions get only update-current.
     */
    private static int getPendingIntentFlags() {
        int flag=0;

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
            flag= PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }else {
            flag=PendingIntent.FLAG_UPDATE_CURRENT;
        }
         return  flag;
    }

    /**
     * keySet and values of the same map iterate in the same order, so keys[i] pairs with
     * values[i]. If anything throws, such as a null map, two empty arrays are returned so callers'
     * get(0) and get(1) still succeed.
     */
    private ArrayList<String[]> convertMapToKeyValueArrays(Map<String, String> map) {
        try {
            // Extract keys and values from the map
            String[] keys = map.keySet().toArray(new String[0]);
            String[] values = map.values().toArray(new String[0]);

            // Add the key-value arrays to the result list
            ArrayList<String[]> keyValueArrays = new ArrayList<>();
            keyValueArrays.add(keys);
            keyValueArrays.add(values);

            return keyValueArrays;
        }catch (Throwable t){
            // do nothing
        }
        ArrayList<String[]> keyValueArrays = new ArrayList<>();
        keyValueArrays.add(new String[0]);
        keyValueArrays.add(new String[0]);
        return  keyValueArrays;
    }

    /**
     * Keeps only the low 32 bits of the current time in milliseconds, so the result can be
     * negative and repeats within the same millisecond.
     */
    private int generateUniqueId() {
        try {
            return (int) System.currentTimeMillis();
        }catch (Throwable t){
            // do nothing
        }
        return 0;
    }

}
