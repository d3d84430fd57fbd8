package com.fenranex.libkonywrapper;

/**
 * Receives the content string of a tapped push notification.
 */
public interface PushCallback {
    void pushPayload(String payload);
}
