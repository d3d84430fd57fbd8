// Stand-in for the FenraNex SDK (outside code that cannot be had here): a small working replacement.
// Its state is kept in the app's SharedPreferences file fenranex_sdk, as JSON text where a value is a
// list or an object, so that what a call stored can be read back.
package semusi.activitysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import semusi.context.counthandler.CampaignActionHelper;
import semusi.context.ui.appInbox.FenraNexInboxMessage;
import semusi.context.ui.appInbox.IFenraNexSuccessCallback;
import semusi.context.utility.Utility;
import semusi.model.campaign.Campaign;
import semusi.model.user.User;

public class ContextSdk {
    public static final String CAMPAIGN_EVENT = "semusi.activitysdk.CAMPAIGN_EVENT";
    private static final String CHANNEL = "fenranex";

    static Context appContext;
    static Activity resumed;
    static boolean inAppSuspended;
    static final List<Campaign> inAppQueue = new ArrayList<>();
    private static AlertDialog inAppDialog;

    private final Context context;

    public ContextSdk(Context context) {
        this.context = context;
    }

    public String getAppId() {
        return prefs(context).getString("appId", null);
    }

    public String getAppKey() {
        return prefs(context).getString("appKey", null);
    }

    public String getApiKey() {
        return prefs(context).getString("apiKey", null);
    }

