/*
 * Extends the Kony FCM service and leaves message and token handling to the parent. It adds
 * showPushMessageNotification, which builds the notification's PendingIntents and passes them,
 * with the raw "message" JSON, to ContextSdk.handleFenraNexPush. Those intents are a content
 * intent, a delete broadcast to campaignCampsReceiver, and one intent per entry in the message's
 * "actions" array. Request codes come from a counter stored under "pushMsgNotificationId" in the
 * "AppICEFCMWrapper" preferences. Each caller of generatePushMessageNotificationId saves the new
 * value right away, so intents built for the same message get different codes.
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
     * Upper bound of the stored request-code counter; once the counter passes it, it restarts at
     * 1.
     */
    private static int maxCount = 100;
    /**
     * Static, so it is shared by every instance. showPushMessageNotification overwrites it with
     * Utility.next() on each message, writes it into every action's JSON as "notificationId", and
     * passes it to the SDK.
     */
    private static int sdkNotificationId=10342;

    /**
     * Delegates entirely to KonyFCMService.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

    /**
     * The caller's map must be mutable, because "source" is put into it. Any exception on the way
     * is caught and logged, and no notification is handed to the SDK.
     */
    public void showPushMessageNotification(Context context, Map<String, String> messageData) {
        try {
            sdkNotificationId = Utility.next();
            Utility.loginfo("print message : " + messageData);
            // Counter order for one message: if 98 is stored and the message has two actions, the
            // content intent gets 99 and the actions get 100 and 1. The delete intent, when one is
            // built, gets 2.
            int notificationId = this.generatePushMessageNotificationId(context);
            this.saveIntPreferences("pushMsgNotificationId", notificationId, context);
            messageData.put("source", "appicepushwrapper");
            PendingIntent contentIntent = createNotificationPendingIntent(context, messageData, notificationId);

            String msg = messageData.get("message");
            // Actions are tagged with sdkNotificationId, not with the content intent's request
            // code, and each action takes its own counter value inside the method.
            ArrayList<PendingIntent> actionPendingIntentsList = createNotificationPendingIntentsFromMap(this, messageData,sdkNotificationId);

            // If ContextSdk reports an external URL, both the content and delete intents are left
            // out. deletePendingIntent is then never called, so the counter is not advanced for
            // it.
            boolean payloadHaveExternalUrl = ContextSdk.isPayloadHaveExternalUrl(msg);
            if (payloadHaveExternalUrl) {
                contentIntent = null;
                ContextSdk.handleFenraNexPush(msg, contentIntent, null, context, actionPendingIntentsList,sdkNotificationId);
            } else {
                ContextSdk.handleFenraNexPush(msg, contentIntent, this.deletePendingIntent(context), context, actionPendingIntentsList,sdkNotificationId);
            }

        }catch(Exception e){
            Utility.loginfo("print if any exception : "+e);
        }
    }

    /**
     * The result holds one slot per action, in array order, so slot i matches action i; act values
     * other than dl, cus or rly get null. The list is empty when "message" is missing, has no
     * actions or is not valid JSON. If an error occurs partway through, the actions processed so
     * far are returned.
     */
    public ArrayList<PendingIntent> createNotificationPendingIntentsFromMap(Context context, Map<String, String> dataMap,int sdkPushNotificationId) {
        ArrayList<PendingIntent> actionPendingIntentsList = new ArrayList<>();
        try {
            String messageData = dataMap.get("message");
            if (messageData != null) {
                JSONObject baseMessageObject = new JSONObject(messageData);
                if (baseMessageObject.has("actions") && baseMessageObject.getJSONArray("actions").length() > 0) {
                    JSONArray actionsArray = baseMessageObject.getJSONArray("actions");
                    int size = actionsArray.length();


                    for(int i = 0; i < size; i++) {
                        JSONObject actionObject = actionsArray.getJSONObject(i);
                        String actValue = actionObject.optString("act");
                        // Saved, so each action in one message gets its own request code.
                        int actionUniqueId = this.generatePushMessageNotificationId(context);
                        this.saveIntPreferences("pushMsgNotificationId", actionUniqueId, context);
                        // A deep copy through toString, so the fields added below do not leak into
                        // the base object or into later actions.
                        JSONObject actionMessageObject = new JSONObject(baseMessageObject.toString());
                        // Tells the opened activity which action was tapped.
                        actionMessageObject.put("selectedIndex", i);
                        actionMessageObject.put("notificationId", sdkPushNotificationId);
                        actionMessageObject.put("source", "appicepushwrapper");
                        Map<String, String> actionMap = new HashMap<>();
                        actionMap.put("message", actionMessageObject.toString());
                        PendingIntent pendingIntent = null;
                        if (actValue.equalsIgnoreCase("dl") || actValue.equalsIgnoreCase("cus")) {
                            pendingIntent = createNotificationPendingIntentForAction(context, actionMap, actValue, actionUniqueId);
                        } else if (actValue.equalsIgnoreCase("rly")) {
                            pendingIntent = createNotificationPendingIntentForActionWithRemoteInput(context, actionMap, actValue, actionUniqueId);
                        } else {
                            Log.d("FenraNex PushWrapper", actValue + " Will be handled by SDK");
                        }

                        // Null is added as well, to keep list positions aligned with action
                        // indices.
                        actionPendingIntentsList.add(pendingIntent);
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

        return actionPendingIntentsList;
    }

    /**
     * Reads the stored value (0 if it is absent), adds one and wraps. So 0 gives 1, 57 gives 58,
     * and 100 gives 101, which becomes 1. The result stays within 1..100. Nothing is saved here,
     * so callers must save the result or the same code comes back.
     */
    private final int generatePushMessageNotificationId(Context context) {
        int notificationId = this.loadIntSavedPreferences("pushMsgNotificationId", context);
        ++notificationId;
        if (notificationId > maxCount) {
            notificationId = 1;
        }
        return notificationId;
    }

    /**
     * Reads the string resource "notify_push_msg_notifications_count" and caps the parsed value at
     * 50, so "80" gives 50. A missing resource or a non-numeric value such as "abc" gives 1;
     * numbers below 50, including negatives, pass through unchanged.
     */
    private final int getMaxNotificationsCount(Context context) {
        int maxNoti = 1;
        String pkgName = context.getPackageName();
        int resId = context.getResources().getIdentifier("notify_push_msg_notifications_count", "string", pkgName);
        if (resId != 0) {
            String maxNotificationsStr = context.getString(resId);
            try {
                maxNoti = Integer.parseInt(maxNotificationsStr);
                if (maxNoti > 50) {
                    maxNoti = 50;
                }
                return maxNoti;
            } catch (Exception e) {
                return maxNoti;
            }
        } else {
            return maxNoti;
        }
    }

    /**
     * The broadcast carries only the extra "d" set to true. In campaignCampsReceiver.sendCallback,
     * ai_inapp and ai_push therefore read false, and neither callback fires. The request code
     * comes from the counter, so this intent does not overwrite other pending broadcasts.
     */
    private PendingIntent deletePendingIntent(Context mContext) {
        Intent clickIntent = new Intent(mContext, campaignCampsReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("d", true);
        clickIntent.putExtras(bundle);

        int notificationId = this.generatePushMessageNotificationId(mContext);
        this.saveIntPreferences("pushMsgNotificationId", notificationId, mContext);
        Utility.loginfo("deletePendingIntent " +notificationId);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(mContext, notificationId, clickIntent, PendingIntent.FLAG_IMMUTABLE);
        }else {
            pendingIntent = PendingIntent.getBroadcast(mContext, notificationId, clickIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        return pendingIntent;
    }

    /**
     * Delegates entirely to KonyFCMService.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }


    /**
     * commit writes synchronously, and any exception is ignored.
     */
    public static void saveIntPreferences(String key, int value, Context ctx) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences("AppICEFCMWrapper", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt(key, value);
            edit.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 when the key is absent or reading fails.
     */
    public static int loadIntSavedPreferences(String key, Context ctx) {
        int value = 0;

        try {
            SharedPreferences sp = ctx.getSharedPreferences("AppICEFCMWrapper", Context.MODE_PRIVATE);
            value = sp.getInt(key, 0);
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Builds an intent for KonyMain's main activity that carries the message map as two string
     * arrays inside a nested bundle, plus actionId and requestCode. Any failure returns null,
     * which ends up as a null slot in the action list.
     */
    protected final PendingIntent createNotificationPendingIntentForActionWithRemoteInput(Context context, Map<String, String> msgMap, String actionId, int uniqueIntentRequestCode) {
        try {
            ArrayList<String[]> keyValArr = this.convertMapToKeyValueArrays(msgMap);
            // keys[i] pairs with values[i], because both arrays are built from the same map.
            String[] keys = keyValArr.get(0);
            String[] values = keyValArr.get(1);
            Bundle extras = new Bundle();
            extras.putStringArray("push-msg-keys", keys);
            extras.putStringArray("push-msg-values", values);
            Intent intent = new Intent();
            intent.putExtra("push-notification-msg", extras);
            String packageName = context.getPackageName();
            intent.setClassName(packageName, KonyMain.getMainActivityClassName());
            intent.putExtra("actionId", actionId);
            // The request code is the passed id, so each reply keeps its own intent.
            intent.putExtra("requestCode", uniqueIntentRequestCode);
            intent.setPackage(packageName);
            // Below API 31 only FLAG_UPDATE_CURRENT is used. Because the request code is unique,
            // that flag only refreshes this action's own extras.
            int flags = getPendingIntentFlags();
            return PendingIntent.getActivity(context, uniqueIntentRequestCode, intent, flags);
        } catch (Throwable e) {

        }
        return null;
    }

    // FLAG_MUTABLE | FLAG_UPDATE_CURRENT on API 31+, FLAG_UPDATE_CURRENT below
    private static int getPendingIntentFlags() {
        int pendingIntentFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return pendingIntentFlags;
    }
    /**
     * If conversion fails, two empty arrays are returned, so the caller's get(0) and get(1) still
     * work.
     */
    private ArrayList<String[]> convertMapToKeyValueArrays(Map<String, String> msgMap) {
        try {
            String[] keys = msgMap.keySet().toArray(new String[0]);
            String[] values = msgMap.values().toArray(new String[0]);
            ArrayList<String[]> result = new ArrayList<>();
            result.add(keys);
            result.add(values);
            return result;
        } catch (Throwable e) {
            ArrayList<String[]> result = new ArrayList<>();
            result.add(new String[0]);
            result.add(new String[0]);
            return result;
        }
    }

    /**
     * The cast keeps only the low 32 bits of the millisecond clock, so the result can be negative.
     */
    private int generateUniqueId() {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            return (int)currentTimeMillis;
        } catch (Throwable e) {
        }
        return 0;
    }
}
