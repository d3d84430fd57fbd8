/*
 * Receives Firebase Cloud Messaging pushes for a Kony app. It draws the notification itself
 * through ContextSdk only when the push is recognised as a FenraNex notification and the app's own
 * process is in the foreground; every other message goes to the Kony service superclass. For a
 * handled push, handlePush builds the tap intent, one intent per action button and a dismiss
 * broadcast, then hands them to ContextSdk with the message JSON. Request codes for those intents
 * come from a counter in the "AppICEFCMWrapper" shared preferences, which is read by
 * generatePushMessageNotificationId and stored back with saveIntPreferences after each use, so
 * consecutive intents get different codes. New tokens are forwarded to ContextSdk.
 */
package com.fenranex.libkonywrapper;

import android.app.ActivityManager;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import semusi.activitysdk.ContextSdk;
import semusi.context.utility.Utility;

public class FirebaseCustomListener extends KonyFCMService {

    /**
     * Shared by every call. handlePush replaces it with Utility.next() before use, and that value
     * goes both to ContextSdk as the notification id and into each action's message JSON as
     * "notificationId".
     */
    private static int sdkNotificationId = 10342;
    /**
     * Upper bound of the request-code counter; being public and non-final, a change takes effect
     * on the next id generated.
     */
    public static int maxCount = 100;

