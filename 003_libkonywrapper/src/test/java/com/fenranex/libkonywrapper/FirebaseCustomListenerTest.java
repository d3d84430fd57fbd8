/*
 * Tests FirebaseCustomListener under Robolectric by wrapping a JSON string as the only "message"
 * entry of a RemoteMessage, passing it to onMessageReceived, and then reading back the message's
 * data map and the notifications Robolectric recorded. With KonyMain resumed, a push whose JSON
 * has a cid gets a source tag. It also gets a notification with KonyMain, delete-broadcast and
 * per-button intents. A message without cid gets neither, and a backgrounded process removes only
 * the tag. The last two tests check where the token is stored and how the stored notification id
 * advances and wraps.
 */
package com.fenranex.libkonywrapper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.konylabs.android.KonyMain;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class FirebaseCustomListenerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FirebaseCustomListener listener;

    @Before
    public void open() {
        // KonyMain is created and resumed before the listener exists, so the stub's static
        // instance is already set when any test runs.
        Robolectric.buildActivity(KonyMain.class).setup();
        listener = Robolectric.buildService(FirebaseCustomListener.class).create().get();
    }

    /**
     * The stub RemoteMessage copies its map into a mutable HashMap, so the returned message shows
     * any keys the listener added, such as source.
     */
    private RemoteMessage receive(String message) {
        RemoteMessage remoteMessage = new RemoteMessage(Collections.singletonMap("message", message));
        listener.onMessageReceived(remoteMessage);
        return remoteMessage;
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent saved(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void foregroundFenraNexPushIsShownByTheListenerWithItsIntents() throws Exception {
        RemoteMessage message = receive("{\"cid\":\"c1\",\"title\":\"Sale\",\"body\":\"Now\",\"actions\":["
                + "{\"act\":\"dl\",\"title\":\"Shop\"},{\"act\":\"cus\",\"title\":\"Later\"},{\"act\":\"rly\",\"title\":\"Reply\"},{\"act\":\"rly\",\"title\":\"Again\"}]}");

        assertEquals("appicepushwrapper", message.getData().get("source"));
        Notification notification = posted().get(0);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(KonyMain.class.getName(), saved(notification.contentIntent).getComponent().getClassName());
        ShadowPendingIntent delete = shadowOf(notification.deleteIntent);
        assertTrue(delete.isBroadcast());
        assertEquals(campaignCampsReceiver.class.getName(), delete.getSavedIntent().getComponent().getClassName());
        assertEquals(4, notification.actions.length);
        // The two non-reply buttons (dl, cus) each carry a message extra whose JSON has
        // selectedIndex equal to the button's position, 0 and 1.
        for (int i = 0; i < 2; i++) {
            assertEquals(i, new JSONObject(saved(notification.actions[i].actionIntent).getStringExtra("message")).getInt("selectedIndex"));
        }
        for (int i = 2; i < 4; i++) {
            PendingIntent reply = notification.actions[i].actionIntent;
            assertEquals("rly", saved(reply).getStringExtra("actionId"));
            // A reply button keeps its PendingIntent's own request code as an extra, and its
            // selectedIndex sits in the first push-msg-values entry of a bundle rather than in a
            // message extra.
            assertEquals(saved(reply).getIntExtra("requestCode", 0), shadowOf(reply).getRequestCode());
            String values = saved(reply).getBundleExtra("push-notification-msg").getStringArray("push-msg-values")[0];
            assertEquals(i, new JSONObject(values).getInt("selectedIndex"));
        }
    }

    @Test
    public void landingPageGetsNoContentOrDeleteIntent() {
        receive("{\"cid\":\"c2\",\"title\":\"Read\",\"et\":\"lp\",\"url\":\"https://example.org/lp\"}");

        Notification notification = posted().get(0);
        // A landing-page push (et lp with a url) gets no delete intent, and its tap intent is
        // ACTION_VIEW instead of one naming KonyMain.
        assertNull(notification.deleteIntent);
        assertEquals(Intent.ACTION_VIEW, saved(notification.contentIntent).getAction());
    }

    @Test
    public void otherMessagesAndBackgroundPushesGoToKony() {
        RemoteMessage other = receive("{\"title\":\"not FenraNex\"}");
        assertNull(other.getData().get("source"));
        // Without a cid, no source is added and no notification appears.
        assertTrue(posted().isEmpty());

        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        // Cached importance on the app's only running process stands for an app in the background.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(manager).setProcesses(Collections.singletonList(background));
        RemoteMessage push = receive("{\"cid\":\"c3\",\"title\":\"Later\"}");

        // In the background the cid push is not tagged with a source, yet a notification titled
        // Later is still posted.
        assertNull(push.getData().get("source"));
        assertEquals("Later", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void newTokenReachesTheSdk() {
        listener.onNewToken("token-1");

        assertEquals("token-1", app.getSharedPreferences("fenranex_sdk", 0).getString("token", null));
    }

    @Test
    public void notificationIdsAdvanceAndWrapAfterOneHundred() {
        FirebaseCustomListener.saveIntPreferences("pushMsgNotificationId", 99, app);

        receive("{\"cid\":\"c4\",\"title\":\"Wrap\"}");

        // Traced from a stored 99: the content intent takes the next id, 100, and the delete
        // intent takes the one after, which wraps to 1 instead of 101. That 1 stays stored for the
        // next push.
        assertEquals(100, shadowOf(posted().get(0).contentIntent).getRequestCode());
        assertEquals(1, shadowOf(posted().get(0).deleteIntent).getRequestCode());
        assertEquals(1, FirebaseCustomListener.loadIntSavedPreferences("pushMsgNotificationId", app));
    }
}
