/*
 * Edge-case tests for the plugin. They cover the action pending intents built by Utils,
 * notification id wrap-around in FirebaseCustomListener, which pushes get posted, when the
 * location prompt appears, alerts with empty colours, blank keys in validateIntegration, and
 * broadcasts that must not reach registered callbacks. Every test relies on Base for setup, and
 * callback results are read only after the main looper is idled.
 */
package com.fenranex.libkonywrapper;

import static com.fenranex.libkonywrapper.FenraNexKonyPlugin.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import com.google.firebase.messaging.RemoteMessage;
import com.konylabs.android.KonyMain;
import java.util.*;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FaultsTest extends Base {
    /**
     * Wraps the payload under the "message" data key, which is the key the listener reads.
     */
    static void send(FirebaseCustomListener l, String message) {
        l.onMessageReceived(new RemoteMessage(Map.of("message", message)));
    }

    int code(PendingIntent pi) {
        return shadowOf(pi).getRequestCode();
    }

    @Test
    public void utilsActionIntentsPerAct() {
        // ACTS lists dl, rml, cus and rly. The returned list keeps one slot per act, with null at
        // the rml position, so indexes stay aligned with the payload.
        List<PendingIntent> l = Utils.createNotificationPendingIntentsFromMap(kony.get(), m("c1", JobsTest.ACTS), 7);
        assertEquals(4, l.size());
        assertNull(l.get(1));
        for (int i = 0; i < 3; i += 2) {
            Intent a = saved(l.get(i));
            assertEquals(KonyMain.class.getName(), a.getComponent().getClassName());
            assertTrue(a.getBooleanExtra("ai_push_action", false));
            assertEquals("cus", a.getStringExtra("ai_action_type"));
            assertEquals(i == 0 ? "dl" : "cus", a.getStringExtra("actValue"));
            assertEquals(7, a.getIntExtra("actionUniqueId", 0));
        }
        // The two activity intents differ only in extras, so different request codes are what stop
        // the system from treating them as one PendingIntent.
        assertNotEquals(code(l.get(0)), code(l.get(2)));
        Intent r = saved(l.get(3));
        assertEquals("rly", r.getStringExtra("actionId"));
        assertEquals(7, r.getIntExtra("requestCode", 0));
        assertArrayEquals(new String[]{"message"}, r.getBundleExtra("push-notification-msg").getStringArray("push-msg-keys"));
        // Malformed JSON and a payload without actions both yield an empty list rather than null.
        assertTrue(Utils.createNotificationPendingIntentsFromMap(kony.get(), "{bad", 7).isEmpty());
        assertTrue(Utils.createNotificationPendingIntentsFromMap(kony.get(), m("c1", ""), 7).isEmpty());
    }

    @Test
    public void listenerNotificationIdWrapsAfter100() {
        FirebaseCustomListener l = Robolectric.buildService(FirebaseCustomListener.class).create().get();
        // Seeds the stored id at 99. The next push uses 100 for its content intent and wraps to 1
        // for its delete intent. c2 ('et':'lp') takes a single id, 2, and has no delete intent, so
        // c3 gets 3 and 4.
        FirebaseCustomListener.saveIntPreferences("pushMsgNotificationId", 99, app);
        send(l, m("c1", ""));
        assertEquals(100, code(shown("c1").contentIntent));
        assertEquals(1, code(shown("c1").deleteIntent));
        send(l, m("c2", ",'et':'lp'"));
        send(l, m("c3", ""));
        assertEquals(3, code(shown("c3").contentIntent));
        assertEquals(4, code(shown("c3").deleteIntent));
    }

    @Test
    public void listenerShowsOnlyFenraNexNonSilent() {
        FirebaseCustomListener l = Robolectric.buildService(FirebaseCustomListener.class).create().get();
        // A map without "message", JSON without a cid and a push with 'sp':true all post nothing.
        // The silent one is still stored in the inbox, which is why the count is 1.
        l.onMessageReceived(new RemoteMessage(Map.of("other", "x")));
        send(l, "{'title':'t'}");
        send(l, m("c1", ",'sp':true"));
        assertEquals(0, app.getSystemService(NotificationManager.class).getActiveNotifications().length);
        assertEquals(1, getMessageCount(0, new Vector<>(), "", ""));
    }

    @Test
    public void locationAlertOnlyWhileOff() {
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // GPS alone or network alone counts as enabled, so neither call opens a dialog. A dialog
        // appears only once both providers are off.
        checkLocationSettings("Loc", "Turn on");
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        checkLocationSettings("Loc", "Turn on");
        assertNull(dialog());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        checkLocationSettings("Loc", "Turn on");
        AlertDialog d = dialog();
        // Declining while location is still off shows a fresh dialog. Once GPS is back on,
        // declining just dismisses the latest one.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog again = dialog();
        assertNotSame(d, again);
        assertTrue(again.isShowing());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertSame(again, dialog());
        assertFalse(again.isShowing());
    }

    @Test
    public void alertColourEmptyLeavesPartUnreadableFailsCall() {
        // Empty colour strings leave both the window background and the button background as
        // something other than ColorDrawable. The second call, with a null url and null colours,
        // opens no new dialog.
        showCustomAlert("T", "M", "https://x.io", "", null, "");
        AlertDialog d = dialog();
        assertFalse(d.getWindow().getDecorView().getBackground() instanceof ColorDrawable);
        assertFalse(d.getButton(AlertDialog.BUTTON_POSITIVE).getBackground() instanceof ColorDrawable);
        showCustomAlert("T", "M", null, "#fff", null, null);
        assertSame(d, dialog());
    }

    @Test
    public void validateIntegrationFalseWithAnyKeyBlank() {
        p().edit().putString("apiKey", " ").commit();
        assertFalse(validateIntegration());
        p().edit().putString("apiKey", "c").putString("appId", "").commit();
        assertFalse(validateIntegration());
    }

    @Test
    public void receiverForwardsOnlyWhatItsRulesAllow() throws Exception {
        // Registers fn through all four callback setters. It then sends campaign broadcasts whose
        // extras each lack part of what the receiver forwards on, plus one notification dismissal,
        // and got must stay empty.
        showCustomAlertWithCallback("T", "M", null, "camp", null, null, null, null, null, null, fn);
        sendClickCallback(fn);
        sendPushClickCallback(fn);
        sendPushActionClickCallback(fn);
        idle();
        Bundle[] ignored = new Bundle[4];
        for (int i = 0; i < 4; i++) ignored[i] = new Bundle();
        ignored[0].putString("type", "fenranex_alert");
        ignored[0].putString("ai_content", "camp");
        ignored[1].putString("type", "fenranex_alert");
        ignored[1].putBoolean("positiveButtonFenraNex", true);
        ignored[2].putBoolean("ai_inapp", true);
        ignored[3].putBoolean("ai_push_action", true);
        ignored[3].putString("ai_action_type", "dl");
        for (Bundle b : ignored)
            app.sendBroadcast(new Intent(semusi.activitysdk.ContextSdk.CAMPAIGN_EVENT).setPackage(app.getPackageName()).putExtras(b));
        handleFenraNexNotification(m("c1", ""));
        shown("c1").deleteIntent.send();
        idle();
        assertTrue(got.isEmpty());
    }
}
