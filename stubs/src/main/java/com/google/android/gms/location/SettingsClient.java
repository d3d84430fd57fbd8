// Stand-in for Google Play services' location settings (a device service, not here).
// The check reads the device's real state from LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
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
            // This stub answers at once from LocationManager alone: GPS meets any request, and the
            // network provider meets all but high accuracy. Play services answers asynchronously.
            boolean met = gps || (network && locationRequest.priority != LocationRequest.PRIORITY_HIGH_ACCURACY);
            if (!met) {
                Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                return Task.failed(new ResolvableApiException(
                        PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_IMMUTABLE)));
            }
        }
        return Task.succeeded(new LocationSettingsResponse(new LocationSettingsStates()));
    }
}
