package com.fenranex.libkonywrapper;

/**
 * Interface for handling positive button click events in alert dialogs.
 *
 * This interface defines a callback method that is invoked when the positive button
 * in an alert is clicked. Implement this interface to handle the event when the user
 * selects the positive action.
 */
public interface AlertActionCallback {

    /**
     * Called when the positive button is clicked in the alert dialog.
     *
     * @param payload The content payload delivered with the alert's positive action.
     */
    public void onPositiveCallback(String payload);
}
