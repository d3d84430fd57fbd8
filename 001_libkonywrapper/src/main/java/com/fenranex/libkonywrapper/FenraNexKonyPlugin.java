package com.fenranex.libkonywrapper;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.RequiresApi;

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
import semusi.context.ui.AlertPopupData;
import semusi.context.ui.appInbox.FenraNexInboxMessage;
import semusi.context.ui.appInbox.IFenraNexSuccessCallback;
import semusi.context.utility.Utility;
import semusi.geofencing.AIGeofenceController;
import semusi.model.campaign.Campaign;
import semusi.model.user.User;

public class FenraNexKonyPlugin {
    /**
     * Initializes the Contexts with App, SDK keys.
     * @param sdkAppID  string value, present in proj.properties file like Apikey, project id
     * @param sdkAppKey string value, present in proj.properties file like Apikey, project id
     * @param sdkApiKey string value, present in proj.properties file like Apikey, project id
     * @param setAnalyticsTrackingAllowedState (true or false)
     */
    public static void startContext(String sdkAppID, String sdkAppKey, final String sdkApiKey,
                                    final boolean setAnalyticsTrackingAllowedState){
        // Delegates with SSL pinning turned off; use the five-argument overload to turn pinning
        // on.
        startContext(sdkAppID,sdkAppKey,sdkApiKey,false, setAnalyticsTrackingAllowedState);

    }

    /**
     * Initializes the Contexts with App, SDK keys and SSL pinning,
     *               App analytics tracking enables.
     * @param sdkAppID  string value, present in proj.properties file like Apikey, project id
     * @param sdkAppKey string value, present in proj.properties file like Apikey, project id
     * @param sdkApiKey string value, present in proj.properties file like Apikey, project id
     * @param setPinning true, SSL Pinning is enabled
     * @param setAnalyticsTrackingAllowedState ( true,  user analytics tracking are enabled)
     */
    public static void startContext(String sdkAppID, String sdkAppKey, final String sdkApiKey,
                                    final boolean setPinning, final boolean setAnalyticsTrackingAllowedState){
        // The default FirebaseApp is initialized before the SDK starts, so it exists by the time
        // the SDK is set up.
        FirebaseApp.initializeApp(KonyMain.getAppContext().getApplicationContext());
        SdkConfig sdkConfig = new SdkConfig();
        // Both flags must be set on the config before Api.startContext reads it. Changing the
        // config afterwards has no effect on this start.
        sdkConfig.setAnalyticsTrackingAllowedState
                (setAnalyticsTrackingAllowedState);
        sdkConfig.setSSLPinning(setPinning);
        // The keys are registered with initSdk before startContext. Both calls use the application
        // context, so no Activity is held.
        Api.initSdk(sdkAppID, sdkAppKey, sdkApiKey,KonyMain.getAppContext().getApplicationContext());
        Api.startContext(KonyMain.getAppContext().getApplicationContext(), sdkConfig, false);
    }

    /**
     * Initializes the Contexts with App, SDK keys and API key on non-prod accounts
     * @param sdkAppID  string value, present in proj.properties file like Apikey, project id
     * @param sdkAppKey string value, present in proj.properties file like Apikey, project id
     * @param sdkApiKey string value, present in proj.properties file like Apikey, project id
     * @param deviceId string value, not used
     * @param region string value, region of the account
     * @param baseUrl string value, base url of the account
     * @param vectorCerts vector string value ,containing list of certificate pinning keys values
     * */

    public static void startContext(String sdkAppID, String sdkAppKey, String sdkApiKey, String deviceId,
                                    String region, String baseUrl, Vector<String> vectorCerts) {
        FirebaseApp.initializeApp(KonyMain.getAppContext().getApplicationContext());
        SdkConfig sdkConfig = new SdkConfig();
        // A null vectorCerts leaves certList null, and init then runs without a pin list.
        List<String> certList = null;
        try {
            if (vectorCerts != null) {
                // Arrays.asList returns a fixed-size list backed by this array. The SDK receives a
                // list that cannot be resized.
                String[] strings = vectorCerts.toArray(new String[vectorCerts.size()]);
                certList = Arrays.asList(strings);
            }
        }
        catch (Throwable e)
        {
            // A conversion failure is only logged. certList stays null and init still proceeds.
            Utility.loginfo("error in vectorCerts "+e);
        }
        Api.initSdk(
                sdkAppID,
                sdkAppKey,
                sdkApiKey,
                region,
                baseUrl,
                certList,
                KonyMain.getAppContext().getApplicationContext()
        );
        // This path passes a default SdkConfig. Pinning and the analytics flag are not set here;
        // certificates go through initSdk instead.
        Api.startContext(KonyMain.getAppContext().getApplicationContext(),sdkConfig,false);

    }

