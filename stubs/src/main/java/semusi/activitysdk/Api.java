// Stand-in for the FenraNex SDK (outside code that cannot be had here): a small working replacement.
// It keeps the keys and flags in the app's SharedPreferences file fenranex_sdk.
package semusi.activitysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;

import java.util.List;

public class Api {
    private static final String[] TAP_FLAGS = {"ai_push", "ai_push_action", "ai_inapp"};
    private static Application registeredOn;

    public static void initSdk(String appId, String appKey, String apiKey, Context context) {
        ContextSdk.prefs(context).edit().putString("appId", appId).putString("appKey", appKey)
                .putString("apiKey", apiKey).apply();
    }

    public static void initSdk(String appId, String appKey, String apiKey, String region, String baseUrl,
                               List<String> certs, Context context) {
        initSdk(appId, appKey, apiKey, context);
        ContextSdk.prefs(context).edit().putString("region", region).putString("baseUrl", baseUrl)
                .putString("certs", certs == null ? null : new JSONArray(certs).toString()).apply();
    }

    public static void startContext(Context context, SdkConfig config, boolean unused) {
        ContextSdk.prefs(context).edit().putBoolean("tracking", config.analyticsTrackingAllowed)
                .putBoolean("pinning", config.sslPinning).apply();
        Application application = (Application) context.getApplicationContext();
        ContextSdk.appContext = application;
        if (registeredOn == application) {
            return;
        }
        registeredOn = application;
        ContextSdk.resumed = null;
        ContextSdk.inAppSuspended = false;
        ContextSdk.inAppQueue.clear();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                ContextSdk.resumed = activity;
                Intent intent = activity.getIntent();
                if (intent == null || intent.getExtras() == null) {
                    return;
                }
                for (String flag : TAP_FLAGS) {
                    if (intent.getBooleanExtra(flag, false)) {
                        ContextSdk.broadcast(activity, intent.getExtras());
                        for (String cleared : TAP_FLAGS) {
                            intent.removeExtra(cleared);
                        }
                        return;
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
