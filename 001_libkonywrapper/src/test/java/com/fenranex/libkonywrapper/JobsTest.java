/*
 * Happy-path tests for each public job of FenraNexKonyPlugin in turn: starting and validating the
 * SDK, tagging events, custom variables, users, the inbox, synchronisation, the in-app, push and
 * action click callbacks, push tracking, notification display, campaign scheduling, location
 * checks, custom alerts and notification dismissal. Most tests feed payloads built with Base.m and
 * drive the UI through shadow dialogs and pending intents. They then assert on the stored "events"
 * and other preference keys, or on the arguments fn recorded.
 */
package com.fenranex.libkonywrapper;

import static com.fenranex.libkonywrapper.FenraNexKonyPlugin.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.*;
import com.google.firebase.messaging.RemoteMessage;
import com.konylabs.android.KonyMain;
import java.time.Duration;
import java.util.*;
import org.json.*;
import org.junit.Test;
import org.robolectric.Robolectric;

public class JobsTest extends Base {
    /**
     * Four actions. The rml entry produces no notification button, so a notification shows D, C
     * and Y, and each remaining button keeps its index in this list as selectedIndex.
     */
    static final String ACTS = ",'actions':[{'act':'dl','title':'D'},{'act':'rml','title':'R'},{'act':'cus','title':'C'},{'act':'rly','title':'Y'}]";

    static Vector<String> v(String... s) {
        return new Vector<>(Arrays.asList(s));
    }

    static RemoteMessage rm(String message) {
        return new RemoteMessage(Map.of("message", message));
    }

    @Test
    public void j01StartSdk() {
        assertEquals("c", p().getString("apiKey", null));
        assertTrue(p().getBoolean("tracking", false));
        assertFalse(p().getBoolean("pinning", true));
        // With the extra boolean argument, the stored pinning and tracking values both flip
        // relative to the four-argument call.
        startContext("a", "b", "c", true, false);
        assertTrue(p().getBoolean("pinning", false));
        assertFalse(p().getBoolean("tracking", true));
        // The seven-argument form also stores region and baseUrl and serialises the certificate
        // vector as a JSON array string. The "d" argument is not checked.
        startContext("x", "y", "z", "d", "eu", "https://b.io", v("k1", "k2"));
        assertEquals("x y z eu https://b.io [\"k1\",\"k2\"]", String.join(" ", p().getString("appId", ""),
                p().getString("appKey", ""), p().getString("apiKey", ""), p().getString("region", ""),
                p().getString("baseUrl", ""), p().getString("certs", "")));
    }

    @Test
    public void j02ValidateIntegration() {
        assertTrue(validateIntegration());
        // Removing any one key, or clearing everything, makes validation fail.
        p().edit().remove("appKey").commit();
        assertFalse(validateIntegration());
        p().edit().clear().commit();
        assertFalse(validateIntegration());
    }

    @Test
    public void j03TagEvents() throws Exception {
        tagEvent("e1", Map.of("k", "v"));
        tagEventObj("e2", "{'o':{'x':1},'l':[1,{'y':'z'}]}");
        // Empty and malformed JSON are dropped silently, so only e1 and e2 are stored, with their
        // nested objects and arrays intact.
        tagEventObj("e3", "");
        tagEventObj("e4", "{bad");
        JSONArray e = events();
        assertEquals(2, e.length());
        assertEquals("v", e.getJSONObject(0).getJSONObject("attrs").getString("k"));
        JSONObject a = e.getJSONObject(1).getJSONObject("attrs");
        assertEquals("e2", e.getJSONObject(1).getString("name"));
        assertEquals(1, a.getJSONObject("o").getInt("x"));
        assertEquals("z", a.getJSONArray("l").getJSONObject(1).getString("y"));
    }

