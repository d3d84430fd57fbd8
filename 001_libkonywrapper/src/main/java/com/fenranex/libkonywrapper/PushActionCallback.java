package com.fenranex.libkonywrapper;

/**
 * Interface for handling push action callback.
 *
 * This interface defines a callback method to handle push actions, which are special
 * actions related to push notifications. Implement this interface to receive the
 * action payload when a user interacts with a push notification.
 */
public interface PushActionCallback {

    /**
     * Called when a push action is performed.
     *
     * @param payload A string representing the payload of the push action. It contains
     *                information related to the push notification that triggered the action.
     */
    public void pushActionPayload(String payload);
}
