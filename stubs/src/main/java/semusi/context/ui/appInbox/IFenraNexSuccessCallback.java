// Stand-in for the FenraNex SDK (outside code that cannot be had here): a small working replacement.
package semusi.context.ui.appInbox;

public interface IFenraNexSuccessCallback {
    void callback(boolean changed);
}