    @Test
    public void j04CustomVariables() {
        Object[] values = {7, "s", 8L, 1.5f, true};
        for (Object o : values) setCustomVariable("k" + o, o);
        for (Object o : values) assertEquals(o, getCustomVariable("k" + o));
        // A double is not stored, so reading it back gives null. Int, String, long, float and
        // boolean values round-trip unchanged.
        setCustomVariable("d", 2.5);
        assertNull(getCustomVariable("d"));
    }

    @Test
    public void j05Identity() {
        assertEquals("stand-in 1.0", getSdkVersion());
        // The internal id is created once and the same value is returned on later calls.
        String id = getInternalId();
        assertFalse(id.isEmpty());
        assertEquals(id, getInternalId());
    }

    @Test
    public void j06Users() throws Exception {
        // Before any setUser call, both getters return the empty string rather than null.
        assertEquals("", getUser());
        assertEquals("", getUserId());
        setUser("{'id':'u1','name':'N'}");
        String u = getUser();
        assertEquals("N", new JSONObject(u).getString("name"));
        // getUser with a uid list returns a JSON array of the matching users' stored strings. u9
        // matches nothing and adds no entry.
        assertEquals(new JSONArray().put(u).toString(), getUser(v("u1", "u9")));
        setUserId(v("x", "y"));
        assertEquals("[\"x\",\"y\"]", getUserId());
    }

    @Test
    public void j07Inbox() throws Exception {
        pushNotificationReceived(rm(m("c1", ",'uid':'u1','cdata':{'k':'A'}")));
        pushNotificationReceived(rm(m("c2", ",'uid':'u2','cdata':{'k':5}")));
        pushNotificationReceived(rm(m("c3", ",'uid':'u1'")));
        // Three stored messages: c1 and c3 for u1, c2 for u2. The expected counts are 3 with
        // status 0 and no uid filter, 2 for u1 with status 1, and 1 for u1 or u2 with k equal to
        // "a", because the value match ignores case ('A').
        assertEquals(3, getMessageCount(0, v(), "", ""));
        assertEquals(2, getMessageCount(1, v("u1"), "", ""));
        assertEquals(1, getMessageCount(0, v("u1", "u2"), "k", "a"));
        // The numeric custom value 5 still matches the filter string "5".
        JSONArray l = new JSONArray(getInboxMessage(0, v("u1", "u2"), "k", "5"));
        assertEquals("c2", l.getJSONObject(0).getString("cid"));
        assertEquals(1, l.length());
        assertEquals(3, new JSONArray(getInboxMessage(0, v(), null, null)).length());
        assertEquals("u2", new JSONObject(getInboxMessageForId("c2", "")).getString("uid"));
        // An update naming the wrong uid fails. An empty uid matches any owner, as the c3 update
        // shows.
        assertFalse(updatedInboxMessage("c2", 2, "u1"));
        assertTrue(updatedInboxMessage("c2", 2, "u2"));
        assertTrue(updatedInboxMessage("c3", 3, ""));
        assertEquals(2, new JSONObject(getInboxMessageForId("c2", "u2")).getInt("status"));
        assertEquals(1, getMessageCount(3, v(), "", ""));
    }

    @Test
    public void j08Synchronise() throws Exception {
        // With an empty inbox the callback is not invoked at all.
        synchronizeInbox(0, fn);
        idle();
        assertTrue(got.isEmpty());
        pushNotificationReceived(rm(m("c1", "")));
        synchronizeInbox(0, fn);
        idle();
        assertArrayEquals(new Object[]{true}, got.get(0));
        tagEvent("e1", Map.of());
        synchronizeData(0, fn, fn2);
        idle();
        assertArrayEquals(new Object[]{true}, got.get(1));
        tagEvent("e2", Map.of());
        // CallInternalApis empties "events" into "sent_events". By now that holds push_received
        // for c1 plus e1 and e2, three entries in all.
        CallInternalApis();
        assertEquals(0, events().length());
        assertEquals(3, new JSONArray(p().getString("sent_events", "")).length());
        // Without keys, the success function is not called again and the failure function gets a
        // message containing "missing".
        p().edit().remove("appId").remove("appKey").remove("apiKey").commit();
        synchronizeData(0, fn, fn2);
        idle();
        assertEquals(2, got.size());
        assertTrue(((String) got2.get(0)[0]).contains("missing"));
    }

