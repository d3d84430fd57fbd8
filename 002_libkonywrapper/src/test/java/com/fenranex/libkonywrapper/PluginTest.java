/*
 * Self-contained suite that repeats the plugin checks with its own setup instead of Base and
 * compares stored JSON strings exactly. The j helper swaps single quotes for double quotes so
 * expected strings match what org.json writes. push routes each message through a freshly created
 * FirebaseCustomListener, so inbox and notification tests take the same path as a real delivery.
 * The tests cover key storage, events, custom variables, users, inbox filters, synchronisation
 * callbacks including null ones, tap intents, tracking, in-app scheduling, campaign callbacks,
 * location checks, listener intents and id wrap, and string preferences.
 */
package com.fenranex.libkonywrapper;

import static com.fenranex.libkonywrapper.FenraNexKonyPlugin.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.location.LocationManager;
import android.os.Looper;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.konylabs.android.KonyMain;
import com.konylabs.vm.Function;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    Application app;
    SharedPreferences sdk;
    List<Object> got = new ArrayList<>();
    /**
     * Unlike Base, this flattens every argument into one list, so got reads as the sequence of
     * values passed across all callbacks.
     */
    Function fn = a -> { got.addAll(Arrays.asList(a)); return null; };

    @Before
    public void open() throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        app = RuntimeEnvironment.getApplication();
        sdk = app.getSharedPreferences("fenranex_sdk", 0);
        ComponentName kony = new ComponentName(app, KonyMain.class);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(kony);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(kony, launcher);
        // Runs after the launcher filter is registered, and these default keys make
        // validateIntegration true at the start of each test.
        startContext("a", "b", "c", true);
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    /**
     * For example, j("{'a':1}") gives {"a":1}, the form org.json writes back, so plain string
     * equality checks work.
     */
    static String j(String s) { return s.replace('\'', '"'); }
    static Vector<String> v(String... s) { return new Vector<>(Arrays.asList(s)); }
    static RemoteMessage rm(String m) { return new RemoteMessage(Collections.singletonMap("message", m)); }
    JSONArray arr(String k) throws JSONException { return new JSONArray(sdk.getString(k, "[]")); }
    static AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }
    /**
     * Unlike Base.tap, this launches a new KonyMain with the intent and then idles the looper.
     */
    static void tap(Intent i) { Robolectric.buildActivity(KonyMain.class, i).setup(); idle(); }
    List<Notification> notes() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
    void push(String m) { Robolectric.buildService(FirebaseCustomListener.class).create().get().onMessageReceived(rm(m)); }
    String keys() { return sdk.getString("appId", null) + " " + sdk.getString("appKey", null) + " " + sdk.getString("apiKey", null); }

    @Test
    public void startContextStoresKeysAndFlags() throws Exception {
        // Clears FirebaseApp's default instance through reflection so the test can show that
        // startContext initialises it again.
        Field f = FirebaseApp.class.getDeclaredField("defaultApp");
        f.setAccessible(true);
        f.set(null, null);
        startContext("i", "k", "p", false);
        assertNotNull(f.get(null));
        // The four-argument form with false stores both tracking and pinning as false.
        assertEquals("i k p false false", keys() + " " + sdk.getBoolean("tracking", true) + " " + sdk.getBoolean("pinning", true));
        startContext("i", "k", "p", true, true);
        assertTrue(sdk.getBoolean("tracking", false) && sdk.getBoolean("pinning", false));
        startContext("i2", "k2", "p2", "d", "eu", "https://b", v("c1", "c2"));
        assertEquals(j("i2 k2 p2 eu https://b ['c1','c2']"), keys() + " " + sdk.getString("region", null) + " " + sdk.getString("baseUrl", null) + " " + sdk.getString("certs", null));
    }

    @Test
    public void validateIntegrationFollowsKeys() {
        assertTrue(validateIntegration());
        sdk.edit().remove("appKey").commit();
        assertFalse(validateIntegration());
        sdk.edit().clear().commit();
        assertFalse(validateIntegration());
    }

    @Test
    public void validateIntegrationFailsWithAnyKeyBlank() {
        // A blank (space-only) or empty key makes validation fail even though all three keys are
        // present.
        startContext("x", " ", "x", true);
        assertFalse(validateIntegration());
        startContext("", "x", "x", true);
        assertFalse(validateIntegration());
    }

    @Test
    public void tagEventsStoresNameAndAttributes() throws Exception {
        tagEvent("e1", Collections.singletonMap("k", "v"));
        tagEventObj("e2", j("{'a':[1,{'b':2}],'o':{'c':'d'}}"));
        JSONArray e = arr("events");
        // A map event is stored as {"name":...,"attrs":{...}} with the keys in that order.
        assertEquals(j("{'name':'e1','attrs':{'k':'v'}}"), e.get(0).toString());
        JSONObject a = e.getJSONObject(1).getJSONObject("attrs");
        assertEquals("e2 2 d", e.getJSONObject(1).get("name") + " " + a.getJSONArray("a").getJSONObject(1).get("b") + " " + a.getJSONObject("o").get("c"));
    }

    @Test
    public void tagEventObjDropsEmptyOrBadJson() throws Exception {
        tagEventObj("x", "");
        // Empty, null and malformed attribute JSON are all dropped without storing an event.
        tagEventObj("x", null);
        tagEventObj("x", "{bad");
        assertEquals(0, arr("events").length());
    }

    @Test
    public void customVariablesComeBackAsSet() {
        Object[] vals = {7, "s", 8L, 1.5f, true};
        for (Object o : vals) setCustomVariable("k" + o, o);
        for (Object o : vals) assertEquals(o, getCustomVariable("k" + o));
    }

    @Test
    public void customVariableIgnoresDoubleAndNull() {
        // The double and null writes leave the earlier int 1 in place, and a key only ever set
        // with a double reads back as null.
        setCustomVariable("d", 1);
        setCustomVariable("d", 2.5d);
        setCustomVariable("d", null);
        setCustomVariable("e", 2.5d);
        assertEquals(1, getCustomVariable("d"));
        assertNull(getCustomVariable("e"));
    }

    @Test
    public void sdkVersionAndStableInternalId() {
        assertEquals("stand-in 1.0", getSdkVersion());
        String id = getInternalId();
        // The id is 36 characters long and stays the same across calls.
        assertEquals(36, id.length());
        assertEquals(id, getInternalId());
    }

    @Test
    public void usersComeBackAsJson() {
        String u = j("{'id':'u1','name':'N'}");
        setUser(u);
        assertEquals(u, getUser());
        assertEquals(new JSONArray().put(u).toString(), getUser(v("u1")));
        setUserId(v("a", "b"));
        assertEquals(j("['a','b']"), getUserId());
    }

    @Test
    public void usersUnknownInputGivesEmpty() {
        // The literal "null", bad JSON and an empty uid list leave nothing stored, so every getter
        // returns "".
        setUser("null");
        setUser("{bad");
        setUserId(v());
        assertEquals("", getUser() + getUserId() + getUser(v()));
    }

    @Test
    public void inboxListsCountsFindsAndUpdates() throws Exception {
        push(j("{'cid':'c1','uid':'u1','cdata':{'k':'v'}}"));
        push(j("{'cid':'c2','uid':'u2'}"));
        // A null filter key and value behave like empty ones, so both messages are counted.
        assertEquals(2, getMessageCount(0, v(), null, null));
        assertEquals(1, getMessageCount(1, v("u2"), "", ""));
        assertEquals(1, getMessageCount(0, v("u1", "u2"), "k", "v"));
        assertEquals("c1", new JSONArray(getInboxMessage(0, v("u1"), null, null)).getJSONObject(0).get("cid"));
        assertEquals(2, new JSONArray(getInboxMessage(1, v(), "", null)).length());
        assertEquals("c2", new JSONObject(getInboxMessageForId("c2", "")).get("cid"));
        // After c1 moves to status 2, exactly one message is counted at that status.
        assertTrue(updatedInboxMessage("c1", 2, "u1"));
        assertEquals(2, new JSONObject(getInboxMessageForId("c1", "u1")).get("status"));
        assertEquals(1, getMessageCount(2, v(), null, null));
    }

    @Test
    public void inboxCustomDataFilter() throws Exception {
        push(j("{'cid':'c1','uid':'u1','cdata':{'k':'VAL'}}"));
        push(j("{'cid':'c2','uid':'u1','cdata':{'k':5}}"));
        push(j("{'cid':'c3','uid':'u1','cdata':{'x':'val'}}"));
        push(j("{'cid':'c4','uid':'u2','cdata':{'k':'val'}}"));
        push(j("{'cid':'c5','uid':'u1'}"));
        // Of the u1 messages only c1 matches: 'VAL' equals "val" ignoring case, c2's value 5
        // differs, c3 has a different key and c5 has no cdata. c4 matches the value but belongs to
        // u2.
        JSONArray a = new JSONArray(getInboxMessage(0, v("u1"), "k", "val"));
        assertEquals("1 c1", a.length() + " " + a.getJSONObject(0).get("cid"));
        assertEquals(1, getMessageCount(0, v("u1"), "k", "5"));
        assertEquals(0, getMessageCount(2, v("u1"), "k", "val"));
        // A null uid vector yields "[]" and zero counts regardless of the filters.
        assertEquals("[]", getInboxMessage(0, null, "k", "val"));
        assertEquals(0, getMessageCount(0, null, "k", "val") + getMessageCount(0, null, null, null));
    }

    @Test
    public void synchronizeCallsBackAndSendsEvents() throws Exception {
        push(j("{'cid':'c1'}"));
        synchronizeInbox(5, fn);
        idle();
        synchronizeInbox(5, fn);
        idle();
        tagEvent("e", new HashMap<>());
        synchronizeData(5, fn, fn);
        idle();
        // The two inbox syncs and one data sync record only two true values between them. Which of
        // the three calls stays silent is not checked.
        assertEquals(Arrays.asList(true, true), got);
        assertEquals(0, arr("events").length());
        tagEvent("e", new HashMap<>());
        CallInternalApis();
        assertEquals(2, arr("sent_events").length());
        sdk.edit().remove("appKey").commit();
        // With appKey missing, the third recorded value is a String from the failure path, since
        // fn serves as both functions.
        synchronizeData(5, fn, fn);
        idle();
        assertEquals(3, got.size());
        assertTrue(got.get(2) instanceof String);
    }

    @Test
    public void nullFunctionsAreSkipped() throws Exception {
        push(j("{'cid':'c1'}"));
        tagEvent("e", new HashMap<>());
        // Null functions are accepted at every entry point. The pending event is still sent, and
        // the inbox_changed flag ends up false.
        synchronizeData(1, null, null);
        synchronizeInbox(1, null);
        sendPushClickCallback(null);
        addCampaignActionButtonClickCallback(null);
        idle();
        sendCampaignClickEvent("c1", "t");
        checkLocationSettings(false, null, null);
        // A tap carrying ai_push and content while no push callback is registered must complete
        // without failing.
        tap(new Intent().putExtra("ai_push", true).putExtra("ai_content", "x"));
        assertEquals(1, arr("sent_events").length());
        assertFalse(sdk.getBoolean("inbox_changed", true));
    }

    @Test
    public void inAppClickHandsCustomData() {
        sendClickCallback(fn);
        idle();
        handlePush(j("{'cid':'c9','title':'T','cdata':{'k':'v'}}"));
        scheduleCampaign("c9", 0, "u");
        idle();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(j("{'k':'v'}")), got);
    }

    @Test
    public void pushClickHandsContent() throws Exception {
        sendPushClickCallback(fn);
        idle();
        String m = j("{'cid':'p1','title':'Flash','body':'Ends soon'}"), r = j("{'cid':'p2'}");
        handleFenraNexNotification(m);
        handleFenraNexNotification(rm(r));
        for (Notification n : notes()) {
            n.contentIntent.send();
            tap(shadowOf(app).getNextStartedActivity());
        }
        // Sorted because notes() gives no fixed order. m sorts before r because the two strings
        // first differ at p1 versus p2.
        Collections.sort((List) got);
        assertEquals(Arrays.asList(m, r), got);
    }

    @Test
    public void tapsPassOnlyNonEmptyPayloads() {
        sendClickCallback(fn);
        sendPushClickCallback(fn);
        idle();
        // Empty cdata or empty ai_content suppresses the callback. When both are non-empty, the
        // in-app data arrives before the push content.
        tap(new Intent().putExtra("ai_push", true).putExtra("ai_inapp", true).putExtra("cdata", ""));
        tap(new Intent().putExtra("ai_push", true).putExtra("ai_content", "").putExtra("ai_inapp", true));
        assertEquals(0, got.size());
        tap(new Intent().putExtra("ai_inapp", true).putExtra("cdata", "{}").putExtra("ai_push", true).putExtra("ai_content", "x"));
        assertEquals(Arrays.asList("{}", "x"), got);
    }

    @Test
    public void pushTrackingRecordsCampaignId() throws Exception {
        String m = j("{'cid':'c12'}");
        pushNotificationReceived(rm(m));
        pushNotificationViewed(rm(m));
        pushNotificationClicked(rm(m).getData());
        pushNotificationClicked(m);
        String s = "";
        // Builds the expected array of four push_* events, in call order, each with only cid in
        // its attrs.
        for (String n : new String[]{"received", "viewed", "clicked", "clicked"}) s += ",{'name':'push_" + n + "','attrs':{'cid':'c12'}}";
        assertEquals(j("[" + s.substring(1) + "]"), arr("events").toString());
    }

    @Test
    public void handleNotificationPostsTitleAndBody() {
        handleFenraNexNotification(rm(j("{'cid':'a','title':'T1','body':'B1'}")));
        handleFenraNexNotification(j("{'cid':'b','title':'T2','body':'B2'}"));
        List<String> t = new ArrayList<>();
        for (Notification n : notes()) t.add(n.extras.getString(Notification.EXTRA_TITLE) + n.extras.getString(Notification.EXTRA_TEXT));
        Collections.sort(t);
        assertEquals(Arrays.asList("T1B1", "T2B2"), t);
    }

    @Test
    public void recognisesFenraNexAndSilentPushes() {
        String f = j("{'cid':'c'}"), o = j("{'title':'x'}");
        // isFenraNexNotification accepts a JSON payload with a cid whether it is passed as a
        // string or a RemoteMessage. It rejects a payload without a cid, and rejects non-JSON
        // text.
        assertTrue(isFenraNexNotification(f) && isFenraNexNotification(rm(f)));
        assertFalse(isFenraNexNotification(o) || isFenraNexNotification(rm(o)) || isFenraNexNotification("x"));
        assertTrue(isSilentPush(j("{'cid':'c','sp':true}")));
        assertFalse(isSilentPush(f) || isSilentPush(j("{'sp':true}")) || isSilentPush(j("{'cid':'c','sp':false}")));
    }

    @Test
    public void clickOnPushOpensUrl() {
        handleClickOnPush(j("{'cid':'c','url':'https://x.io/p'}"));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://x.io/p", i.getAction() + " " + i.getDataString());
    }

    @Test
    public void handlePushGivesCampaignJson() {
        String m = j("{'cid':'c16','title':'T'}");
        // The campaign JSON comes back identical to the input string, and a payload without a cid
        // gives "".
        assertEquals(m, handlePush(m));
        assertEquals("", handlePush(j("{'title':'T'}")));
    }

    @Test
    public void inAppScheduleSuspendResumeDiscardDismiss() {
        handlePush(j("{'cid':'c17','title':'T'}"));
        scheduleCampaign("c17", 2, "u");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(dialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog d = dialog();
        assertTrue(d.isShowing());
        dismissInAppUI();
        assertFalse(d.isShowing());
        suspendInApp();
        scheduleCampaign("c17", 0, "u");
        idle();
        assertSame(d, dialog());
        resumeInApp();
        // Resuming shows a new dialog for the held campaign rather than re-showing the dismissed
        // one.
        assertTrue(d != dialog() && dialog().isShowing());
        d = dialog();
        suspendInApp();
        scheduleCampaign("c17", 0, "u");
        idle();
        discardInApp();
        resumeInApp();
        assertSame(d, dialog());
    }

    @Test
    public void campaignActionCallbackGetsCampaign() throws Exception {
        addCampaignActionButtonClickCallback(fn);
        String m = j("{'cid':'c18'}");
        handlePush(m);
        sendCampaignClickEvent("c18", "btn");
        // The callback receives the campaign JSON stored by handlePush, and a campaign_clicked
        // event records cid and type.
        assertEquals(Arrays.asList(m), got);
        assertEquals(j("[{'name':'campaign_clicked','attrs':{'cid':'c18','type':'btn'}}]"), arr("events").toString());
    }

    /**
     * Sets the GPS and network provider states that the next location check reads.
     */
    ShadowLocationManager gps(boolean on, boolean net) {
        ShadowLocationManager l = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        l.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        l.setProviderEnabled(LocationManager.NETWORK_PROVIDER, net);
        return l;
    }

    @Test
    public void locationSettingsCallBack() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps(true, false);
        // With fine permission and GPS on, the success function gets true. With both providers off
        // at priority 100, the failure function gets "SETTINGS_RESOLUTION_REQUIRED".
        checkLocationSettings(false, fn, fn);
        assertTrue(isLocationEnabledForApp());
        gps(false, false);
        checkLocationSettings(100, false, fn, fn);
        assertFalse(isLocationEnabledForApp());
        assertEquals(Arrays.asList(true, "SETTINGS_RESOLUTION_REQUIRED"), got);
    }

    @Test
    public void locationRulesPriorityPermissionAndRequestModify() {
        gps(false, true);
        // With no permission and only network on, priority 100 starts a resolution request with
        // request code 1001 on the Kony activity and records no value. Priority 0 without
        // permission then gives false, gives true once coarse permission is granted, and priority
        // 100 with false reports the resolution string.
        checkLocationSettings(100, true, fn, fn);
        assertEquals(1001, shadowOf((Activity) KonyMain.getActivityContext()).getLastIntentSenderRequest().requestCode);
        checkLocationSettings(0, true, fn, fn);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        checkLocationSettings(0, true, fn, fn);
        checkLocationSettings(100, false, fn, fn);
        assertEquals(Arrays.asList(false, true, "SETTINGS_RESOLUTION_REQUIRED"), got);
    }

    @Test
    public void listenerShowsPushWithIntents() throws Exception {
        push(j("{'cid':'c22','title':'T','actions':[{'act':'dl','title':'A'},{'act':'rml','title':'R'},{'act':'rly','title':'Y'},{'act':'cus','title':'C'}]}"));
        Notification n = notes().get(0);
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        ShadowPendingIntent c = shadowOf(n.contentIntent), d = shadowOf(n.deleteIntent);
        // The content intent targets KonyMain with request code 1, the id of the first
        // notification.
        assertEquals(KonyMain.class.getName() + 1, c.getSavedIntent().getComponent().getClassName() + c.getRequestCode());
        assertTrue(d.isBroadcast());
        assertEquals(campaignCampsReceiver.class.getName(), d.getSavedIntent().getComponent().getClassName());
        String s = "";
        for (Notification.Action a : n.actions) {
            Intent i = shadowOf(a.actionIntent).getSavedIntent();
            String m = i.getStringExtra("message");
            s += a.title + i.getStringExtra("actionId") + (m == null ? "" : new JSONObject(m).get("selectedIndex"));
        }
        // rml gets no button and rly carries no message extra. dl and cus keep their original
        // indexes, 0 and 3.
        assertEquals("Adl0YrlyCcus3", s);
    }

    @Test
    public void listenerIdsWrapAndLandingPageHasNoIntents() {
        FirebaseCustomListener.saveIntPreferences("pushMsgNotificationId", 99, app);
        push(j("{'cid':'a'}"));
        Notification n = notes().get(0);
        // A stored id of 99 gives content code 100 and delete code 1, which sum to 101.
        assertEquals(100 + 1, shadowOf(n.contentIntent).getRequestCode() + shadowOf(n.deleteIntent).getRequestCode());
        push(j("{'cid':'b','et':'lp','url':'https://l.io'}"));
        // Picks the notification whose content intent has no component, which is the one that
        // views the url.
        for (Notification m : notes()) n = shadowOf(m.contentIntent).getSavedIntent().getComponent() == null ? m : n;
        assertEquals("https://l.io", shadowOf(n.contentIntent).getSavedIntent().getDataString());
        assertNull(n.deleteIntent);
        // The lp push used id 2, and 2 is what remains stored.
        assertEquals(2, FirebaseCustomListener.loadIntSavedPreferences("pushMsgNotificationId", app));
    }

    @Test
    public void stringPreferences() {
        Utils.saveStringPreferences("k", "v", app);
        assertEquals("v", Utils.loadStringSavedPreferences("k", app));
        // A missing key reads as "", not null.
        assertEquals("", Utils.loadStringSavedPreferences("none", app));
    }
}
