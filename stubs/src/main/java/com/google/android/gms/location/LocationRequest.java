// Stand-in for Google Play services' location settings (a device service, not here).
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    final int priority;

    private LocationRequest(int priority) {
        this.priority = priority;
    }

    public static class Builder {
        private final int priority;

        /**
         * This stub discards intervalMillis, which the real Builder keeps on the request.
         */
        public Builder(int priority, long intervalMillis) {
            this.priority = priority;
        }

        public LocationRequest build() {
            return new LocationRequest(priority);
        }
    }
}