    /**
     * Checks if the Appid, Appkey, Apikey are available in proj.properties file
     * @return boolean(true,false)
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean validateIntegration() {
        // Each flag starts true and is cleared only by its own check.
        boolean checkAppIdExist = true, checkAppKeyExist = true, checkApikeyExist = true;
        boolean sdkEntryExist=true;
        try {
            Context context = KonyMain.getAppContext().getApplicationContext();
            ContextSdk contextSdk = new ContextSdk(context);
            // A key counts as missing when it is null, empty or whitespace only. For example, "  "
            // has length 2 but trims to 0, so it is missing.
            if (contextSdk.getAppId() == null || !(contextSdk.getAppId().length() > 0)||
                    !(contextSdk.getAppId().trim().length()>0)) {
                Utility.loginfo("Missing Meta-data entry : AppID");
                checkAppIdExist = false;
            }
            if (contextSdk.getAppKey() == null || !(contextSdk.getAppKey().length() > 0)||
                    !(contextSdk.getAppKey().trim().length()>0)) {
                Utility.loginfo("Missing Meta-data entry : AppKey");
                checkAppKeyExist = false;
            }
            if (contextSdk.getApiKey() == null || !(contextSdk.getApiKey().length() > 0)||
                    !(contextSdk.getApiKey().trim().length()>0)) {
                Utility.loginfo("Missing Meta-data entry : ApiKey");
                checkApikeyExist = false;
            }
            // The result is false when any of the three keys is missing; each missing key is logged.
            if (!(checkAppIdExist) || !(checkAppKeyExist) || !(checkApikeyExist)) {
                sdkEntryExist = false;
            }
        }
        catch (Throwable t) {
            Utility.loginfo("exception in validate integration : "+t);
            // Any exception, such as a null app context, reports the integration as invalid rather
            // than propagating.
            sdkEntryExist = false;
        }
        return sdkEntryExist;
    }


    /**
     * set Tag info
     * @param eventName string
     * @param map JSONObject info
     */
    public static void tagEventObj(String eventName, String map) {
        Utility.loginfo("tagEventObj eventName = "+eventName+", map = "+map);
        try {
            // A null or empty map tags nothing. Malformed JSON throws inside this try and is
            // dropped silently, so no event is sent.
            if(map != null && map.length() > 0 ) {
                JSONObject jsonObject = new JSONObject(map);
                if(jsonObject != null) {
                    // Nested JSON objects and arrays are converted recursively into Maps and Lists
                    // before they reach the SDK.
                    Map<String, Object> attr = toMap(jsonObject);
                    Utility.loginfo("tagEventObj eventName = "+eventName+", attr = "+attr);
                    if(attr != null) {
                        // Only a non-null attribute map is forwarded. toMap always returns a map,
                        // possibly empty or partial.
                        ContextSdk.tagEventObj(eventName,attr,KonyMain.getAppContext().getApplicationContext());
                    }
                }
            }
        }
        catch (Throwable throwable) {

        }
    }
    /**
     * set Tag info
     * @param eventName string
     * @param map HashMap info
     */
    public static void tagEvent(String eventName,Map<String,String> map) {
        ContextSdk.tagEvent(eventName,map,KonyMain.getAppContext().getApplicationContext());

    }

    /**
     * Setting the custom variable to SDK
     * @param key : Custom variable key name
     * @param value : value of custom parameter
     */
    public static void setCustomVariable(String key, Object value) {
        // Only Integer, String, Long, Float and Boolean values are forwarded. Any other type, such
        // as Double, or a null value, is ignored without notice. The checks are independent ifs,
        // but each value matches at most one.
        if(value instanceof Integer) {
            ContextSdk.setCustomVariable(key,(Integer) value,KonyMain.getAppContext().getApplicationContext());
        }
        if(value instanceof String) {
            ContextSdk.setCustomVariable(key,(String)value,KonyMain.getAppContext().getApplicationContext());
        }
        if(value instanceof Long) {
            ContextSdk.setCustomVariable(key,(Long) value,KonyMain.getAppContext().getApplicationContext());
        }
        if(value instanceof Float) {
            ContextSdk.setCustomVariable(key,(Float) value,KonyMain.getAppContext().getApplicationContext());
        }
        if(value instanceof Boolean) {
            ContextSdk.setCustomVariable(key,(Boolean) value,KonyMain.getAppContext().getApplicationContext());
        }
    }

    /**
     * To get Custom variables stored in SDK
     * @param key: Custom  variable Key name
     * @return : returns Object value of variable
     */
    public static Object getCustomVariable(String key) {
        return ContextSdk.getCustomVariable(key,KonyMain.getAppContext().getApplicationContext());
    }

    /**
     * returns sdk version of Api.
     * @return string SDK version
     */
    public static String getSdkVersion(){
        return ContextSdk.getSdkVersion();
    }

