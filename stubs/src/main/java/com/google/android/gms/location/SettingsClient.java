// Stand-in for Google Play services' location settings (a device service, not here).
// The check reads the device's real state from LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        for (LocationRequest locationRequest : request.requests) {
            boolean met = gps || (network && locationRequest.priority != LocationRequest.PRIORITY_HIGH_ACCURACY);
            if (!met) {
                return Task.failed(new Exception("6: RESOLUTION_REQUIRED"));
            }
        }
        return Task.succeeded(new LocationSettingsResponse(new LocationSettingsStates()));
    }
}
