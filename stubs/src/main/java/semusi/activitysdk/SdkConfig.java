// Stand-in for the FenraNex SDK (outside code that cannot be had here): a small working replacement.
package semusi.activitysdk;

public class SdkConfig {
    boolean analyticsTrackingAllowed;
    boolean sslPinning;

    public void setAnalyticsTrackingAllowedState(boolean allowed) {
        analyticsTrackingAllowed = allowed;
    }

    public void setSSLPinning(boolean pinning) {
        sslPinning = pinning;
    }
}