    @Test
    public void j09InAppClickCallback() {
        sendClickCallback(fn);
        idle();
        // The in-app callback receives the campaign's cdata as a JSON string, not the whole
        // payload.
        handlePush(m("c1", ",'cdata':{'k':'v'}"));
        scheduleCampaign("c1", 0, "u1");
        idle();
        press(dialog());
        assertEquals("{\"k\":\"v\"}", got.get(0)[0]);
    }

    @Test
    public void j10PushClickCallback() throws Exception {
        sendPushClickCallback(fn);
        idle();
        String s = m("c1", "");
        handleFenraNexNotification(s);
        // tap delivers the content intent to KonyMain, which passes the unchanged payload string
        // to the push callback.
        tap(shown("c1").contentIntent);
        assertArrayEquals(new Object[]{s}, got.get(0));
    }

    @Test
    public void j11PushActionCallback() throws Exception {
        sendPushActionClickCallback(fn);
        idle();
        handleFenraNexNotification(m("c1", ACTS));
        Notification n = shown("c1");
        // actions[1] is cus because rml has no button, so its selectedIndex is 2, its index in
        // ACTS, while dl at actions[0] keeps 0. actionUniqueId 1 is the id of this first
        // notification.
        tap(n.actions[1].actionIntent);
        tap(n.actions[0].actionIntent);
        assertEquals(2, got.size());
        for (int i = 0; i < 2; i++) {
            JSONObject o = new JSONObject((String) got.get(i)[0]);
            assertEquals(i == 0 ? "cus" : "dl", o.getString("actValue"));
            assertEquals(1, o.getInt("actionUniqueId"));
            assertTrue(o.getString("actionMap").contains("\"selectedIndex\":" + (i == 0 ? 2 : 0)));
        }
    }

