// Stand-in for the FenraNex SDK (outside code that cannot be had here): a small working replacement.
package semusi.context.utility;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
        String button = isValidObject(data.getUrl()) ? "Open" : null;
        show(host, data, button, (dialog, which) -> host.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(data.getUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)), false);
    }

    public static void showCustomAlertPopup(Context context, AlertPopupData data) {
        String buttonText = isValidObject(data.getButtonText()) ? data.getButtonText() : "OK";
        show(ContextSdk.host(context), data, buttonText, (dialog, which) -> {
            Bundle extras = new Bundle();
            extras.putString("type", "fenranex_alert");
            extras.putBoolean("positiveButtonFenraNex", true);
            extras.putString("ai_content", data.getCampaignData());
            ContextSdk.broadcast(context, extras);
        }, true);
    }

    private static Integer color(String text) {
        return text == null || text.isEmpty() ? null : Color.parseColor(text);
    }

    private static void show(Context host, AlertPopupData data, String button,
                             DialogInterface.OnClickListener onButton, boolean closable) {
        Integer background = color(data.getBackgroundColor());
        Integer text = color(data.getTextColor());
        Integer buttonText = color(data.getButtonTextColor());
        Integer buttonBackground = color(data.getButtonBGColor());
        Integer cross = color(data.getCrossIconColor());
        LinearLayout bar = new LinearLayout(host);
        bar.setPadding(48, 32, 32, 0);
        TextView title = new TextView(host);
        title.setText(data.getTitle());
        title.setTextSize(20);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        AlertDialog.Builder builder = new AlertDialog.Builder(host).setCustomTitle(bar).setMessage(data.getMessage());
        if (button != null) {
            builder.setPositiveButton(button, onButton);
        }
        AlertDialog dialog = builder.create();
        if (closable) {
            TextView close = new TextView(host);
            close.setText("\u2715");
            close.setTextSize(20);
            close.setOnClickListener(view -> dialog.dismiss());
            if (cross != null) {
                close.setTextColor(cross);
            }
            bar.addView(close);
        }
        dialog.show();
        if (background != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(background));
        }
        if (text != null) {
            title.setTextColor(text);
            ((TextView) dialog.findViewById(android.R.id.message)).setTextColor(text);
        }
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (buttonText != null) {
            positive.setTextColor(buttonText);
        }
        if (buttonBackground != null) {
            positive.setBackgroundColor(buttonBackground);
        }
    }

    public static boolean hasBackgroundLocationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
