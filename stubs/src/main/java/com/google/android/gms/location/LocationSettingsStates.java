// Stand-in for Google Play services' location settings (a device service, not here).
package com.google.android.gms.location;

public class LocationSettingsStates {
    LocationSettingsStates() {
    }
}