    /**
     * returns internal id of the device. This id is generated by device by its context.
     * @return String
     */
    public static String getInternalId(){
        return ContextSdk.getInternalId(KonyMain.getAppContext().getApplicationContext());
    }
    /**
     * To get inbox messages Count status
     * @param type:type of the message(seen,unseen,clicked)
     * @param userId: string value, present in proj.properties file like Apikey, project id
     * @param dataKey: key attached to custom data in campaign
     * @param dataVal: value attached to custom data in campaign
     * @return returns int value
     */
    public static int getMessageCount(int type,Vector<String> userId, String dataKey,String dataVal) {
        int msgCount = 0;
        try{
            List<FenraNexInboxMessage> inboxMessagesList = new ArrayList<>();
            // A null userId returns 0 without querying the SDK. getInboxMessage, by contrast,
            // accepts null.
            if(userId != null ) {
                // With both dataKey and dataVal non-empty, the count is the size of the
                // custom-data filtered list. Otherwise the SDK counts directly.
                if(dataKey != null && dataKey.length() > 0 && dataVal != null && dataVal.length() > 0 ) {
                    inboxMessagesList = getInternalInboxList(type,userId,dataKey,dataVal);
                    if(inboxMessagesList != null) {
                        msgCount = inboxMessagesList.size();
                    }
                }
                else {
                    // An empty vector counts messages without a user filter.
                    if(userId != null && userId.size() > 0) {
                        String[] strings = userId.toArray(new String[userId.size()]);
                        msgCount =  ContextSdk.getMessageCount(type,strings, KonyMain.getAppContext());
                    }
                    else {
                        msgCount =  ContextSdk.getMessageCount(type, KonyMain.getAppContext());
                    }

                }
            }
            Utility.loginfo("getMessageCount "+msgCount);
        }
        catch (Throwable throwable) {

        }

        // Exceptions are swallowed, so failures read as a count of 0.
        return msgCount;
    }

    /**
     * retrieve inbox message
     * @param type:type of the message(seen,unseen,clicked)
     * @param userId: string value, present in proj.properties file like Apikey, project id
     * @param dataKey: key attached to custom data in campaign
     * @param dataVal: value attached to custom data in campaign
     * @return returns JsonArray
     */
    public static String getInboxMessage(int type,Vector<String> userId,String dataKey,String dataVal) {

        String messageList = "";
        List<FenraNexInboxMessage> inboxMessagesList = new ArrayList<>();
        JSONArray inboxArray = new JSONArray();
        try {
            // The custom-data filter applies only when both dataKey and dataVal are non-empty.
            // With a null userId the filtered path yields an empty list.
            if(dataKey != null && dataKey.length() > 0 && dataVal != null && dataVal.length() > 0 ) {
                inboxMessagesList = getInternalInboxList(type,userId,dataKey,dataVal);
            }
            else {
                // A null or empty userId falls back to the unscoped inbox query.
                if(userId != null && userId.size() > 0) {
                    String[] strings = userId.toArray(new String[userId.size()]);
                    inboxMessagesList =  ContextSdk.getInboxMessage(type,strings,KonyMain.getAppContext().getApplicationContext());
                }
                else {
                    inboxMessagesList =  ContextSdk.getInboxMessage(type,KonyMain.getAppContext().getApplicationContext());

                }
            }

            // Each message is serialized with toJson, so the result is a JSON array of message
            // objects.
            if(inboxMessagesList != null) {
                for( int i = 0; i < inboxMessagesList.size(); i++ ) {
                    FenraNexInboxMessage fenraNexInboxMessage = inboxMessagesList.get(i);
                    inboxArray.put(fenraNexInboxMessage.toJson());
                }
            }
        }
        catch (Throwable e) {
            // This assignment is overwritten below. After an exception the messages already
            // collected are still returned, for example "[]" if none were added, never "".
            messageList = "";
        }

        if(inboxArray != null ) {
            messageList = inboxArray.toString();
        }
        Utility.loginfo("getInboxMessage "+messageList);
        return messageList;
    }

    /**
     * get inbox message by message id
     * @param messageId:message id
     * @param userId: string value, present in proj.properties file like Apikey, project id
     * @return returns String
     */
    public static String getInboxMessageForId( String messageId, String userId) {
        String inboxmsg  = "";
        try{
            // A null or empty messageId returns "" without calling the SDK.
            if(messageId != null && messageId.length() > 0) {
                FenraNexInboxMessage inboxMessage = null;
                // An empty userId selects the lookup without a user.
                if(userId != null && userId.length() > 0) {
                    inboxMessage = ContextSdk.getInboxMessageForId(messageId,userId,KonyMain.getAppContext().getApplicationContext());
                }
                else{
                    inboxMessage = ContextSdk.getInboxMessageForId(messageId,KonyMain.getAppContext().getApplicationContext());
                }
                if(inboxMessage != null) {
                    JSONObject messageObj = inboxMessage.toJson();
                    // A message whose toJson is null also yields "".
                    if(messageObj != null) {
                        inboxmsg = messageObj.toString();
                    }
                }
            }
            Utility.loginfo("getInboxMessageForId "+inboxmsg);
        }
        catch (Throwable e) {

        }
        return inboxmsg;
    }

