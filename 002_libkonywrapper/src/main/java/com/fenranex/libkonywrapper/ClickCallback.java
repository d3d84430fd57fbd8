/*
 * Callback that receives the cdata string of an in-app click broadcast.
 */
package com.fenranex.libkonywrapper;

public interface ClickCallback {
    void clickPayload(String payload);
}
