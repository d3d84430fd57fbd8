/*
 * BroadcastReceiver that forwards extras from incoming broadcasts to callbacks held in static
 * fields. The one-argument constructors exist only to store a ClickCallback or PushCallback. An
 * instance created with no arguments still dispatches to whatever was registered last.
 */
package com.fenranex.libkonywrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import semusi.context.utility.Utility;

public class campaignCampsReceiver extends BroadcastReceiver {

    /**
     * Static, so a later constructor call replaces the earlier callback for every instance.
     */
    public static ClickCallback clickCallback;
    public static PushCallback pushCallback;

    public campaignCampsReceiver(ClickCallback callback){
        clickCallback=callback;

    }

    public campaignCampsReceiver(PushCallback callback){
        pushCallback=callback;

    }

    public campaignCampsReceiver(){}
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            // If the intent has no extras, sendCallback hits a NullPointerException, which it
            // catches and logs.
            sendCallback(intent.getExtras(), context);
        }catch(Exception e){

        }
    }

    public void sendCallback(Bundle extra, Context context){
        try {
            final String cdata = extra.getString("cdata");
            final boolean ai_inapp=extra.getBoolean("ai_inapp");
            final boolean ai_push= extra.getBoolean("ai_push");

            // A click is forwarded only when ai_inapp is true and cdata is non-empty.
            if(ai_inapp && cdata!=null && cdata.length()>0) {

                if (clickCallback != null) {
                    clickCallback.clickPayload(cdata);
                    Utility.loginfo("CampaignRec : clickCallback "+cdata);
                } else {
                    Utility.loginfo("callback is null");
                }

            }
            // Runs independently of the click branch, so one broadcast can fire both callbacks.
            // ai_content is passed on even when it is null.
            if(ai_push){
                final String ai_content= extra.getString("ai_content");
                if (pushCallback != null) {
                    pushCallback.pushPayload(ai_content);
                    Utility.loginfo("CampaignRec : pushCallback "+cdata);
                } else {
                    Utility.loginfo("push callback is null");
                }

            }
        } catch (Exception e) {
            Utility.loginfo("sendCallback exc "+e);
        }
    }

}
