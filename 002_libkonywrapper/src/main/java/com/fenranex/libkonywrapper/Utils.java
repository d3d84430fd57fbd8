/*
 * String preference helpers over the "FenraNexKonyPref" file, shared result constants, and a JSON
 * check on a push message's "et" field.
 */
package com.fenranex.libkonywrapper;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class Utils {
    /**
     * The preference file of both helpers below.
     */
    private static final String sharedPrefsFile = "FenraNexKonyPref";
    public static final String RESULT = "result";
    public static final String STATUS = "status";
    public static final String cDataKey = "cdata";
    public static final int SUCCESS = 0;
    public static final int ERROR = -1;

    /**
     * apply writes asynchronously, and exceptions are ignored.
     */
    public static void saveStringPreferences(String key, String value, Context ctx) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(sharedPrefsFile, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(key, value);
            edit.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Returns an empty string both when the key is absent and when reading fails, so the two cases
     * look the same to callers.
     */
    public static String loadStringSavedPreferences(String key, Context ctx) {
        String value = "";

        try {
            SharedPreferences sp = ctx.getSharedPreferences(sharedPrefsFile, Context.MODE_PRIVATE);
            value = sp.getString(key, "");
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Returns true only when "et" equals "lp", ignoring case, so {"et":"LP"} gives true. "dl", a
     * missing "et", null or empty input, and invalid JSON all give false.
     */
    public static boolean isPayloadHaveExternalUrl(String messageStr) {
        try {
            if (messageStr != null && messageStr.length() > 0) {
                JSONObject messageObj = new JSONObject(messageStr);
                String type = messageObj.optString("et");
                if (type.equalsIgnoreCase("dl")) {
                    return false;
                } else {
                    return type.equalsIgnoreCase("lp");
                }
            } else {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
    }
}
