/*
 * Static helpers for campaign and push handling: reading a message's "et" type, prompting for
 * location settings, and building PendingIntents for push taps, action buttons and dismissal. Tap
 * and action intents put marker extras such as "ai_push", "ai_content" and "ai_push_action" into a
 * bundle and route it through getActivityPendingIntent, which opens the app's first launcher
 * activity; these keys match the ones campaignCampsReceiver.sendCallback reads. Request codes here
 * come from Utility.next() or a fixed value, while generatePushMessageNotificationId reads
 * FirebaseCustomListener's stored counter without saving it.
 */
package com.fenranex.libkonywrapper;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.konylabs.android.KonyMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import semusi.context.utility.Utility;

public class Utils {
    private static final String sharedPrefsFile = "FenraNexKonyPref";
    /**
     * Same key that campaignCampsReceiver reads for in-app click payloads.
     */
    public static final String cDataKey = "cdata";
    public static final String RESULT = "result";
    public static final String STATUS = "status";
    public static final int SUCCESS = 0;
    public static final int ERROR = -1;



    /**
     * Returns true only when the JSON's "et" equals "lp" ignoring case, e.g. {"et":"LP"} gives
     * true. "dl", any other or missing type, a null or empty string, and invalid JSON all give
     * false.
     */
    public static boolean isPayloadHaveExternalUrl(String messageStr) {
        try {
            if (messageStr != null && messageStr.length() > 0) {
                JSONObject messageObj = new JSONObject(messageStr);
                String type = messageObj.optString("et");
                if (type.equalsIgnoreCase("dl")) { // Deeplink
                    return false;
                }

                if (type.equalsIgnoreCase("lp")) { // Landing page URl
                    return true;
                }
            }
            return false;
        } catch (Throwable t) {
            Utility.loginfo("exception in isPayloadHaveExternalUrl " + t);
        }
        return false;
    }