    // ---- state in fenranex_sdk

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("fenranex_sdk", Context.MODE_PRIVATE);
    }

    public static JSONArray array(Context context, String key) {
        try {
            return new JSONArray(prefs(context).getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    static JSONObject object(Context context, String key) {
        try {
            return new JSONObject(prefs(context).getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void store(Context context, String key, Object json) {
        prefs(context).edit().putString(key, json.toString()).apply();
    }

    /** The activity now resumed, else the context given. */
    public static Context host(Context context) {
        return resumed != null ? resumed : context;
    }

    /** Hands the extras to the app's campaign event receivers. */
    public static void broadcast(Context context, Bundle extras) {
        context.sendBroadcast(new Intent(CAMPAIGN_EVENT).setPackage(context.getPackageName()).putExtras(extras));
    }

    // ---- events

    private static void addEvent(Context context, String name, JSONObject attrs) {
        try {
            JSONArray events = array(context, "events");
            events.put(new JSONObject().put("name", name).put("attrs", attrs));
            store(context, "events", events);
        } catch (JSONException e) {
            Utility.loginfo("event not stored " + e);
        }
    }

    /** Maps and lists become JSON; any other value that is not a plain JSON value is kept as text. */
    private static Object toJson(Object value) throws JSONException {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        boolean plain = value == null || value instanceof String || value instanceof Number || value instanceof Boolean;
        return plain ? value : String.valueOf(value);
    }

    public static void tagEvent(String name, Map<String, String> attrs, Context context) {
        tagEventObj(name, new java.util.HashMap<String, Object>(attrs), context);
    }

    public static void tagEventObj(String name, Map<String, Object> attrs, Context context) {
        if (!prefs(context).getBoolean("tracking", false)) {
            return;
        }
        try {
            addEvent(context, name, (JSONObject) toJson(attrs));
        } catch (JSONException e) {
            Utility.loginfo("tagEventObj " + e);
        }
    }

    // ---- custom variables, kept with their type

    public static void setCustomVariable(String key, int value, Context context) {
        prefs(context).edit().putInt("cv_" + key, value).apply();
    }

    public static void setCustomVariable(String key, String value, Context context) {
        prefs(context).edit().putString("cv_" + key, value).apply();
    }

    public static void setCustomVariable(String key, long value, Context context) {
        prefs(context).edit().putLong("cv_" + key, value).apply();
    }

    public static void setCustomVariable(String key, float value, Context context) {
        prefs(context).edit().putFloat("cv_" + key, value).apply();
    }

    public static void setCustomVariable(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean("cv_" + key, value).apply();
    }

    public static Object getCustomVariable(String key, Context context) {
        return prefs(context).getAll().get("cv_" + key);
    }

    // ---- identity

    public static String getSdkVersion() {
        return "stand-in 1.0";
    }

    public static String getInternalId(Context context) {
        String id = prefs(context).getString("internal_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString("internal_id", id).apply();
        }
        return id;
    }

    // ---- users

    public static void setUser(User user, Context context) {
        try {
            JSONObject users = object(context, "users").put(user.getId(), new JSONObject(user.toString()));
            prefs(context).edit().putString("user", user.toString()).putString("users", users.toString()).apply();
        } catch (JSONException e) {
            Utility.loginfo("setUser " + e);
        }
    }

    public static void setUser(String[] ids, Context context) {
        store(context, "user_ids", new JSONArray(Arrays.asList(ids)));
    }

    public static String getUserId(Context context) {
        return prefs(context).getString("user_ids", null);
    }

    public static User getUser(Context context) {
        JSONObject user = object(context, "user");
        return user.length() == 0 ? null : new User(user);
    }

    public static ArrayList<User> getUser(ArrayList<String> ids, Context context) {
        JSONObject users = object(context, "users");
        ArrayList<User> found = new ArrayList<>();
        for (String id : ids) {
            JSONObject user = users.optJSONObject(id);
            if (user != null) {
                found.add(new User(user));
            }
        }
        return found;
    }

    // ---- inbox: each FenraNex message once, by cid, as {"message": ..., "status": ...}

    private static void keepInInbox(JSONObject message, Context context) {
        try {
            JSONObject inbox = object(context, "inbox");
            String cid = message.getString("cid");
            if (!inbox.has(cid)) {
                inbox.put(cid, new JSONObject().put("message", message).put("status", 1));
                prefs(context).edit().putString("inbox", inbox.toString()).putBoolean("inbox_changed", true).apply();
            }
        } catch (JSONException e) {
            Utility.loginfo("inbox " + e);
        }
    }

    private static List<FenraNexInboxMessage> inbox(int type, String[] users, String cid, Context context) {
        List<FenraNexInboxMessage> messages = new ArrayList<>();
        JSONObject inbox = object(context, "inbox");
        for (Iterator<String> keys = inbox.keys(); keys.hasNext(); ) {
            JSONObject entry = inbox.optJSONObject(keys.next());
            JSONObject message = entry.optJSONObject("message");
            int status = entry.optInt("status");
            if ((type == 0 || status == type) && (users == null || Arrays.asList(users).contains(message.optString("uid")))
                    && (cid == null || cid.equals(message.optString("cid")))) {
                messages.add(new FenraNexInboxMessage(message, status));
            }
        }
        return messages;
    }

    public static List<FenraNexInboxMessage> getInboxMessage(int type, Context context) {
        return inbox(type, null, null, context);
    }

    public static List<FenraNexInboxMessage> getInboxMessage(int type, String[] users, Context context) {
        return inbox(type, users, null, context);
    }

    public static int getMessageCount(int type, Context context) {
        return inbox(type, null, null, context).size();
    }

    public static int getMessageCount(int type, String[] users, Context context) {
        return inbox(type, users, null, context).size();
    }

    public static FenraNexInboxMessage getInboxMessageForId(String cid, Context context) {
        List<FenraNexInboxMessage> found = inbox(0, null, cid, context);
        return found.isEmpty() ? null : found.get(0);
    }

    public static FenraNexInboxMessage getInboxMessageForId(String cid, String userId, Context context) {
        List<FenraNexInboxMessage> found = inbox(0, new String[]{userId}, cid, context);
        return found.isEmpty() ? null : found.get(0);
    }

    public static boolean updateInboxMessage(String cid, int type, Context context) {
        return updatedInboxMessage(cid, type, null, context);
    }

    public static boolean updatedInboxMessage(String cid, int type, String userId, Context context) {
        JSONObject inbox = object(context, "inbox");
        JSONObject entry = inbox.optJSONObject(cid);
        if (entry == null || (userId != null && !userId.equals(entry.optJSONObject("message").optString("uid")))) {
            return false;
        }
        try {
            entry.put("status", type);
        } catch (JSONException e) {
            return false;
        }
        prefs(context).edit().putString("inbox", inbox.toString()).putBoolean("inbox_changed", true).apply();
        return true;
    }

    public static void synchronizeInbox(IFenraNexSuccessCallback callback, int timeout, Context context) {
        if (prefs(context).getBoolean("inbox_changed", false)) {
            prefs(context).edit().putBoolean("inbox_changed", false).apply();
            callback.callback(true);
        }
    }

    public static void synchronizeData(IFenraNexDataCallback callback, int timeout, Context context) {
        ContextSdk sdk = new ContextSdk(context);
        if (sdk.getAppId() == null || sdk.getAppKey() == null || sdk.getApiKey() == null) {
            callback.onFailure("SDK keys are missing: call initSdk first");
            return;
        }
        semusi.context.counthandler.DataSyncReceiver.doCombineGetRequest(context);
        callback.onSuccess();
    }

    // ---- push messages

    /** The FenraNex message in the text, or null when it is not one. */
    private static JSONObject fenraNexMessage(String text) {
        try {
            JSONObject message = new JSONObject(text);
            return message.optString("cid").isEmpty() ? null : message;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static boolean isFenraNexNotification(String message) {
        return fenraNexMessage(message) != null;
    }

    public static boolean isFenraNexNotification(RemoteMessage remoteMessage) {
        return isFenraNexNotification(remoteMessage.getData().get("message"));
    }

    public static boolean isPayloadHaveExternalUrl(String message) {
        JSONObject json = fenraNexMessage(message);
        return json != null && "lp".equals(json.optString("et"));
    }

    public static void handleFenraNexPush(RemoteMessage remoteMessage, Context context) {
        handleFenraNexPush(remoteMessage.getData().get("message"), null, null, context, new ArrayList<>(), Utility.next());
    }

    public static void handleFenraNexPush(String message, PendingIntent content, PendingIntent delete, Context context) {
        handleFenraNexPush(message, content, delete, context, new ArrayList<>(), Utility.next());
    }

    public static void handleFenraNexPush(String message, PendingIntent content, PendingIntent delete, Context context,
                                          ArrayList<PendingIntent> actions, int id) {
        JSONObject json = fenraNexMessage(message);
        if (json == null) {
            return;
        }
        keepInInbox(json, context);
        if (json.optBoolean("sp")) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "FenraNex", NotificationManager.IMPORTANCE_DEFAULT));
        if (content == null) {
            Intent tap = "lp".equals(json.optString("et"))
                    ? new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("url")))
                    : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                            .putExtra("ai_push", true).putExtra("ai_content", message);
            content = PendingIntent.getActivity(context, id, tap, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Notification.Builder builder = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(json.optString("title"))
                .setContentText(json.optString("body"))
                .setContentIntent(content)
                .setDeleteIntent(delete)
                .setAutoCancel(true);
        JSONArray buttons = json.optJSONArray("actions");
        for (int i = 0; actions != null && i < actions.size(); i++) {
            if (actions.get(i) != null) {
                String title = buttons == null ? "" : buttons.optJSONObject(i).optString("title");
                builder.addAction(new Notification.Action.Builder(null, title, actions.get(i)).build());
            }
        }
        manager.notify(id, builder.build());
    }

    public static void cancelNotification(int id, Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static void updateToken(String token, Context context) {
        prefs(context).edit().putString("token", token).apply();
    }

    private static void trackPush(String name, String message, Context context) {
        JSONObject json = fenraNexMessage(message);
        if (json == null) {
            return;
        }
        try {
            addEvent(context, name, new JSONObject().put("cid", json.getString("cid")));
        } catch (JSONException e) {
            Utility.loginfo(name + " " + e);
        }
    }

    public static void pushNotificationReceived(RemoteMessage remoteMessage, Context context) {
        String message = remoteMessage.getData().get("message");
        JSONObject json = fenraNexMessage(message);
        if (json != null) {
            keepInInbox(json, context);
        }
        trackPush("push_received", message, context);
    }

    public static void pushNotificationViewed(RemoteMessage remoteMessage, Context context) {
        trackPush("push_viewed", remoteMessage.getData().get("message"), context);
    }

    public static void pushNotificationClicked(Map<String, String> data, Context context) {
        pushNotificationClicked(data.get("message"), context);
    }

    public static void pushNotificationClicked(String message, Context context) {
        trackPush("push_clicked", message, context);
        JSONObject json = fenraNexMessage(message);
        if (json != null) {
            updateInboxMessage(json.optString("cid"), 3, context);
        }
    }

    public static void handleOpenLinkUrl(String message, Context context) {
        JSONObject json = fenraNexMessage(message);
        if (json != null) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("url")))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    // ---- in-app campaigns

    public static Campaign handlePush(String message, Context context) {
        JSONObject json = fenraNexMessage(message);
        if (json == null) {
            return null;
        }
        try {
            store(context, "campaigns", object(context, "campaigns").put(json.getString("cid"), json));
        } catch (JSONException e) {
            Utility.loginfo("handlePush " + e);
        }
        return new Campaign(json);
    }

    private static Campaign keptCampaign(String cid) {
        JSONObject json = object(appContext, "campaigns").optJSONObject(cid);
        return json == null ? null : new Campaign(json);
    }

    public static void scheduleCampaign(String cid, int seconds, String userId) {
        Campaign campaign = keptCampaign(cid);
        if (campaign != null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> showInApp(campaign), seconds * 1000L);
        }
    }

    private static void showInApp(Campaign campaign) {
        if (inAppSuspended) {
            inAppQueue.add(campaign);
            return;
        }
        JSONObject json = campaign.toJson();
        JSONArray actions = json.optJSONArray("actions");
        String button = actions != null && actions.length() > 0 ? actions.optJSONObject(0).optString("title") : "OK";
        inAppDialog = new AlertDialog.Builder(host(appContext))
                .setTitle(json.optString("title"))
                .setMessage(json.optString("body"))
                .setPositiveButton(button, (dialog, which) -> {
                    Bundle extras = new Bundle();
                    extras.putBoolean("ai_inapp", true);
                    JSONObject cdata = json.optJSONObject("cdata");
                    extras.putString("cdata", cdata == null ? null : cdata.toString());
                    broadcast(appContext, extras);
                    campaignClicked(json.optString("cid"), null);
                })
                .show();
    }

    private static void campaignClicked(String cid, String type) {
        try {
            addEvent(appContext, "campaign_clicked", new JSONObject().put("cid", cid).putOpt("type", type));
        } catch (JSONException e) {
            Utility.loginfo("campaign_clicked " + e);
        }
        Campaign campaign = keptCampaign(cid);
        CampaignActionHelper.CampaignActionListener listener = CampaignActionHelper.getInstance().getCampaignActionListener();
        if (campaign != null && listener != null) {
            listener.onCampaignAction(campaign);
        }
    }

    public static void sendCampaignClickedActionButton(String cid, String type) {
        campaignClicked(cid, type);
    }

    public static void suspendInApp(Context context) {
        inAppSuspended = true;
    }

    public static void resumeInApp(Context context) {
        inAppSuspended = false;
        List<Campaign> queued = new ArrayList<>(inAppQueue);
        inAppQueue.clear();
        for (Campaign campaign : queued) {
            showInApp(campaign);
        }
    }

    public static void discardInApp(Context context) {
        inAppQueue.clear();
    }

    public static void dismissInApp() {
        if (inAppDialog != null) {
            inAppDialog.dismiss();
            inAppDialog = null;
        }
    }
}
