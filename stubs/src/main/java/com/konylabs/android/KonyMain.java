// Stand-in for the Kony host's main activity (the host program is not here).
package com.konylabs.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class KonyMain extends Activity {
    private static KonyMain instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getActivityContext() {
        return instance;
    }

    public static String getMainActivityClassName() {
        return KonyMain.class.getName();
    }
}
