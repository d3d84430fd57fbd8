// Stand-in for the FenraNex SDK (outside code that cannot be had here): a small working replacement.
package semusi.activitysdk;

public interface IFenraNexDataCallback {
    void onSuccess();

    void onFailure(String message);
}