    /**
     * Shows a dialog that cannot be dismissed by back or outside touch: OK opens the system
     * location source settings, and Cancel shows a fresh copy of the dialog while location is
     * still off. Failures, such as a context that cannot host a dialog, are only logged.
     */
    public static void showAlert(String title, String desc, Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title)
                    .setMessage(desc)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Open the location settings if user wants to turn on the location.
                            Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            context.startActivity(callGPSSettingIntent);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Show dialog again if location is still not enabled.
                            if (!isLocationEnabled(context)) {
                                // Re-entry builds a new dialog with the same title and text, so
                                // cancelling keeps bringing it back until a GPS or network
                                // provider is enabled.
                                showAlert(title, desc, context);
                            }
                        }
                    });
            AlertDialog alertDialog = builder.create();

            alertDialog.show();
        } catch (Throwable t) {
            Utility.loginfo("exception in showAlert " + t);
        }

    }

    /**
     * True when either the GPS or the network provider is enabled; any exception gives false,
     * which in showAlert's Cancel handler counts as still disabled.
     */
    public static boolean isLocationEnabled(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Throwable t) {
            Utility.loginfo("exception in isLocationEnabled " + t);
        }
        return false;
    }

    /**
     * Builds a dismissal broadcast to campaignCampsReceiver with request code 123 and identical
     * extras on every call, so each call resolves to the same PendingIntent. On delivery the
     * receiver sees "ai_push" true and calls pushCallback with a null payload, since no
     * "ai_content" is set; type "HMS" matches no alert handling.
     */
    public static PendingIntent deletePendingIntent(Context mContext) {

        Intent clickIntent = new Intent(mContext, campaignCampsReceiver.class);

        Bundle bundle = new Bundle();

        bundle.putBoolean("d", true);
        bundle.putBoolean("ai_push", true);
        bundle.putString("type", "HMS");

        clickIntent.putExtras(bundle);


        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent =
                    PendingIntent.getBroadcast(
                            mContext,
                            123,
                            clickIntent,
                            PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent =
                    PendingIntent.getBroadcast(
                            mContext, 123, clickIntent, PendingIntent.FLAG_IMMUTABLE);
        }

        return pendingIntent;

    }

    /**
     * The payload travels under "ai_content" with "ai_push" set, opening the launcher activity
     * through getActivityPendingIntent.
     */
    public static PendingIntent createPendingIntent(String payload, Context mContext) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ai_push", true);
        bundle.putString("ai_content", payload);

        return getActivityPendingIntent(mContext, bundle);
    }

    /**
     * Like FirebaseCustomListener's version, but with no stored counter: every action carries
     * sdkNotificationId, "dl" and "cus" both become launcher-activity intents with push-action
     * extras, "rly" uses remote input, and any other type, "rml" included, gives a null entry.
     * List positions match action indexes; missing data or a parse error gives an empty or partial
     * list.
     */
    public static ArrayList<PendingIntent> createNotificationPendingIntentsFromMap(Context context, String messageData, int sdkNotificationId) {
        ArrayList<PendingIntent> pendingIntents = new ArrayList<>();

        try {
            if (messageData != null) {
                JSONObject baseMessageObject = new JSONObject(messageData);

                if (baseMessageObject.has("actions") && baseMessageObject.getJSONArray("actions").length() > 0) {
                    JSONArray actionsArray = baseMessageObject.getJSONArray("actions");
                    int size = actionsArray.length();

                    for (int i = 0; i < size; i++) {
                        JSONObject actionObject = actionsArray.getJSONObject(i);

                        String actValue = actionObject.optString("act");


                        // Create a new JSONObject for each action
                        JSONObject actionMessageObject = new JSONObject(baseMessageObject.toString());
                        actionMessageObject.put("selectedIndex", i);
                        actionMessageObject.put("notificationId", sdkNotificationId);
                        actionMessageObject.put("source", "appicepushwrapper");

                        // Wrap the action message in a data map
                        Map<String, String> actionMap = new HashMap<>();
                        actionMap.put("message", actionMessageObject.toString());

                        PendingIntent pendingIntent = null;

                        if (actValue.equalsIgnoreCase("dl") || actValue.equalsIgnoreCase("cus")) {

                            Bundle bundle = new Bundle();
                            bundle.putBoolean("ai_push_action",true);
                            // Always "cus", even for deeplink actions, because
                            // campaignCampsReceiver only dispatches push actions of type "cus";
                            // the real type travels in "actValue".
                            bundle.putString("ai_action_type","cus");
                            // Map.toString gives the form {message=...}, not JSON; the receiver
                            // passes this string through unchanged.
                            bundle.putString("actionMap", actionMap.toString());
                            bundle.putString("actValue",actValue);
                            bundle.putInt("actionUniqueId",sdkNotificationId);

                            pendingIntent = getActivityPendingIntent(context,bundle);
                        } else if (actValue.equalsIgnoreCase("rly")) {
                            pendingIntent = createNotificationPendingIntentForActionWithRemoteInput(context, actionMap, actValue, sdkNotificationId);
                        } else {
                            Log.d("FenraNex PushWrapper", actValue + " Will be handled by SDK");
                        }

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
     * Same intent layout as FirebaseCustomListener's remote-input builder, except the
     * PendingIntent's request code comes from Utility.next() while the requestCode argument is
     * stored only as an extra, and the flags come from Utility.getPendingIntentFlags(). Any
     * throwable returns null.
     */
    public static PendingIntent createNotificationPendingIntentForActionWithRemoteInput(Context context, Map<String, String> dataMap, String actionId, int requestCode) {
        try {
            ArrayList<String[]> keyValueArrays = convertMapToKeyValueArrays(dataMap);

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

            // Generate a unique ID for the PendingIntent
            int uniqueId = Utility.next();
            intent.putExtra("requestCode", requestCode);

            // Set explicit package name in the Intent
            intent.setPackage(packageName);

            // Determine the pending intent flags based on the Android version
            int flags = Utility.getPendingIntentFlags();

            // Create and return the PendingIntent
            return PendingIntent.getActivity(context, uniqueId, intent, flags);
        } catch (Throwable t) {
            // do nothing
        }
        return null;
    }

    /**
     * keys[i] pairs with values[i] because both views of one map iterate in the same order;
     * failure yields two empty arrays so get(0) and get(1) stay valid.
     */
    public static ArrayList<String[]> convertMapToKeyValueArrays(Map<String, String> map) {
        try {
            // Extract keys and values from the map
            String[] keys = map.keySet().toArray(new String[0]);
            String[] values = map.values().toArray(new String[0]);

            // Add the key-value arrays to the result list
            ArrayList<String[]> keyValueArrays = new ArrayList<>();
            keyValueArrays.add(keys);
            keyValueArrays.add(values);

            return keyValueArrays;
        } catch (Throwable t) {
            // do nothing
        }
        ArrayList<String[]> keyValueArrays = new ArrayList<>();
        keyValueArrays.add(new String[0]);
        keyValueArrays.add(new String[0]);
        return keyValueArrays;
    }

    /**
     * Reads the same "pushMsgNotificationId" counter as FirebaseCustomListener and returns the
     * next value, wrapping past maxCount to 1, but does not save it; unless the caller saves the
     * result with FirebaseCustomListener.saveIntPreferences, the next call returns the same value.
     */
    public static int generatePushMessageNotificationId(Context context) {
        int pushMsgNotificationId = FirebaseCustomListener.loadIntSavedPreferences("pushMsgNotificationId",
                context);
        pushMsgNotificationId = pushMsgNotificationId + 1;
        if (pushMsgNotificationId > FirebaseCustomListener.maxCount) {
            pushMsgNotificationId = 1;
        }
        return pushMsgNotificationId;
    }

    /**
     * Targets the first launcher activity found in this package; if none is found, package and
     * class stay "" and the intent names an empty component. CLEAR_TOP with SINGLE_TOP lets an
     * existing instance at the top receive the extras instead of a new one starting.
     * UPDATE_CURRENT makes a matching PendingIntent take these extras, and each call's request
     * code comes from Utility.next().
     */
    public static PendingIntent getActivityPendingIntent(Context mContext, Bundle bundle) {

        PackageManager packageManager = mContext.getPackageManager();
        String launcherActivityClassName = "";
        String launcherPackageName = "";

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(mContext.getPackageName());
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);


        if (!activities.isEmpty()) {
            ResolveInfo launcherActivityInfo = activities.get(0);
            launcherActivityClassName = launcherActivityInfo.activityInfo.name;
            launcherPackageName = launcherActivityInfo.activityInfo.packageName;

            Log.d("LauncherActivity", "Launcher Activity: " + launcherActivityClassName);
            Log.d("LauncherActivity", "Package Name: " + launcherPackageName);
        } else {
            Log.e("LauncherActivity", "No launcher activity found for package: " + mContext.getPackageName());
        }

        Intent clickIntent = new Intent();
        clickIntent.setClassName(launcherPackageName, launcherActivityClassName);

        clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        clickIntent.putExtras(bundle);

        return PendingIntent.getActivity(
                mContext,
                Utility.next(),
                clickIntent,
                Utility.getPendingIntentFlags() | PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