    /**
     * Advances the counter once for the tap intent, once per action and once more for the dismiss
     * intent, saving each value straight away. Example: with 7 saved and two actions, the tap
     * intent gets 8, the actions get 9 and 10, and the dismiss intent gets 11.
     */
    public void handlePush(Map<String, String> data, Context context) {
        sdkNotificationId = Utility.next();
        int notificationId = generatePushMessageNotificationId(context);
        saveIntPreferences("pushMsgNotificationId", notificationId, context);
        // The source marker is written into the map before the tap intent is built from it; each
        // action message gets the same marker in its JSON.
        data.put("source", "appicepushwrapper");
        PendingIntent contentIntent = createNotificationPendingIntent(context, data, notificationId);
        String msg = data.get("message");
        ArrayList<PendingIntent> pendingIntents =  createNotificationPendingIntentsFromMap(this, data, sdkNotificationId);
        // When the message carries an external URL, ContextSdk gets no tap or dismiss intent and
        // deletePendingIntent is never called, so only the tap intent and the actions consume
        // counter values.
        if(ContextSdk.isPayloadHaveExternalUrl(msg)){
            ContextSdk.handleFenraNexPush(msg, null, null,context, pendingIntents, sdkNotificationId);
        }else{
            ContextSdk.handleFenraNexPush(msg, contentIntent, deletePendingIntent(context),context, pendingIntents, sdkNotificationId);
        }

    }
    
    
    /**
     * A process counts only if its name equals the package name and its importance is
     * IMPORTANCE_FOREGROUND, so a process whose name has an extra ":suffix" never matches. A null
     * process list gives false.
     */
    public boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        if (appProcesses == null) {
            return false;
        }

        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        boolean isFenraNexPush = ContextSdk.isFenraNexNotification(remoteMessage);
        // Only FenraNex pushes that arrive while this app's process is in the foreground are handled
        // here. All other messages go to the Kony service.
        if(isAppInForeground(getApplicationContext()) && isFenraNexPush) {
            // The RemoteMessage's own data map is passed on, and handlePush writes the "source"
            // key into it.
            Map<String, String> data = remoteMessage.getData();
            handlePush(data, getApplicationContext());
        } else{
            super.onMessageReceived(remoteMessage);
        }
    }

    /**
     * Same as handlePush, except that any Throwable, including one from ContextSdk, is logged and
     * swallowed, so the caller never sees a failure.
     */
    public void showPushMessageNotification(Context context, Map<String, String> data) {
        try {
        	handlePush(data, context);
		} catch (Throwable e) {
			Utility.loginfo("exception in showPushMessageNotification : " + e);
		}
    }
 
    /**
     * Returns one entry per element of the "actions" array in the "message" JSON, in array order,
     * so index i matches the selectedIndex i written into that action's message. The list is empty
     * when the key or the actions are missing; if parsing or building fails, it holds only the
     * entries made before the failure.
     */
    public ArrayList<PendingIntent> createNotificationPendingIntentsFromMap(Context context, Map<String, String> data, int sdkNotificationId) {
        ArrayList<PendingIntent> pendingIntents = new ArrayList<>();
        try {

            // Check if the "message" key exists in the map
            String messageData = data.get("message");
            if (messageData != null) {
                // Parse the messageData string to a JSONObject
                JSONObject baseMessageObject = new JSONObject(messageData);

                // Check if the "actions" key exists and contains actions
                if (baseMessageObject.has("actions") && baseMessageObject.getJSONArray("actions").length() > 0) {
                    JSONArray actionsArray = baseMessageObject.getJSONArray("actions");
                    int size = actionsArray.length();

                    // Iterate over each action
                    for (int i = 0; i < size; i++) {
                        JSONObject actionObject = actionsArray.getJSONObject(i);

                        // optString gives an empty string for a missing "act", which matches none
                        // of the action types checked below.
                        String actValue = actionObject.optString("act");

                        // Saved at once, so each action gets its own request code.
                        int actionUniqueId = generatePushMessageNotificationId(context);
                        saveIntPreferences("pushMsgNotificationId", actionUniqueId, context);

                        // Create a new message data for the action
                        JSONObject actionMessageObject = new JSONObject(baseMessageObject.toString());
                        actionMessageObject.put("selectedIndex", i);  // Add selectedIndex
                        actionMessageObject.put("notificationId", sdkNotificationId);  // Add notificationId
                        actionMessageObject.put("source", "appicepushwrapper");  // Add source

                        // The action intent carries only this one key: the full message with this
                        // action's additions.
                        Map<String, String> actionMap = new HashMap<>();
                        actionMap.put("message", actionMessageObject.toString());  // Store the updated message

                        PendingIntent pendingIntent = null;


                        if (actValue.equalsIgnoreCase("dl") || actValue.equalsIgnoreCase("rml") || actValue.equalsIgnoreCase("cus")) {
                            // Create a PendingIntent for the current action
                            pendingIntent = createNotificationPendingIntentForAction(context, actionMap, actValue, actionUniqueId);

                        } else if (actValue.equalsIgnoreCase("rly")) {
                            // Handle "rly" actions with remote input
                            pendingIntent = createNotificationPendingIntentForActionWithRemoteInput(context, actionMap, actValue, actionUniqueId);
                        } else{
                            // The list still receives null for this action, which keeps every
                            // later action at its own index; this action has also consumed a
                            // counter value above.
                            Log.d("FenraNex PushWrapper", actValue + " Will be handled by SDK");
                        }

                        // Add the generated PendingIntent to the list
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
	 * Ids range from 1 to maxCount. An unsaved counter reads as 0, so the first id is 1.
	 */
	private final int generatePushMessageNotificationId(Context context){
        // Next id after the saved one, wrapping back to 1 past maxCount
        int savedNotId = loadIntSavedPreferences("pushMsgNotificationId", context);
        // Example: a saved 100 gives 101, which is above maxCount, so the id goes back to 1. Zero
        // is never returned.
        int nextNotificationId = savedNotId + 1;
        if(nextNotificationId > maxCount){
            nextNotificationId = 1;
        }
        return nextNotificationId;
    }

    /**
     * Looks up the string resource "notify_push_msg_notifications_count" in the app package and
     * parses it, capping the result at 50. The result stays 1 when getIdentifier returns 0 or the
     * text is not a number; "80" gives 50 and "12" gives 12.
     */
    private final int getMaxNotificationsCount(Context context){
        int maxNoti = 1;
        String pkgName = context.getPackageName();
        String resourceName = "notify_push_msg_notifications_count";
        int resId = context.getResources().getIdentifier(resourceName, "string", pkgName);
        if (resId != 0) {
            String stringValue = context.getString(resId);
            try {

                maxNoti = Integer.parseInt(stringValue);

                if(maxNoti > 50){
                    maxNoti = 50;
                }

            }catch (Exception e){

            }
        }
        return maxNoti;
    }

    /**
     * Builds a broadcast to campaignCampsReceiver with the boolean extra "d" set to true, and
     * consumes one counter value as its request code.
     */
    private PendingIntent deletePendingIntent(Context mContext) {

        Intent clickIntent = new Intent(mContext, campaignCampsReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("d",true);
        clickIntent.putExtras(bundle);

        int pushMsgNotificationId = generatePushMessageNotificationId(mContext);
        saveIntPreferences("pushMsgNotificationId", pushMsgNotificationId, mContext);
        PendingIntent pendingIntent = null;
        Utility.loginfo("deletePendingIntent " + pushMsgNotificationId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(mContext, pushMsgNotificationId,
                    clickIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(mContext, pushMsgNotificationId,
                    clickIntent, PendingIntent.FLAG_IMMUTABLE);
        }

        return pendingIntent;

    }

    @Override
    public void onNewToken(String deviceToken) {
        super.onNewToken(deviceToken);
        // The Kony service receives the token first; ContextSdk then gets it with KonyMain's
        // application context rather than this service's context.
        ContextSdk.updateToken(deviceToken, KonyMain.getAppContext().getApplicationContext());
    }

    /**
     * commit writes synchronously, so the next generatePushMessageNotificationId call in the same
     * push reads the value just stored. Failures are dropped silently.
     */
    public static void saveIntPreferences(String key, int value, Context ctx) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(
                    "AppICEFCMWrapper",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt(key, value);
            edit.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 when the key was never saved or reading fails, and the counter turns 0 into a
     * first id of 1.
     */
    public static int loadIntSavedPreferences(String key, Context ctx) {
        int savedValue = 0;
        try {
            SharedPreferences sp = ctx.getSharedPreferences(
                    "AppICEFCMWrapper",
                    Context.MODE_PRIVATE);
            savedValue = sp.getInt(key, 0);
        } catch (Exception e) {

        }
        return savedValue;
    }


    /**
     * Builds the activity intent for a reply action. The message map travels as two parallel
     * string arrays in a bundle under "push-notification-msg", and the intent targets the Kony
     * main activity class with the action id and request code as extras. Returns null if any step
     * throws.
     */
    protected final PendingIntent createNotificationPendingIntentForActionWithRemoteInput(Context context, Map<String,String> msgMap, String actionIdentifier, int requestCode){
        PendingIntent notificationPendingIntent = null;
        try {

            ArrayList<String[]> keyValueArrays = convertMapToKeyValueArrays(msgMap);
            String[]keys = keyValueArrays.get(0);
            String [] values = keyValueArrays.get(1);

            Bundle data = new Bundle();
            data.putStringArray("push-msg-keys",keys);
            data.putStringArray("push-msg-values",values);

            Intent intent = new Intent();
            intent.putExtra("push-notification-msg", data);

            String packageName = context.getPackageName();
            intent.setClassName(packageName, KonyMain.getMainActivityClassName());
            intent.putExtra("actionId", actionIdentifier);

            // The request code is the action's own requestCode, so each reply keeps its own intent.
            intent.putExtra("requestCode", requestCode);
            intent.setPackage(packageName);

            int activityFlags = getPendingIntentFlags();

            notificationPendingIntent = PendingIntent.getActivity(context, requestCode, intent,
                    activityFlags);

        } catch (Throwable e) {
        }

        return  notificationPendingIntent;
    }

    /**
     * From Android 12 (S) the intent is also marked mutable, which the system needs in order to
     * fill in a typed reply. FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent
     * that has the same request code.
     */
    private static int getPendingIntentFlags() {
        int activityFlags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activityFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

        } else {
            activityFlags = PendingIntent.FLAG_UPDATE_CURRENT;

        }
        return activityFlags;
    }

    /**
     * For one unmodified map, the keySet and values views iterate in the same order, so keys[i]
     * pairs with values[i]. On failure two empty arrays come back, so callers can still read
     * entries 0 and 1.
     */
    private ArrayList<String[]> convertMapToKeyValueArrays(Map<String, String> map) {
        try {
            // Convert the map keys and values into arrays
            String[] keys = map.keySet().toArray(new String[0]);
            String[] values = map.values().toArray(new String[0]);

            ArrayList<String[]> keyValueArrays = new ArrayList<String[]>();
            keyValueArrays.add(keys);
            keyValueArrays.add(values);

            return keyValueArrays;
        } catch (Throwable e) {
            ArrayList<String[]> emptyKeyValueArrays = new ArrayList<String[]>();
            emptyKeyValueArrays.add(new String[0]);
            emptyKeyValueArrays.add(new String[0]);

            return emptyKeyValueArrays;
        }
    }

    /**
     * The cast keeps only the low 32 bits of the millisecond clock, so the result can be negative
     * and repeats about every 49.7 days.
     */
    private int generateUniqueId() {
        int uniqueId = 0;
        try {
            uniqueId = (int) System.currentTimeMillis();
        } catch (Throwable e) {
        }

        return uniqueId;
    }

}// end class
