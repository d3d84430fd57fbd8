// Stand-in for Google Play services' location settings (a device service, not here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
