// Stand-in for the FenraNex SDK (outside code that cannot be had here): a small working replacement.
package semusi.context.utility;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

import semusi.activitysdk.ContextSdk;
import semusi.context.ui.AlertPopupData;

public class Utility {
    private static final AtomicInteger counter = new AtomicInteger();

    public static void loginfo(String message) {
        Log.i("FenraNex", message);
    }

    public static boolean isValidObject(Object object) {
        return object != null && !"".equals(object) && !"null".equals(object);
    }

    public static int next() {
        return counter.incrementAndGet();
    }

    public static int getPendingIntentFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
    }

    public static void showAlertPopup(Context context, AlertPopupData data) {
        Context host = ContextSdk.host(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(host).setTitle(data.getTitle()).setMessage(data.getMessage());
        if (isValidObject(data.getUrl())) {
            builder.setPositiveButton("Open", (dialog, which) -> host.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(data.getUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        }
        builder.show();
    }

    public static void showCustomAlertPopup(Context context, AlertPopupData data) {
        String buttonText = isValidObject(data.getButtonText()) ? data.getButtonText() : "OK";
        new AlertDialog.Builder(ContextSdk.host(context)).setTitle(data.getTitle()).setMessage(data.getMessage())
                .setPositiveButton(buttonText, (dialog, which) -> {
                    Bundle extras = new Bundle();
                    extras.putString("type", "fenranex_alert");
                    extras.putBoolean("positiveButtonFenraNex", true);
                    extras.putString("ai_content", data.getCampaignData());
                    ContextSdk.broadcast(context, extras);
                }).show();
    }

    public static boolean hasBackgroundLocationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
