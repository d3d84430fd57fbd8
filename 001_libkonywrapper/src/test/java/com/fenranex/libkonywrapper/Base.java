/*
 * Shared Robolectric fixture for the plugin tests. Before each test it starts a KonyMain activity,
 * registers it as the launcher activity in the shadow package manager, and calls startContext so
 * stored keys are present. The helpers read the "fenranex_sdk" preferences, find posted
 * notifications by title, deliver tapped pending intents back into the running activity and search
 * dialog views. fn and fn2 record each callback's argument array in got and got2 so tests can
 * assert on them afterwards.
 */
package com.fenranex.libkonywrapper;

import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.graphics.drawable.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;
import com.konylabs.android.KonyMain;
import com.konylabs.vm.Function;
import java.util.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public abstract class Base {
    ActivityController<KonyMain> kony;
    Application app;
    List<Object[]> got = new ArrayList<>(), got2 = new ArrayList<>();
    /**
     * Each lambda only appends its argument array and returns null, so a test can check both
     * whether a callback fired and what it received.
     */
    Function fn = a -> { got.add(a); return null; }, fn2 = a -> { got2.add(a); return null; };

    @Before
    public void open() throws Exception {
        kony = Robolectric.buildActivity(KonyMain.class).setup();
        app = RuntimeEnvironment.getApplication();
        ComponentName cn = new ComponentName(app, KonyMain.class);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(cn);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, f);
        FenraNexKonyPlugin.startContext("a", "b", "c", true);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds single-quoted JSON, which org.json accepts. For example, m("c1", "") gives
     * {'cid':'c1','title':'c1','body':'B'}, so the title also serves as the lookup key for
     * shown(). A non-empty more must start with a comma.
     */
    static String m(String cid, String more) {
        return "{'cid':'" + cid + "','title':'" + cid + "','body':'B'" + more + "}";
    }

    SharedPreferences p() {
        return app.getSharedPreferences("fenranex_sdk", 0);
    }

    JSONArray events() throws JSONException {
        return new JSONArray(p().getString("events", "[]"));
    }

    Notification shown(String title) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        return null;
    }

    static Intent saved(PendingIntent pi) {
        return shadowOf(pi).getSavedIntent();
    }

    void tap(PendingIntent pi) throws Exception {
        pi.send();
        // The started activity is handed to the already running KonyMain as a new intent instead
        // of building a second activity. The looper is then drained so that posted callbacks run.
        kony.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();
        idle();
    }

    void press(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static TextView text(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        // Searches depth-first and returns the first TextView whose text matches exactly, or null
        // if none does.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static int color(Drawable d) {
        // Throws ClassCastException unless the background is a plain ColorDrawable.
        return ((ColorDrawable) d).getColor();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