    /**
     * Updating status of inbox message (seen,unseen,clicked) by message id
     * @param messageId:message id
     * @param type:type of the message(seen,unseen,clicked)
     * @param userId: string value, present in proj.properties file like Apikey, project id
     * @return boolean value
     */
    public static boolean updatedInboxMessage( String messageId,int type, String userId) {
        boolean isSuccess = false;
        try{
            // A null or empty messageId returns false. The user-scoped and unscoped branches call
            // differently named SDK methods.
            if(messageId != null && messageId.length() > 0) {
                if(userId != null && userId.length() > 0) {
                    isSuccess = ContextSdk.updatedInboxMessage(messageId,type,userId,KonyMain.getAppContext().getApplicationContext());
                }
                else {
                    isSuccess = ContextSdk.updateInboxMessage(messageId,type,KonyMain.getAppContext().getApplicationContext());
                }
            }
            else {
                isSuccess = false;
            }
        }
        catch (Throwable e) {
        }
        return isSuccess;
    }

    /**
     * Updates inbox messages details in sdk
     * @param timeout: specifies time in "milliseconds" to wait for connection to establish with a server to retrieve the events.
     * @param function:Once SDK get inbox messages from servers, and identifies some changes from cache messages, then this callback will be triggered. Response of the callback is "true".
     * If there is no update from server, then SDK will not trigger this callback.
     */
    public static void synchronizeInbox(int timeout,Function function) {
        Context context = KonyMain.getAppContext().getApplicationContext();
        try{
            // The sync is started on the main looper. This method returns before the sync begins,
            // and exceptions thrown inside run are not caught by this try.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ContextSdk.synchronizeInbox(new IFenraNexSuccessCallback() {
                        @Override
                        public void callback(boolean b) {
                            // The JS callback is optional. Its result arrives as a one-element
                            // Boolean array.
                            if(function != null ) {
                                try {
                                    // Errors thrown by the JS function are logged so they do not
                                    // escape into the SDK callback.
                                    function.execute(new Boolean[]{b});
                                }
                                catch (Throwable e) {
                                    Utility.loginfo("LibKonyWrapper: execute "+e);
                                }
                            }
                        }
                    },timeout, context);
                }
            });
        }
        catch (Throwable t) {
            Utility.loginfo("synchronizeInbox : exception "+t);
        }
    }

    /**
     * retrieving User information for single user
     * @return :String returns User information
     */
    public static String getUser() {
        User user = ContextSdk.getUser(KonyMain.getAppContext().getApplicationContext());
        // A null user returns "" rather than null to the JS side.
        if(user != null) {
            Utility.loginfo("user name "+user.getName());
            return user.toString();
        }
        return "";
    }

    /**
     * retrieving User information by user object
     * @param userId: user object id (userId)
     * @return :String returns User information
     */
    public static String getUser(Vector<String> userId) {
        JSONArray jsonArray = new JSONArray();
        // A null vector throws NullPointerException to the caller, since there is no try here. An
        // empty vector returns "".
        if(!userId.isEmpty()) {
            ArrayList<String> userIds = new ArrayList<String>(userId);
            ArrayList<User> user = ContextSdk.getUser(userIds,KonyMain.getAppContext().getApplicationContext());
            if(user != null) {
                for (int i = 0; i< user.size(); i++) {
                    // Each user is stored as its toString text, so the result is an array of
                    // strings rather than nested JSON objects.
                    jsonArray.put(user.get(i).toString());
                }
                Utility.loginfo("getUser with userid "+jsonArray);
                // A null SDK result falls through and returns "".
                return jsonArray.toString();
            }
        }
        return "";
    }

    /**
     * set user object with information (useful for user speceific campaigns)
     * @param userStr: String value containing user information
     */
    public static void setUser(String userStr) {
        try{
            Utility.loginfo("userStr "+userStr);
            // Parse or construction failures are caught below and only logged. No user is set in
            // that case.
            if(Utility.isValidObject(userStr)) {
                JSONObject userObj = new JSONObject(userStr);
                User user = new User(userObj);
                Utility.loginfo("user name"+user.getName());
                ContextSdk.setUser(user,KonyMain.getAppContext().getApplicationContext());
            }
        }
        catch (Throwable t) {
            Utility.loginfo("setUser exception t "+t);
        }

    }

    /**
     * synchronize today's server side data to Application level SDK by using this API.
     * @param timeout: specifies time in "milliseconds" to wait for connection to establish with a server to retrieve the events.
     * @param successFunction: Once SDK get server events data, and sync it to application level, the "onSuccess" from the callback will trigger.
     * @param failureFunction: SDK triggers this function if anything goes wrong. For example, there is a issue with server connection, or, invalid API key used, or invalid payload in request.
     */
    public static void synchronizeData(int timeout, Function successFunction, Function failureFunction) {
        // As with synchronizeInbox, the work is posted to the main thread, so the callbacks fire
        // asynchronously after this returns.
        Context context = KonyMain.getAppContext().getApplicationContext();
        try{
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ContextSdk.synchronizeData(new IFenraNexDataCallback() {
                        @Override
                        public void onSuccess() {
                            if(successFunction != null ) {
                                try {
                                    // On success the JS function receives [true]. On failure it
                                    // receives the SDK's message string.
                                    successFunction.execute(new Boolean[]{true});
                                }
                                catch (Throwable e) {
                                    Utility.loginfo("LibKonyWrapper: execute "+e);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if(failureFunction != null) {
                                try {
                                    failureFunction.execute(new String[]{message});
                                }
                                catch (Throwable e) {
                                    Utility.loginfo("LibKonyWrapper: execute "+e);
                                }
                            }

                        }
                    },timeout,context);
                }
            });
        }
        catch (Throwable t) {
            Utility.loginfo("synchronizeData : exception "+t);
        }
    }

    /**
     * To get callback when a campaign message is viewed.
     * eg: In campaign if url is set then on viewing the message it will navigate to the url and we can record if required
     * @param function: used to communicate with javascript
     */
    public static void sendClickCallback(Function function) {
        // Registration runs on the main thread. Each call constructs a new receiver with this
        // callback.
        Context context = KonyMain.getAppContext().getApplicationContext();
        Handler handler= new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ClickCallback clickCallback = new ClickCallback() {
                    @Override
                    public void clickPayload(String payload)
                    {
                        // Null or empty payloads are not delivered to JS.
                        if(payload != null && payload.length() > 0 && function != null) {
                            try {
                                Utility.loginfo("FenraNexKonyPlugin : sendClickCallback : "+payload);
                                function.execute(new String[]{payload});
                            }
                            catch (Throwable e) {
                                Utility.loginfo("FenraNexKonyPlugin : sendClickCallback : error "+e);
                            }
                        }
                    }
                };
                // The receiver is registered through its constructor only. No reference is kept
                // here.
                new campaignCampsReceiver(clickCallback);
            }
        });
    }
    /**
     * callback for push message received
     * @param function: used to communicate with javascript
     */

    public static void sendPushClickCallback(Function function) {
        Context context = KonyMain.getAppContext().getApplicationContext();
        Handler handler= new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PushCallback pushCallback = new PushCallback() {
                    @Override
                    public void pushPayload(String payload)
                    {
                        // The same empty-payload rule applies as for campaign clicks.
                        if(payload != null && payload.length() > 0 && function != null) {
                            try {
                                Utility.loginfo("FenraNexKonyPlugin : sendClickCallback : "+payload);
                                function.execute(new String[]{payload});
                            }
                            catch (Throwable e) {
                                Utility.loginfo("FenraNexKonyPlugin : sendClickCallback : error "+e);
                            }
                        }
                    }
                };
                new campaignCampsReceiver(pushCallback);
            }
        });
    }
    /**
     * To get callback when a push action button is clicked.
     * @param function: used to communicate with javascript
     */

    public static void sendPushActionClickCallback(Function function) {
        Context context = KonyMain.getAppContext().getApplicationContext();
        Handler handler= new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                PushActionCallback pushActionCallback = new PushActionCallback() {
                    @Override
                    public void pushActionPayload(String payload)
                    {
                        // Validity is decided by Utility.isValidObject here, not by a length
                        // check.
                        if(Utility.isValidObject(payload) && function != null) {
                            try {
                                Utility.loginfo("FenraNexKonyPlugin : sendPushActionClickCallback : "+payload);
                                function.execute(new String[]{payload});
                            }
                            catch (Throwable e) {
                                Utility.loginfo("FenraNexKonyPlugin : sendPushActionClickCallback : error "+e);
                            }
                        }
                    }
                };
                new campaignCampsReceiver(pushActionCallback);
            }
        });
    }

    /**
     * Push notification received tracked
     * @param remoteMessage:remote message object received from firebase
     */
    public static void pushNotificationReceived(RemoteMessage remoteMessage) {
        try{
            ContextSdk.pushNotificationReceived(remoteMessage,KonyMain.getAppContext().getApplicationContext());
        }
        catch (Throwable e) {

        }
    }

    /**
     * Push notification viewed tracked
     * @param remoteMessage:remote message object received from firebase
     */
    public static void pushNotificationViewed(RemoteMessage remoteMessage) {
        try{
            ContextSdk.pushNotificationViewed(remoteMessage,KonyMain.getAppContext().getApplicationContext());
        }
        catch (Throwable e) {

        }
    }

    /**
     * Push notification clicked tracked
     * @param remoteMessage:remote message data received from firebase
     */
    public static void pushNotificationClicked(Map<String,String> remoteMessage) {
        try{
            ContextSdk.pushNotificationClicked(remoteMessage,KonyMain.getAppContext().getApplicationContext());
        }
        catch (Throwable e) {

        }
    }

    /**
     * Push notification clicked tracked
     * @param remoteMessage:remote message payload received from firebase
     */
    public static void pushNotificationClicked(String remoteMessage) {
        try{
            ContextSdk.pushNotificationClicked(remoteMessage,KonyMain.getAppContext().getApplicationContext());
        }
        catch (Throwable e) {

        }
    }


    /**
     * Builds and shows the FenraNex notification for the given payload.
     * @param message : Contains the key-values from the Remote message
     */
    public  static void handleFenraNexNotification(String message) {
        try {
        // The notification id is generated first because the action pending intents and the push
        // itself must share the same id.
        int notificationId = Utils.generatePushMessageNotificationId(KonyMain.getAppContext().getApplicationContext());
        // The intents are built from the Activity context, so this needs a live Kony activity.
        ArrayList<PendingIntent> pendingIntents = Utils.createNotificationPendingIntentsFromMap(KonyMain.getActivityContext(),message,notificationId);
        ContextSdk.handleFenraNexPush(message,
                Utils.createPendingIntent(message,KonyMain.getActivityContext()),
                Utils.deletePendingIntent(KonyMain.getActivityContext()),
                KonyMain.getActivityContext(),pendingIntents,notificationId);
        }
        catch (Throwable t){
            // Any failure while building intents or showing the push is logged, and no
            // notification is shown.
            Utility.loginfo("exception in handleFenraNexNotification "+t);
        }
    }

    /**
     * return true or false to determine if message is fenranex push message or not
     * @param pushMessage: received from firebase
     * @return true if it is an FenraNex push message
     */
    public static boolean isFenraNexNotification(String pushMessage) {
        boolean isFenraNex = false;
        try{
             // Errors are treated as "not an FenraNex message" and return false.
             isFenraNex =  ContextSdk.isFenraNexNotification(pushMessage);
        }
        catch (Throwable e) {

        }
        return isFenraNex;
    }

    /**
     * return true or false to determine if message is fenranex push message or not
     * @param remoteMessage : received from firebase
     * @return true if it is an FenraNex push message
     */
    public static boolean isFenraNexNotification(RemoteMessage remoteMessage) {
        boolean isFenraNex = false;
        try {
            isFenraNex= ContextSdk.isFenraNexNotification(remoteMessage);
        }
        catch (Throwable e) {

        }
        return isFenraNex;
    }

    /**
     * set multiple user object with information (useful for user specific)
     * @param userId list of user ids
     */
    public static void setUserId(Vector<String> userId) {
        try{
            // A null vector throws here and is caught and logged. An empty vector sets nothing.
            if(!userId.isEmpty()) {
            String[] strings = userId.toArray(new String[userId.size()]);
                ContextSdk.setUser(strings,KonyMain.getAppContext().getApplicationContext());
            }
        }
        catch (Throwable e) {
            Utility.loginfo("exception : in setUserId : "+e);
        }
    }
    /**
     * get multiple userid object with information (useful for user specific)
     * @return userids
     */
    public static String getUserId() {
        String userids = "";
        JSONArray array = new JSONArray();
        try{
            String useridsStr = ContextSdk.getUserId(KonyMain.getAppContext().getApplicationContext());
            // The SDK value is a JSON array string. A null or empty value gives "".
            if(useridsStr != null && useridsStr.length() > 0 ) {
                JSONArray jsonArray = new JSONArray(useridsStr);
                if(jsonArray != null && jsonArray.length() > 0 ) {
                    for(int i = 0 ; i < jsonArray.length() ; i++) {
                        // Elements are copied one by one, so an empty array also returns "" rather
                        // than "[]".
                        array.put(jsonArray.get(i));
                    }
                }
                else {
                    Utility.loginfo("User id list is empty");
                }
            }
            else {
                Utility.loginfo("User id list is empty");
            }
            if(array != null && array.length() > 0) {
                userids = array.toString();
            }
        }
        catch (Throwable e) {

        }
        return userids;
    }

    /**
     * return silentpush status from fenranex push message
     * @param message : received from firebase
     * @return true if the push is silent
     */
    public static boolean isSilentPush(String message) {
        boolean silentPushStatus = false;
        try {

            // The sp flag is read only from FenraNex messages. Other payloads return false.
            boolean isFenraNex =  ContextSdk.isFenraNexNotification(message);
            if(isFenraNex) {
                JSONObject remoteobj = new JSONObject(message);
                if(remoteobj.has("sp")) {
                    // optBoolean also accepts the string "true". Any other non-boolean value reads
                    // as false.
                    silentPushStatus = remoteobj.optBoolean("sp");
                }
                else {
                    silentPushStatus = false;
                }
            }
        }
        catch (Throwable t) {
            // Invalid JSON reports the push as not silent.
            Utility.loginfo("exception in Silent push parsing : "+t);
            silentPushStatus = false;
        }
        return silentPushStatus;
    }

    /**
     * Used to handle whether on clicking the push need to open clicked content or not(url present in the payload)
     * @param message :  String value, need to pass fenranex push message received from firebase
     */
    public static  void handleClickOnPush(final String message) {
        try {
            ContextSdk.handleOpenLinkUrl(message,KonyMain.getAppContext().getApplicationContext());
        }
        catch (Throwable t) {
            Utility.loginfo("exception in handleClickOnPush : "+t);
        }
    }
    /**
     * toMap recurses with toList for nested structures. On the first error it stops and returns
     * the entries collected so far.
     */
    private static Map<String, Object> toMap(JSONObject jsonobj)  {
        Map<String, Object> map = new HashMap<String, Object>();
        try{
            Iterator<String> keys = jsonobj.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                Object value = jsonobj.get(key);
                if (value instanceof JSONArray) {
                    value = toList((JSONArray) value);
                }
                else if(value instanceof JSONObject) {
                    value = toMap((JSONObject) value);
                }
                map.put(key, value);
            }
        }
        catch (Throwable throwable) {

        }
        return map;
    }
    private static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<Object>();
        try {
            // Errors end the loop early, so a partial list is returned.
            for (int i = 0; i < array.length(); i++) {
                Object value = array.get(i);
                if (value instanceof JSONArray) {
                    value = toList((JSONArray) value);
                }
                else if(value instanceof JSONObject) {
                    value = toMap((JSONObject) value);
                }
                list.add(value);
            }
        }
        catch (Throwable throwable) {

        }
        return list;
    }
    /**
     * This returns only messages whose custom data holds dataKey with a value that matches
     * dataVal, ignoring case. The value is compared through toString, so a numeric 5 matches "5".
     * A null userId gives an empty list.
     */
    private static List<FenraNexInboxMessage> getInternalInboxList(int type,Vector<String> userId, String dataKey,String dataVal) {
        List<FenraNexInboxMessage> inboxMessagesList = new ArrayList<>();
        try {
            if(userId != null) {
                String[] strings = userId.toArray(new String[userId.size()]);
                if(dataKey != null && dataKey.length() > 0 && dataVal != null && dataVal.length() > 0 ) {
                    List<FenraNexInboxMessage> inboxMessages =  ContextSdk.getInboxMessage(type,strings,KonyMain.getAppContext().getApplicationContext());
                    if(inboxMessages != null ) {
                        for( int i = 0; i < inboxMessages.size(); i++ ) {
                            FenraNexInboxMessage fenraNexInboxMessage = inboxMessages.get(i);
                            Map<String, Object> objectMap = fenraNexInboxMessage.getCustomData();
                            boolean hasKey = objectMap.containsKey(dataKey);
                            if(hasKey) {
                                Object objVal = objectMap.get(dataKey);
                                if(objVal != null) {
                                    String objValStr = objVal.toString();
                                    // Null or empty values never match.
                                    if(objValStr != null && objValStr.length() > 0 ) {
                                        if(objValStr.equalsIgnoreCase(dataVal)) {
                                            inboxMessagesList.add(fenraNexInboxMessage);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else {
                        Utility.loginfo("There is no data attached for this userid");
                    }
                }
            }
            else {
                Utility.loginfo("Users is null");
            }
        }
        catch (Throwable t) {

        }
        return inboxMessagesList;
    }

    /**
     * internal function call
     */
    public static void CallInternalApis() {
        try{
        DataSyncReceiver.doCombineGetRequest(KonyMain.getAppContext().getApplicationContext());
        }
        catch (Throwable throwable) {

        }
    }
    public static void resumeInApp() {
        ContextSdk.resumeInApp(KonyMain.getAppContext().getApplicationContext());
    }
    public static void suspendInApp() {
        ContextSdk.suspendInApp(KonyMain.getAppContext().getApplicationContext());
    }
    public static void discardInApp() {
        ContextSdk.discardInApp(KonyMain.getAppContext().getApplicationContext());
    }
    public static void dismissInAppUI() {
        ContextSdk.dismissInApp();
    }
    /**
     to check if location settings are enabled or not,
     if not enabled then the user can have a choice of whether to enable or not.
     */
    public static void checkLocationSettings(String title, String message) {
        boolean isLocationOn = Utils.isLocationEnabled(KonyMain.getActivityContext());
        if(!isLocationOn) {
            Utils.showAlert(title,message, KonyMain.getActivityContext());
        }
    }

    /**
     * Adds a callback handler when interacting with Campaign action buttons
     * @param function : callback function, receives the campaign as Json text
     */
    public static void addCampaignActionButtonClickCallback(Function function) {
        KonyMain.getAppContext().getApplicationContext();
        CampaignActionHelper helper = CampaignActionHelper.getInstance();
        // Each campaign is passed to JS as JSON text. A null function raises an exception that is
        // caught and logged, not propagated.
        helper.setCampaignActionListener(campaign-> {
            try {
                function.execute(new String[]{campaign.toJson().toString()});
            } catch (Exception e) {
                Utility.loginfo("exception in addCampaignActionButtonClickCallback : " + e);
            }
        });
    }

    /**
     * to schedule the campaign
     * @param cmpId: campaign id
     * @param durationInSec: delay before the campaign is shown
     * @param userId: user id
     */

    public static void scheduleCampaign(String cmpId, int durationInSec, String userId) {
        try {
            ContextSdk.scheduleCampaign(cmpId, durationInSec, userId);
        }
        catch (Throwable t) {

        }
    }

    public static void sendCampaignClickEvent(String campaignID, String type) {
        try {
            ContextSdk.sendCampaignClickedActionButton(campaignID,type);
        }
        catch (Throwable t) {

        }
    }

    public  static String handlePush(String notification) {
        Context context = KonyMain.getAppContext().getApplicationContext();
        try {
             Campaign campaign = ContextSdk.handlePush(notification,context);
             // If handlePush returns null, the NullPointerException is caught and "" is returned.
             return campaign.toJson().toString();
        }
        catch (Throwable e) {
            Utility.loginfo("exception in handlePush "+e);
        }
        return "";
    }

    public static void dismissNotification(int notificationId) {
           // The Activity context is used, so a Kony activity must exist.
           ContextSdk.cancelNotification(notificationId, KonyMain.getActivityContext());
    }
    public static void registerGeofence() {
        Context context = KonyMain.getAppContext().getApplicationContext();
        AIGeofenceController.getInstance().register(context);
    }

    /**
     * Colors and the URL are passed through unchecked. Any failure is only logged.
     */
    public static void showCustomAlert(String title, String message,String url, String backgroundcolor,String textcolor, String btnbgcolor) {
        try {
            Context context = KonyMain.getAppContext().getApplicationContext();
            AlertPopupData alertPopupData = new AlertPopupData();
            alertPopupData.setTitle(title);
            alertPopupData.setMessage(message);
            alertPopupData.setUrl(url);
            alertPopupData.setBackgroundColor(backgroundcolor);
            alertPopupData.setTextColor(textcolor);
            alertPopupData.setButtonBGColor(btnbgcolor);
            Utility.showAlertPopup(context,alertPopupData);
        }
        catch (Throwable t) {
            Utility.loginfo("exception in showCustomAlert "+t);
        }
    }

    public static void showCustomAlertWithCallback(String title, String message,String url, String campaignId,
                                                   String backgroundcolor, String textcolor,
                                                   String btnTxtColor, String btnbgcolor, String btnTxt, String crossIconColor, Function function) {
        try {
            Context context = KonyMain.getAppContext().getApplicationContext();
            AlertPopupData alertPopupData = new AlertPopupData();
            alertPopupData.setUrl(url);
            alertPopupData.setTitle(title);
            alertPopupData.setMessage(message);
            alertPopupData.setBackgroundColor(backgroundcolor);
            alertPopupData.setTextColor(textcolor);
            alertPopupData.setButtonTextColor(btnTxtColor);
            alertPopupData.setButtonBGColor(btnbgcolor);
            alertPopupData.setButtonText(btnTxt);
            alertPopupData.setCrossIconColor(crossIconColor);
            alertPopupData.setCampaignData(campaignId);
            // The popup is shown first and the positive-button receiver is registered after it. A
            // JS callback fires only once that registration has happened.
            Utility.showCustomAlertPopup(context,alertPopupData);
            AlertActionCallback alertActionCallback = new AlertActionCallback() {
                @Override
                public void onPositiveCallback(String payload) {
                    try {
                        System.out.println("wrapper callback triggered for positive callback");
                        // A null function causes an exception that is caught and logged.
                        function.execute(new String[]{payload});
                    }
                    catch (Exception e)
                    {
                        Utility.loginfo("exception in positiveButton "+e);
                    }
                }
            };
            new campaignCampsReceiver(alertActionCallback);
        }
        catch (Throwable t) {
            Utility.loginfo("exception in showCustomAlert "+t);
        }
    }

    public static boolean hasBackgroundLocationPermission() {
        // The application context is reached through the Activity context, so a Kony activity must
        // be live for this to work.
        Context context = KonyMain.getActivityContext().getApplicationContext();
        return Utility.hasBackgroundLocationPermission(context);
    }
}
