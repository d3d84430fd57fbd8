// Stand-in for Google Play services' location settings (a device service, not here).
// A failed settings check that the user can resolve: its resolution opens the device's location
// settings.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ResolvableApiException extends Exception {
    private final PendingIntent resolution;

    /**
     * Takes a PendingIntent here, while Play services takes a Status.
     */
    public ResolvableApiException(PendingIntent resolution) {
        super("6: RESOLUTION_REQUIRED");
        this.resolution = resolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }
}
