/*
 * Single-method callback that is handed an error description as a string.
 */
package com.fenranex.libkonywrapper;

public interface ErrorCallback {
    void onError(String error);
}
