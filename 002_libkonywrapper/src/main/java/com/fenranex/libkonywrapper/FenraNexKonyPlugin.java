/*
 * Exposes the SDK to Kony scripts as static calls, each of which takes the application context
 * from KonyMain and forwards to ContextSdk or Api. Kony-side values are converted on the way in:
 * Vectors become String arrays or lists, and JSON text becomes nested Maps and Lists. Inbox
 * messages, users and campaigns come back as JSON text, and "" or 0 stands for nothing found or a
 * swallowed error. Asynchronous work (inbox and data sync, click listeners) starts from a Runnable
 * posted to the main looper, and its outcome reaches a Kony Function as a one-element array. The
 * startContext overloads do the setup in a fixed order: Firebase first, then Api.initSdk, then
 * Api.startContext.
 */
package com.fenranex.libkonywrapper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.konylabs.android.KonyMain;
import com.konylabs.vm.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import semusi.activitysdk.Api;
import semusi.activitysdk.ContextSdk;
import semusi.activitysdk.IFenraNexDataCallback;
import semusi.activitysdk.SdkConfig;
import semusi.context.counthandler.CampaignActionHelper;
import semusi.context.counthandler.DataSyncReceiver;
import semusi.context.ui.appInbox.FenraNexInboxMessage;
import semusi.context.ui.appInbox.IFenraNexSuccessCallback;
import semusi.context.utility.Utility;
import semusi.model.campaign.Campaign;
import semusi.model.user.User;

/**
 * Static bridge between the Kony runtime and the FenraNex SDK. Every call resolves the application
 * context through KonyMain, so the Kony app context must exist before any method here is used.
 */
public class FenraNexKonyPlugin {
    // Request code of the location settings resolution, handed back to the activity's result.
    private static final int REQUEST_CHECK_SETTINGS = 1001;

    /**
     * Delegates to the five-argument overload with SSL pinning off, so the analytics-tracking flag
     * is the only setting the caller controls here.
     */
    public static void startContext(final String appId, final String appKey, final String apiKey, final boolean setAnalyticsTrackingAllowedState) {
       startContext(appId, appKey, apiKey, false, setAnalyticsTrackingAllowedState);
    }

    public static void startContext(final String appId, final String appKey, final String apiKey, final boolean setPinning, final boolean setAnalyticsTrackingAllowedState) {
        // Initiating FireBase app
        FirebaseApp.initializeApp(KonyMain.getAppContext().getApplicationContext());
        // The config is filled before Api.startContext, the only call that receives it, and
        // initSdk registers the three keys before the start call runs.
        SdkConfig config = new SdkConfig();
        config.setAnalyticsTrackingAllowedState(setAnalyticsTrackingAllowedState);
        config.setSSLPinning(setPinning);
        Api.initSdk(appId, appKey, apiKey, KonyMain.getAppContext().getApplicationContext());
        Api.startContext(KonyMain.getAppContext().getApplicationContext(), config, false);
    }

    /**
     * Passes a region, base URL and certificate list to Api.initSdk and starts with a default
     * SdkConfig, so pinning and analytics stay at SdkConfig's defaults.
     */
    public static void startContext(final String appId, final String appKey, final String apiKey, final String deviceId, final String region, final String baseUrl, final Vector<String> vectorCerts) {
        // Initiating FireBase app
        List<String> certs = null;
        FirebaseApp.initializeApp(KonyMain.getAppContext().getApplicationContext());
        SdkConfig config = new SdkConfig();
        // The Vector is copied into an array and wrapped by Arrays.asList, giving a fixed-size
        // list. When vectorCerts is null or the copy throws, certs stays null and initialization
        // still goes ahead with no certificate list.
        try {
            if (vectorCerts != null) {
                String[] array = vectorCerts.toArray(new String[vectorCerts.size()]);
                certs = Arrays.asList(array);
            }
        } catch (Throwable t) {
            Utility.loginfo("error in vectorCerts " + t);
        }
        Api.initSdk(appId, appKey, apiKey, region, baseUrl, certs, KonyMain.getAppContext().getApplicationContext());
        Api.startContext(KonyMain.getAppContext().getApplicationContext(), config, false);
    }