    @Test
    public void j12PushTracking() throws Exception {
        RemoteMessage r = rm(m("c1", ""));
        // Each of the four tracking calls stores one event, in call order, tagged with the
        // payload's cid. This holds whether the push arrives as a RemoteMessage, a data map or a
        // string.
        pushNotificationReceived(r);
        pushNotificationViewed(r);
        pushNotificationClicked(r.getData());
        pushNotificationClicked(m("c1", ""));
        JSONArray e = events();
        String[] names = {"push_received", "push_viewed", "push_clicked", "push_clicked"};
        assertEquals(4, e.length());
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], e.getJSONObject(i).getString("name"));
            assertEquals("c1", e.getJSONObject(i).getJSONObject("attrs").getString("cid"));
        }
    }

    @Test
    public void j13ShowNotification() {
        String s = m("c1", ACTS);
        handleFenraNexNotification(s);
        Notification n = shown("c1");
        assertEquals("B", n.extras.getString(Notification.EXTRA_TEXT));
        // The content intent carries the full payload under ai_content, and the delete intent is a
        // broadcast.
        assertEquals(s, saved(n.contentIntent).getStringExtra("ai_content"));
        assertTrue(shadowOf(n.deleteIntent).isBroadcast());
        assertEquals(3, n.actions.length);
        assertEquals("D C Y", n.actions[0].title + " " + n.actions[1].title + " " + n.actions[2].title);
    }

    @Test
    public void j14RecognisePushes() {
        assertTrue(isFenraNexNotification(m("c1", "")));
        // A payload counts only if it is JSON with a non-empty cid. 'sp':true marks it silent only
        // when a cid is also present.
        assertFalse(isFenraNexNotification("{'cid':''}"));
        assertFalse(isFenraNexNotification("nope"));
        assertTrue(isFenraNexNotification(rm(m("c1", ""))));
        assertFalse(isFenraNexNotification(rm("{'a':1}")));
        assertTrue(isSilentPush(m("c1", ",'sp':true")));
        assertFalse(isSilentPush(m("c1", ",'sp':false")));
        assertFalse(isSilentPush(m("c1", "")));
        assertFalse(isSilentPush("{'sp':true}"));
    }

    @Test
    public void j15OpenLink() {
        // A url in the payload is opened with an ACTION_VIEW intent.
        handleClickOnPush(m("c1", ",'url':'https://x.io/p'"));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://x.io/p", i.getDataString());
    }

    @Test
    public void j16PushAsCampaign() throws Exception {
        assertEquals("c1", new JSONObject(handlePush(m("c1", ""))).getString("cid"));
        // handlePush returns the stored campaign JSON, or "" when the payload has no cid.
        assertEquals("", handlePush("{'a':1}"));
    }

    @Test
    public void j17InAppCampaigns() {
        handlePush(m("c1", ""));
        // With a 5 second delay nothing is shown after 4 seconds, and the dialog appears at 5.
        scheduleCampaign("c1", 5, null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(dialog());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog d = dialog();
        assertTrue(d.isShowing());
        dismissInAppUI();
        assertFalse(d.isShowing());
        // While suspended, a newly scheduled campaign is held back and the latest dialog remains
        // the dismissed one. resumeInApp then shows the held campaign.
        suspendInApp();
        scheduleCampaign("c1", 0, null);
        idle();
        assertSame(d, dialog());
        resumeInApp();
        assertTrue(dialog().isShowing());
        dismissInAppUI();
        d = dialog();
        suspendInApp();
        scheduleCampaign("c1", 0, null);
        idle();
        // discardInApp drops the held campaign, so resuming shows nothing new.
        discardInApp();
        resumeInApp();
        assertSame(d, dialog());
    }

    @Test
    public void j18CampaignActionCallback() throws Exception {
        addCampaignActionButtonClickCallback(fn);
        handlePush(m("c1", ""));
        scheduleCampaign("c1", 0, null);
        idle();
        press(dialog());
        // Pressing the in-app button hands the campaign JSON to the action callback.
        // sendCampaignClickEvent then calls it a second time and stores an event with cid and
        // type, found as the second stored event.
        assertEquals("c1", new JSONObject((String) got.get(0)[0]).getString("cid"));
        sendCampaignClickEvent("c1", "b");
        assertEquals(2, got.size());
        JSONObject a = events().getJSONObject(1).getJSONObject("attrs");
        assertEquals("c1 b", a.getString("cid") + " " + a.getString("type"));
    }

    @Test
    public void j19Location() {
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, a prompt titled with the first argument appears, and its
        // positive button opens the location source settings screen.
        checkLocationSettings("Loc", "Turn on");
        AlertDialog d = dialog();
        assertEquals("Loc", shadowOf(d).getTitle());
        press(d);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(hasBackgroundLocationPermission());
        // Geofencing is recorded as registered only after background and fine location permissions
        // are granted.
        registerGeofence();
        assertFalse(p().getBoolean("geofencing_registered", false));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(hasBackgroundLocationPermission());
        registerGeofence();
        assertTrue(p().getBoolean("geofencing_registered", false));
    }

    @Test
    public void j20Alerts() {
        // Argument order is title, message, url, background, text colour and button background,
        // and each colour is applied to its matching view.
        showCustomAlert("Notice", "Store closes at 9", "https://x.io", "#FFFFFF", "#000000", "#FF0000");
        AlertDialog d = dialog();
        View root = d.getWindow().getDecorView();
        assertEquals(Color.WHITE, color(root.getBackground()));
        assertEquals(Color.BLACK, text(root, "Notice").getCurrentTextColor());
        assertEquals(Color.BLACK, text(root, "Store closes at 9").getCurrentTextColor());
        assertEquals(Color.RED, color(d.getButton(AlertDialog.BUTTON_POSITIVE).getBackground()));
        // Here the colours are background, text, button text and button background, followed by
        // the button label and the colour of the ✕ close control.
        showCustomAlertWithCallback("T2", "M2", null, "camp", "#FFFFFF", "#000000", "#00FF00", "#0000FF", "Go", "#FF0000", fn);
        d = dialog();
        Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Go " + Color.GREEN + " " + Color.BLUE, b.getText() + " " + b.getCurrentTextColor() + " " + color(b.getBackground()));
        TextView x = text(d.getWindow().getDecorView(), "\u2715");
        assertEquals(Color.RED, x.getCurrentTextColor());
        // Closing through ✕ dismisses the dialog without calling fn. Only the positive button
        // passes the campaign string.
        x.performClick();
        idle();
        assertFalse(d.isShowing());
        assertTrue(got.isEmpty());
        showCustomAlertWithCallback("T2", "M2", null, "camp", null, null, null, null, "Go", null, fn);
        press(dialog());
        assertArrayEquals(new Object[]{"camp"}, got.get(0));
    }

    @Test
    public void j21DismissNotification() {
        handleFenraNexNotification(m("c1", ""));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Takes the id the notification was posted under and passes it to dismissNotification,
        // which cancels it.
        int id = nm.getActiveNotifications()[0].getId();
        dismissNotification(id);
        assertEquals(0, nm.getActiveNotifications().length);
    }

    @Test
    public void j22ReceivePush() throws Exception {
        FirebaseCustomListener l = Robolectric.buildService(FirebaseCustomListener.class).create().get();
        // Two rly actions exercise the reply path. Each reply PendingIntent is mutable, its
        // request code equals its requestCode extra, and its copy of the payload sits in the
        // push-notification-msg bundle with selectedIndex 2 or 3.
        String s = m("c1", ",'actions':[{'act':'dl','title':'D'},{'act':'cus','title':'C'},{'act':'rly','title':'Y'},{'act':'rly','title':'Z'}]");
        l.onMessageReceived(rm(s));
        Notification n = shown("c1");
        Intent c = saved(n.contentIntent);
        assertEquals(KonyMain.class.getName(), c.getComponent().getClassName());
        assertEquals(s, c.getStringExtra("message"));
        Intent d = saved(n.deleteIntent);
        assertTrue(shadowOf(n.deleteIntent).isBroadcast());
        assertEquals(campaignCampsReceiver.class.getName(), d.getComponent().getClassName());
        assertTrue(d.getBooleanExtra("d", false));
        for (int i = 0; i < 2; i++) {
            Intent a = saved(n.actions[i].actionIntent);
            assertEquals(i == 0 ? "dl" : "cus", a.getStringExtra("actionId"));
            assertEquals(i, new JSONObject(a.getStringExtra("message")).getInt("selectedIndex"));
        }
        for (int i = 2; i < 4; i++) {
            PendingIntent reply = n.actions[i].actionIntent;
            assertFalse(shadowOf(reply).isImmutable());
            assertEquals(saved(reply).getIntExtra("requestCode", 0), shadowOf(reply).getRequestCode());
            Bundle r = saved(reply).getBundleExtra("push-notification-msg");
            assertEquals(i, new JSONObject(r.getStringArray("push-msg-values")[0]).getInt("selectedIndex"));
        }
        // A payload with 'et':'lp' and a url gets no delete intent, and its content intent views
        // the url directly.
        l.onMessageReceived(rm(m("c2", ",'et':'lp','url':'https://x.io'")));
        n = shown("c2");
        assertNull(n.deleteIntent);
        assertEquals(Intent.ACTION_VIEW, saved(n.contentIntent).getAction());
    }
}
