/*
 * Drives the library once, in the order a Kony app would. KonyMain is opened first, which sets the
 * instance the stub's getAppContext returns. Then the SDK is started and given an event, a user, a
 * custom variable and a push-click callback. Two pushes follow, one through FirebaseCustomListener
 * and one through handleFenraNexNotification, and a tap on the second is replayed on the
 * still-open KonyMain. Each step prints what it reads back instead of asserting, so only a thrown
 * exception fails the run.
 */
package com.fenranex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenranex.libkonywrapper.FenraNexKonyPlugin;
import com.fenranex.libkonywrapper.FirebaseCustomListener;
import com.google.firebase.messaging.RemoteMessage;
import com.konylabs.android.KonyMain;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the Kony app's part: opens KonyMain, makes the JavaScript calls into the library and
 * delivers an FCM message, under Robolectric, printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class KonyAppExample {

    /**
     * Runs the test class without an outside runner and prints each failure's stack trace; exit
     * status 1 means at least one test failed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(KonyAppExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric leaves threads running, so the example ends the JVM itself.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Runs everything queued on the main looper, so work that earlier calls posted there is done
     * before the next step reads it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        ActivityController<KonyMain> konyMain = Robolectric.buildActivity(KonyMain.class).setup();
        // With the stub KonyMain, this is the activity instance itself, not the Application.
        Context context = KonyMain.getAppContext();
        System.out.println("KonyMain open: " + KonyMain.getMainActivityClassName());

        FenraNexKonyPlugin.startContext("example-app-id", "example-app-key", "example-api-key", true);
        System.out.println("startContext done");
        System.out.println("validateIntegration: " + FenraNexKonyPlugin.validateIntegration());

        Map<String, String> attributes = new HashMap<>();
        attributes.put("screen", "home");
        FenraNexKonyPlugin.tagEvent("screen_opened", attributes);
        // Reads the events straight from the SDK's preferences file and prints an empty string if
        // none were stored.
        System.out.println("events stored by the SDK: "
                + context.getSharedPreferences("fenranex_sdk", Context.MODE_PRIVATE).getString("events", ""));

        FenraNexKonyPlugin.setUser("{\"id\":\"u1\",\"name\":\"Asha\"}");
        System.out.println("getUser: " + FenraNexKonyPlugin.getUser());

        FenraNexKonyPlugin.setCustomVariable("plan", "gold");
        System.out.println("getCustomVariable(plan): " + FenraNexKonyPlugin.getCustomVariable("plan"));

        // Registered before any push is tapped, so it is in place when the tap arrives; only its
        // first argument is printed.
        FenraNexKonyPlugin.sendPushClickCallback(received -> {
            System.out.println("push click callback got: " + received[0]);
            return null;
        });
        idle();

        String first = "{\"cid\":\"c1\",\"title\":\"Sale\",\"body\":\"Half price today\",\"et\":\"dl\","
                + "\"actions\":[{\"act\":\"dl\",\"title\":\"Shop\"},{\"act\":\"cus\",\"title\":\"Later\"}]}";
        FirebaseCustomListener listener = Robolectric.buildService(FirebaseCustomListener.class).create().get();
        listener.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", first)));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // actions is null, not empty, on a notification without buttons, hence the check.
            System.out.println("notification posted: " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + ", buttons: " + (notification.actions == null ? 0 : notification.actions.length));
        }

        Vector<String> allUsers = new Vector<>();
        System.out.println("getMessageCount: " + FenraNexKonyPlugin.getMessageCount(0, allUsers, "", ""));
        System.out.println("getInboxMessage: " + FenraNexKonyPlugin.getInboxMessage(0, allUsers, "", ""));

        String second = "{\"cid\":\"c2\",\"title\":\"News\",\"body\":\"A new store opened\"}";
        FenraNexKonyPlugin.handleFenraNexNotification(second);
        // Picked by title because the manager still holds the first notification too; get() throws
        // if News was never posted.
        Notification shown = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "News".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        System.out.println("second notification posted: " + shown.extras.getString(Notification.EXTRA_TITLE));
        PendingIntent tap = shown.contentIntent;
        tap.send();
        // Robolectric records the activity start made by send() instead of launching it, so the
        // tapped intent is taken from that record.
        Intent opened = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedActivity();
        // Android brings the open KonyMain forward: pause, new intent, resume.
        konyMain.pause().newIntent(opened).resume();
        // The stub KonyMain's onNewIntent calls setIntent, so anything reading getIntent during
        // the resume sees the tapped intent; idling then runs the work the resume posted.
        idle();
    }
}