    /**
     * Reports whether app id, app key and api key are all present as read through a fresh
     * ContextSdk. A null, empty or whitespace-only value counts as missing; for example "   "
     * trims to length 0. Any exception, including one from constructing ContextSdk, also yields
     * false.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean validateIntegration() {
        boolean checkAppIdEntryExist = true;
        boolean checkAppKeyExist = true;
        boolean checkApiKeyExist = true;
        boolean sdkIsInstalledProperly = true;
        try {
            Context ctx = KonyMain.getAppContext().getApplicationContext();
            ContextSdk sdk = new ContextSdk(ctx);
            if (sdk.getAppId() == null || sdk.getAppId().length() <= 0 || sdk.getAppId().trim().length() <= 0) {
                checkAppIdEntryExist = false;
                Utility.loginfo("Missing Meta-data entry : AppID");
            }
            if (sdk.getAppKey() == null || sdk.getAppKey().length() <= 0 || sdk.getAppKey().trim().length() <= 0) {
                checkAppKeyExist = false;
                Utility.loginfo("Missing Meta-data entry : AppKey");
            }
            if (sdk.getApiKey() == null || sdk.getApiKey().length() <= 0 || sdk.getApiKey().trim().length() <= 0) {
                checkApiKeyExist = false;
                Utility.loginfo("Missing Meta-data entry : ApiKey");
            }
            // The flag turns false when any of the three keys is missing; each missing key is logged.
            if (!(checkAppIdEntryExist && checkAppKeyExist && checkApiKeyExist)) {
                sdkIsInstalledProperly = false;
            }
        } catch (Throwable e) {
            sdkIsInstalledProperly = false;
            Utility.loginfo("exception in validate integration : "+e);
        }
        return sdkIsInstalledProperly;
    }

    /**
     * Parses map as a JSON object and tags the event with the nested attribute map built by toMap.
     * A null or empty map tags nothing, and invalid JSON or any SDK error is swallowed without a
     * log. For example, {"plan":"gold","items":[{"id":3}]} becomes plan=gold and items=[{id=3}].
     */
    public static void tagEventObj(final String eventName, final String map){
        Utility.loginfo("tagEventObj eventName = " + eventName + ", map = " + map);
        try {
            if (map != null && map.length() >0) {
                JSONObject jsonObject = new JSONObject(map);
                if (jsonObject != null) {
                    Map<String, Object> attr = toMap(jsonObject);
                    Utility.loginfo("tagEventObj eventName = " + eventName + ", attr = " + attr);
                    if (attr != null) {
                        ContextSdk.tagEventObj(eventName, attr, KonyMain.getAppContext().getApplicationContext());
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Unlike tagEventObj, this passes the map straight through with no checks or try, so SDK
     * exceptions reach the Kony caller.
     */
    public static void tagEvent(final String eventName, final Map<String, String> map){
        ContextSdk.tagEvent(eventName, map, KonyMain.getAppContext().getApplicationContext());
    }

    /**
     * Dispatches on the runtime type so that the matching typed ContextSdk overload is used. The
     * checks are mutually exclusive, so at most one call runs. A Double, Short, null or any other
     * type matches no branch and nothing is stored: 2.5 boxed as Double is dropped, while 2.5f as
     * Float is kept.
     */
    public static void setCustomVariable(final String key, final Object value){
        if (value instanceof Integer)
            ContextSdk.setCustomVariable(key, (int)value, KonyMain.getAppContext().getApplicationContext());
        if (value instanceof String)
            ContextSdk.setCustomVariable(key, (String)value, KonyMain.getAppContext().getApplicationContext());
        if (value instanceof Long)
            ContextSdk.setCustomVariable(key, (long)value, KonyMain.getAppContext().getApplicationContext());
        if (value instanceof Float)
            ContextSdk.setCustomVariable(key, (float)value, KonyMain.getAppContext().getApplicationContext());
        if (value instanceof Boolean)
            ContextSdk.setCustomVariable(key, (boolean)value, KonyMain.getAppContext().getApplicationContext());
    }

    /**
     * Returns whatever the SDK holds for key, unconverted.
     */
    public static Object getCustomVariable(final String key){
        return ContextSdk.getCustomVariable(key, KonyMain.getAppContext().getApplicationContext());
    }


    public static String getSdkVersion(){
        return ContextSdk.getSdkVersion();
    }

    public static String getInternalId(){
        return ContextSdk.getInternalId(KonyMain.getAppContext().getApplicationContext());
    }

    /**
     * Counts inbox messages by one of three routes. With a non-empty key and value, it returns the
     * size of the list filtered by getInternalInboxList. Otherwise it uses the SDK count for the
     * given users, or the count for all messages when the vector is empty. A null vector returns 0
     * before any lookup, and an error returns the count reached so far.
     */
    public static int getMessageCount(final int type, final Vector<String> users, final String key, final String value) {
        int count = 0;
        try {
            List<FenraNexInboxMessage> inboxMessagesList = new ArrayList<>();
            if (users == null) {
                return 0;
            }
            // getting internal list if attributes are avilable
            if (key != null && key.length() > 0 && value != null && value.length() > 0) {
                inboxMessagesList = getInternalInboxList(type, users, key, value);
                if (inboxMessagesList != null) {
                    count = inboxMessagesList.size();
                }
            } else {
                // users cannot be null here because the null case already returned, so this test
                // only separates empty from non-empty.
                if (users != null && users.size() > 0) {
                    String[] array = users.toArray(new String[users.size()]);
                    count = ContextSdk.getMessageCount(type, array, KonyMain.getAppContext());
                } else {
                    count = ContextSdk.getMessageCount(type, KonyMain.getAppContext());
                }
            }
            Utility.loginfo("getMessageCount " + count);
        } catch (Throwable e) {
        }
        return count;
    }

    /**
     * Uses the same three-way selection as getMessageCount, but a null users vector is allowed
     * here. Without a key/value filter, a null vector falls through to the all-messages call. Each
     * message is then serialized with toJson into one JSONArray.
     */
    public static String getInboxMessage(final int type, final Vector<String> users, final String key, final String value){
        String messageList = "";
        List<FenraNexInboxMessage> inboxMessagesList = new ArrayList<>();
        JSONArray messages = new JSONArray();
        try {
            // getting internal list if attributes are available
            if (key != null && key.length() > 0 && value != null && value.length() > 0) {
                inboxMessagesList = getInternalInboxList(type, users, key, value);
            } else {
                if (users != null && users.size() > 0) {
                    String[] array = users.toArray(new String[users.size()]);
                    inboxMessagesList = ContextSdk.getInboxMessage(type, array, KonyMain.getAppContext().getApplicationContext());
                } else {
                    inboxMessagesList = ContextSdk.getInboxMessage(type, KonyMain.getAppContext().getApplicationContext());
                }
            }

            // parsing received inboxMessagesList to json array
            if (inboxMessagesList != null) {
                for (int i = 0; i < inboxMessagesList.size(); i++) {
                    FenraNexInboxMessage message = inboxMessagesList.get(i);
                    messages.put(message.toJson());
                }
            }
        } catch (Throwable e) {
            messageList = "";
        }

        // messages is never null, so the result is always JSON array text, "[]" when nothing was
        // found. After an exception, the messages already added are still serialized, replacing
        // the empty string set in the catch.
        if (messages != null) {
            messageList = messages.toString();
        }
        Utility.loginfo("getInboxMessage " + messageList);
        return messageList;
    }

    /**
     * Looks up one message, scoped to user when user is non-empty, and returns its JSON text. It
     * returns "" when messageID is empty, no message is found, toJson gives null, or an error is
     * swallowed.
     */
    public static String getInboxMessageForId(final String messageID, final String user){
        String messageJson="";
        try {
            if(messageID != null && messageID.length() > 0){
                FenraNexInboxMessage inboxMessage = null;
                if(user != null && user.length() > 0){
                    inboxMessage = ContextSdk.getInboxMessageForId(messageID, user , KonyMain.getAppContext().getApplicationContext());
                } else {
                    inboxMessage = ContextSdk.getInboxMessageForId(messageID, KonyMain.getAppContext().getApplicationContext());
                }
                if(inboxMessage != null) {
                    JSONObject messageObj = inboxMessage.toJson();
                    if (messageObj != null){
                        messageJson = messageObj.toString();
                    }
                }
            }
            Utility.loginfo("getInboxMessageForId " + messageJson);
        } catch (Throwable e) {
        }
        return messageJson;
    }

    /**
     * Sets a message's state to type. It uses the user-scoped SDK call when userId is non-empty
     * and the unscoped updateInboxMessage otherwise. An empty mid or any error returns false.
     */
    public static boolean updatedInboxMessage(final String mid, final int type, final String userId){
        boolean isStatusChanged = false;
        try {
            if (mid != null && mid.length() >0) {
                if(userId != null && userId.length() >0){
                    isStatusChanged = ContextSdk.updatedInboxMessage(mid, type,userId, KonyMain.getAppContext().getApplicationContext());
                }else{
                    isStatusChanged = ContextSdk.updateInboxMessage(mid, type, KonyMain.getAppContext().getApplicationContext());
                }
            }else {
                isStatusChanged = false;
            }
        } catch (Throwable e) {
        }
        return isStatusChanged;
    }

    /**
     * Starts the inbox sync from the main looper and reports the SDK's boolean to callback as a
     * one-element Boolean array. The outer try only covers creating the Handler and posting; the
     * SDK call runs later on the main thread, outside it. Errors from the Kony callback are caught
     * and logged inside the listener.
     */
    public static void synchronizeInbox(final int timeout, final Function callback) {
        final Context context = KonyMain.getAppContext().getApplicationContext();
        try {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ContextSdk.synchronizeInbox(new IFenraNexSuccessCallback() {
                        @Override
                        public void callback(boolean b) {
                            if (callback != null) {
                                try {
                                    callback.execute(new Boolean[]{b});
                                } catch (Throwable e) {
                                    Utility.loginfo("LibKonyWrapper: execute " + e);
                                }
                            }
                        }
                    }, timeout, context);
                }
            });
        } catch (Throwable throwable) {
            Utility.loginfo("synchronizeInbox : exception " + throwable);
        }
    }

    /**
     * Returns the stored user's toString text, or "" when the SDK has no user.
     */
    public static String getUser(){
        User user = ContextSdk.getUser(KonyMain.getAppContext().getApplicationContext());
        if (user != null){
            Utility.loginfo("user name "+user.getName());
            return user.toString();
        }
        return "";
    }

    /**
     * Looks up users for the given ids and returns a JSON array of each User's toString text. An
     * empty vector or a null list from the SDK gives "". With two users found, the result is a
     * two-element array of quoted strings, not of JSON objects.
     */
    public static String getUser(Vector<String> userId){
        JSONArray jsonArray = new JSONArray();
        if (!userId.isEmpty()){
            ArrayList<String> arrayList = new ArrayList<>(userId);
            ArrayList<User> user = ContextSdk.getUser(arrayList, KonyMain.getAppContext().getApplicationContext());
            if (user != null){
                for (int i = 0; i < user.size(); i++) {
                    jsonArray.put(user.get(i).toString());
                }
               Utility.loginfo("getUser with userid " +jsonArray);
                return jsonArray.toString();
            }
        }
        return "";
    }

    /**
     * Rebuilds a User from JSON text and stores it, with Utility.isValidObject gating the parse.
     * Malformed JSON or a constructor error is logged rather than thrown.
     */
    public static void setUser(String userStr){
        try {
            Utility.loginfo( "userStr "+userStr);
            if (Utility.isValidObject(userStr)) {
                JSONObject userObject = new JSONObject(userStr);
                User user = new User(userObject);
                Utility.loginfo("user name" +user.getName());
                ContextSdk.setUser(user, KonyMain.getAppContext().getApplicationContext());
            }
        } catch (Throwable t){
            Utility.loginfo("setUser exception t " +t);
        }
    }

    /**
     * Follows the same main-thread pattern as synchronizeInbox, but with separate Kony functions.
     * successBlock gets [true], and failureBlock gets the SDK's failure message as a one-element
     * String array. A null function just skips that outcome.
     */
    public static void synchronizeData(final int timeout, final Function successBlock, final Function failureBlock) {
        final Context context = KonyMain.getAppContext().getApplicationContext();
        try {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ContextSdk.synchronizeData(new IFenraNexDataCallback() {
                        @Override
                        public void onSuccess() {
                            if (successBlock != null) {
                                try {
                                    successBlock.execute(new Boolean[] {true});
                                } catch (Throwable e) {
                                    Utility.loginfo("LibKonyWrapper: execute " + e);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String message) {

                            if (failureBlock != null) {
                                try {
                                    failureBlock.execute(new String[]{message});
                                } catch (Throwable e) {
                                    Utility.loginfo("LibKonyWrapper: execute " + e);
                                }
                            }
                        }
                    }, timeout, context);
                }
            });
        } catch (Throwable throwable) {
            Utility.loginfo("synchronizeData : exception " + throwable);
        }
    }

    /**
     * Posts to the main looper the creation of a campaignCampsReceiver holding a ClickCallback.
     * Each payload delivered to that callback is forwarded to the Kony function only when it is
     * non-empty and callback is non-null; errors from the function are logged.
     */
    public static void sendClickCallback(final Function callback) {
        final Context context = KonyMain.getAppContext().getApplicationContext();
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ClickCallback clickCallback = new ClickCallback() {
                    @Override
                    public void clickPayload(String payload) {
                        if (payload != null && payload.length() > 0) {
                            if (callback != null) {
                                try {
                                    Utility.loginfo( "FenraNexKonyPlugin : sendClickCallback : " + payload);
                                    callback.execute(new String[] {payload});
                                } catch (Throwable e) {
                                    Utility.loginfo( "FenraNexKonyPlugin : sendClickCallback : error " +e);
                                }

                            }
                        }
                    }
                };
                new campaignCampsReceiver(clickCallback);
            }
        });
    }

    /**
     * Follows the same pattern as sendClickCallback but is built around a PushCallback and its
     * pushPayload method. The filtering, and even the log text, match sendClickCallback.
     */
    public static void sendPushClickCallback(final Function callback) {
        final Context context = KonyMain.getAppContext().getApplicationContext();
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PushCallback pushCallback = new PushCallback() {
                    @Override
                    public void pushPayload(String payload) {
                        if (payload != null && payload.length() > 0) {
                            if (callback != null) {
                                try {
                                    Utility.loginfo( "FenraNexKonyPlugin : sendClickCallback : " + payload);
                                    callback.execute(new String[] {payload});
                                } catch (Throwable e) {
                                    Utility.loginfo( "FenraNexKonyPlugin : sendClickCallback : error " +e);
                                }
                            }
                        }
                    }
                };
                new campaignCampsReceiver(pushCallback);
            }
        });
    }

    /**
     * The push reporting and handling wrappers below forward to ContextSdk and swallow every
     * error, so the Kony caller never sees a failure from them.
     */
    public static void pushNotificationReceived(RemoteMessage message){
        try {
            ContextSdk.pushNotificationReceived(message, KonyMain.getAppContext().getApplicationContext());
        } catch (Throwable e) {
        }
    }

    public static void pushNotificationViewed(RemoteMessage message){
        try {
            ContextSdk.pushNotificationViewed(message, KonyMain.getAppContext().getApplicationContext());
        } catch (Throwable e) {
        }
    }

    public static void pushNotificationClicked(Map<String, String> message){
        try {
            ContextSdk.pushNotificationClicked(message, KonyMain.getAppContext().getApplicationContext());
        } catch (Throwable e) {
        }
    }

    public static void pushNotificationClicked(String message){
        try {
            ContextSdk.pushNotificationClicked(message, KonyMain.getAppContext().getApplicationContext());
        } catch (Throwable e) {
        }
    }

    public static void handleFenraNexNotification(RemoteMessage message){
        try {
            ContextSdk.handleFenraNexPush(message, KonyMain.getAppContext().getApplicationContext());
        } catch (Throwable e) {
        }
    }

    public static void handleFenraNexNotification(String message){
        try {
            ContextSdk.handleFenraNexPush(message,null, null,KonyMain.getAppContext().getApplicationContext());
        } catch (Throwable e) {
        }
    }

    /**
     * Both overloads answer false when the SDK throws, so an SDK error reads the same as a payload
     * that does not match.
     */
    public static boolean isFenraNexNotification(String payload){
        boolean isFenraNex = false;
        try {
            isFenraNex =  ContextSdk.isFenraNexNotification(payload);
        } catch (Throwable e) {
        }
        return isFenraNex;
    }

    public static boolean isFenraNexNotification(RemoteMessage remoteMessage){
        boolean isFenraNex = false;
        try {
            isFenraNex =  ContextSdk.isFenraNexNotification(remoteMessage);
        } catch (Throwable e) {
        }
        return isFenraNex;
    }

    /**
     * Copies the ids into an array and stores them with ContextSdk.setUser. An empty vector stores
     * nothing, and a null vector throws inside the try and is only logged.
     */
    public static void setUserId(final Vector<String> userId) {
        try {
            if(!userId.isEmpty()){
                String[] array = userId.toArray(new String[userId.size()]);
                ContextSdk.setUser(array, KonyMain.getAppContext().getApplicationContext());
            }
        } catch (Throwable e) {
            Utility.loginfo("exception : in setUserId : "+e);
        }
    }

    /**
     * Reads the stored id list as JSON array text, copies each entry into a new array and returns
     * that array's text. For stored ["u1","u2"] the result is ["u1","u2"]. A null, empty or
     * empty-array value, or text that fails to parse, gives "".
     */
    public static String getUserId() {
        String result = "";
        JSONArray resultArray = new JSONArray();
        try {
            String userIdsStr = ContextSdk.getUserId(KonyMain.getAppContext().getApplicationContext());
            if(userIdsStr != null && userIdsStr.length() > 0){
                JSONArray userIdArray = new JSONArray(userIdsStr);
                if(userIdArray!= null && userIdArray.length() > 0){
                    for(int i =0 ; i < userIdArray.length() ; i++){
                        resultArray.put(userIdArray.get(i));
                    }
                }else{
                    Utility.loginfo("User id list is empty");
                }
            }else{
                Utility.loginfo("User id list is empty");
            }
            if (resultArray != null && resultArray.length() > 0) {
                result = resultArray.toString();
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Only FenraNex payloads are parsed. The "sp" flag is read with optBoolean, so a missing flag or
     * one that is not a boolean gives false.
     */
    public static boolean isSilentPush(String payload){
        boolean isSilentPush = false;
        try {
          boolean isFenraNex =  ContextSdk.isFenraNexNotification(payload);
          if(isFenraNex) {
              // The payload is parsed a second time, here as a JSON object; text that is not an
              // object throws and ends in the catch with false.
              JSONObject root = new JSONObject(payload);
              if(root.has("sp")){
                  isSilentPush = root.optBoolean("sp");
              }else{
                  isSilentPush = false;
              }
          }
        } catch (Throwable e) {
            Utility.loginfo("exception in Silent push parsing : "+e);
            isSilentPush = false;
        }
        return isSilentPush;
    }

    /**
     * Hands payload to handleOpenLinkUrl; failures are logged, not thrown.
     */
    public static void handleClickOnPush(String payload){
        try {
          ContextSdk.handleOpenLinkUrl(payload, KonyMain.getAppContext().getApplicationContext());
        } catch (Throwable e) {
            Utility.loginfo("exception in handleClickOnPush : "+e);
        }
    }

    /**
     * Converts a JSONObject into a HashMap, recursing through toList and toMap so that nested
     * arrays and objects become Lists and Maps at every depth. Scalars, including JSONObject.NULL
     * for a JSON null, are stored as org.json returns them. An error partway returns the entries
     * gathered so far, and key order is not kept.
     */
    private static Map<String, Object> toMap(JSONObject jsonobj)  {
        Map<String, Object> map = new HashMap<>();
        try {
            Iterator<String> keys = jsonobj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonobj.get(key);
                if (value instanceof JSONArray) {
                    value = toList((JSONArray)  value);
                }

                else if (value instanceof JSONObject) {
                    value = toMap((JSONObject) value);
                }
                map.put(key, value);
            }
        } catch (Throwable e) {

        }

        return map;
    }

    /**
     * Array counterpart of toMap that keeps element order; [1,[2,{"k":"v"}]] becomes [1, [2,
     * {k=v}]].
     */
    private static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                Object value = array.get(i);
                if (value instanceof JSONArray) {
                    value = toList((JSONArray) value);
                }

                else if (value instanceof JSONObject) {
                    value = toMap((JSONObject) value);
                }
                list.add(value);
            }
        }catch (Throwable e){

        }
        return list;
    }

    /**
     * Fetches messages for users and keeps those whose custom data holds key with a value whose
     * toString equals value ignoring case. For example, value "gold" matches a stored "GOLD" or
     * "Gold". Because the key/value test is repeated here, an empty filter returns an empty list
     * rather than every message. Null users, a null SDK list or an error return the list gathered
     * so far.
     */
    private static List<FenraNexInboxMessage> getInternalInboxList(final int type, final Vector<String> users, final String key, final String value) {
        List<FenraNexInboxMessage> inboxMessagesList = new ArrayList<>();
        try {
            if (users != null) {
                String[] array = users.toArray(new String[users.size()]);
                if (key != null && key.length() > 0 && value != null && value.length() > 0) {
                    List<FenraNexInboxMessage> inboxMessages = ContextSdk.getInboxMessage(type, array, KonyMain.getAppContext().getApplicationContext());
                    if (inboxMessages != null) {
                        for (int i = 0; i < inboxMessages.size(); i++) {
                            FenraNexInboxMessage fenraNexInboxMessage = inboxMessages.get(i);
                            // If getCustomData returns null, containsKey throws and the catch
                            // returns the matches collected before that message.
                            Map<String, Object> objectMap = fenraNexInboxMessage.getCustomData();
                            boolean hasKey = objectMap.containsKey(key);
                            if (hasKey) {
                                Object objVal = objectMap.get(key);
                                if (objVal != null) {
                                    String objValStr = objVal.toString();
                                    if (objValStr != null && objValStr.length() > 0) {
                                        if (objValStr.equalsIgnoreCase(value)) {
                                            inboxMessagesList.add(fenraNexInboxMessage);
                                        }
                                    }
                                }
                            }
                        }
                    } else  {
                        Utility.loginfo("There is no data attached for this userid");
                    }
                }
            } else {
                Utility.loginfo("Users is null");
            }
        } catch (Throwable e) {
        }
        return inboxMessagesList;
    }

    /**
     * Triggers DataSyncReceiver's combined GET request directly, swallowing all errors.
     */
    public static void  CallInternalApis(){
        try {
            DataSyncReceiver.doCombineGetRequest(KonyMain.getAppContext().getApplicationContext());
        } catch (Throwable e){

        }
    }

    /**
     * The in-app controls below forward straight to ContextSdk with no try, so any exception
     * reaches the Kony caller.
     */
    public static void resumeInApp(){
        ContextSdk.resumeInApp(KonyMain.getAppContext().getApplicationContext());
    }

    public static void suspendInApp(){
        ContextSdk.suspendInApp(KonyMain.getAppContext().getApplicationContext());
    }

    public static void discardInApp(){
        ContextSdk.discardInApp(KonyMain.getAppContext().getApplicationContext());
    }

    public static void dismissInAppUI(){
        ContextSdk.dismissInApp();
    }

    /**
     * Passes priority 0, which the full overload turns into balanced power accuracy.
     */
    public static void checkLocationSettings(boolean requestModifyLocationSettings, Function locationEnabled, Function locationError){
        checkLocationSettings(0, requestModifyLocationSettings,locationEnabled,locationError);
    }


    public static void checkLocationSettings(final int priority, final boolean requestModifyLocationSettings, final Function locationEnabled, final Function locationError){
        // LocationRequest object with the given priority
        Context context = KonyMain.getAppContext().getApplicationContext();
        try {
            LocationRequest locationRequest;
            // A positive priority goes to the Builder unchanged; 0 or a negative value falls back
            // to PRIORITY_BALANCED_POWER_ACCURACY. The second Builder argument is the update
            // interval in milliseconds, so 10000 means 10 seconds.
            if (priority > 0) {
                locationRequest = new LocationRequest.Builder(priority, 10000).build();
            }else {
                locationRequest = new LocationRequest.Builder(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, 10000).build();
            }

            // builder which allows us to add the LocationRequest.
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            SettingsClient settingsClient = LocationServices.getSettingsClient(context);
            Task<LocationSettingsResponse> result = settingsClient.checkLocationSettings(builder.build());

            result.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    try {
                        // A successful settings check does not by itself report true, because the
                        // value sent is isLocationEnabledForApp. It is false without location
                        // permission, with both providers off, or when the response has no states.
                        // A null locationEnabled throws here and is only logged.
                        if (locationSettingsResponse.getLocationSettingsStates() != null) {
                            locationEnabled.execute(new Boolean[]{isLocationEnabledForApp()});
                        } else {
                            locationEnabled.execute(new Boolean[]{false});
                        }
                    } catch (Throwable e){
                        Utility.loginfo("LocationSettingsResponse exception " +e);
                    }
                }
            });

            result.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // With requestModifyLocationSettings and a failure the user can resolve, the
                    // resolution (the prompt to change the settings) is started; otherwise the
                    // error callback fires.
                    if (requestModifyLocationSettings && e instanceof ResolvableApiException) {
                        // startResolutionForResult needs an Activity, so the Kony activity context
                        // is cast. No Kony function is called on this path, and the outcome
                        // arrives in that activity's result under REQUEST_CHECK_SETTINGS.
                        try {
                            ((ResolvableApiException) e).startResolutionForResult((Activity) KonyMain.getActivityContext(), REQUEST_CHECK_SETTINGS);
                        } catch (Throwable ex) {
                            Utility.loginfo("startResolutionForResult exception " + ex);
                        }
                    } else {
                        try {
                            // Non-resolvable failures, and resolvable ones when no modification
                            // was requested, all report this same fixed string.
                            locationError.execute(new String[]{"SETTINGS_RESOLUTION_REQUIRED"});
                        } catch (Throwable ex) {
                            Utility.loginfo("addOnFailureListener exception " + ex);
                        }
                    }
                }
            });
        } catch (Throwable t) {
            Utility.loginfo("checkLocationSettings exception " +t);
        }
    }

    /**
     * Returns true only when fine or coarse location permission is granted and at least one of the
     * GPS and network providers is enabled. Without permission the providers are never queried.
     */
    public static boolean isLocationEnabledForApp() {
        Context context = KonyMain.getAppContext().getApplicationContext();
        boolean hasPermission = (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        if(!hasPermission) { return false;}
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGpsEnabled || isNetworkEnabled;
    }

    /**
     * Registers a listener on the CampaignActionHelper singleton that passes each campaign to
     * callback as its toJson text. Only Exception is caught inside it, so an Error thrown by the
     * callback propagates out of the listener.
     */
    public static void addCampaignActionButtonClickCallback(Function callback){
        Context context = KonyMain.getAppContext().getApplicationContext();
        CampaignActionHelper helper = CampaignActionHelper.getInstance();
        helper.setCampaignActionListener( (campaign) -> {
            try{
                callback.execute(new String[]{campaign.toJson().toString()});
            }catch (Exception e) {
                Utility.loginfo("exception in addCampaignActionButtonClickCallback : " + e);
            }
        });
    }

    /**
     * Both campaign calls forward to ContextSdk without a context and swallow every error.
     */
    public static void scheduleCampaign(String cmpId, int durationInSec, String userId){
        try {
            ContextSdk.scheduleCampaign(cmpId,durationInSec,userId);
        } catch (Throwable e){

        }
    }

    public static void sendCampaignClickEvent(String campId,String actionText){
        try{
            ContextSdk.sendCampaignClickedActionButton(campId,actionText);
        }catch (Throwable e){

        }
    }

    /**
     * Returns the campaign built from payload as JSON text. It returns "" when the SDK throws or
     * returns null, because calling toJson on a null campaign throws into the same catch.
     */
    public static String handlePush(String payload){
        Context context = KonyMain.getAppContext().getApplicationContext();
        try{
            Campaign campaign = ContextSdk.handlePush(payload,context);
            return campaign.toJson().toString();
        }catch (Throwable e){
        }
        return "";
    }
}
