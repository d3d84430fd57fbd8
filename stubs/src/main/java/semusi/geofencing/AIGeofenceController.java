// Stand-in for the FenraNex SDK (outside code that cannot be had here): a small working replacement.
// Geofences come from the FenraNex server, which is not here: register only records that it ran.
package semusi.geofencing;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import semusi.activitysdk.ContextSdk;
import semusi.context.utility.Utility;

public class AIGeofenceController {
    private static final AIGeofenceController INSTANCE = new AIGeofenceController();

    public static AIGeofenceController getInstance() {
        return INSTANCE;
    }

    public void register(Context context) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            ContextSdk.prefs(context).edit().putBoolean("geofencing_registered", true).apply();
        } else {
            Utility.loginfo("geofencing needs ACCESS_FINE_LOCATION");
        }
    }
}
