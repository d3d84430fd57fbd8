/*
 * Turns broadcast extras into calls on registered callbacks. Each single-argument constructor
 * stores its callback in a static field, so the latest registration of each kind serves every
 * instance, including ones built with the no-argument constructor. sendCallback checks the alert,
 * in-app, push and push-action flags independently, so one bundle can trigger several callbacks.
 */
package com.fenranex.libkonywrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import semusi.context.utility.Utility;

public class campaignCampsReceiver extends BroadcastReceiver {

	public static ClickCallback clickCallback;

	public static PushCallback pushCallback;

	public static PushActionCallback pushActionCallback;

	private static AlertActionCallback alertActionCallback;
	public campaignCampsReceiver(AlertActionCallback callback) {
		alertActionCallback = callback;
	}

	public campaignCampsReceiver(ClickCallback callback) {
		clickCallback = callback;
	}

	public campaignCampsReceiver(PushCallback callback) {
		pushCallback = callback;
	}

	public campaignCampsReceiver(PushActionCallback callback) {
		pushActionCallback = callback;
	}

	public campaignCampsReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Null extras make sendCallback throw, which its own catch logs.
			Bundle extra = intent.getExtras();

			sendCallback(extra, context);

		} catch (Exception e) {

		}
	}

	public void sendCallback(Bundle extra,Context context) {
		try {

			String cdata = extra.getString("cdata");
			boolean inApp=extra.getBoolean("ai_inapp");
			boolean push=extra.getBoolean("ai_push");
			boolean pushActionButton=extra.getBoolean("ai_push_action");
			String type = extra.getString("type");
			boolean positiveButtonFenraNex = extra.getBoolean("positiveButtonFenraNex");
			String payload = extra.getString("ai_content");

			// The alert callback fires only when type is "fenranex_alert",
			// "positiveButtonFenraNex" is true and "ai_content" passes Utility.isValidObject.
			if (Utility.isValidObject(type)) {
				if (type.equalsIgnoreCase("fenranex_alert")) {
					if (alertActionCallback != null) {
						if (positiveButtonFenraNex) {
							if (Utility.isValidObject(payload)) {
								System.out.println("positive button clicked " + type);
								alertActionCallback.onPositiveCallback(payload);
							}
						}

					}
				}

			}
			
      // In-app clicks need a non-empty "cdata".
      if(inApp){

			if (cdata != null && cdata.length() > 0) {
				if (clickCallback != null) {
					clickCallback.clickPayload(cdata);

					Utility.loginfo("CampaignRec : clickCallback " + cdata);
				} else {
					Utility.loginfo("callback is null");
				}

			}

      }

			// The push callback gets "ai_content" even when it is null.
			if(push){
				String ai_content = extra.getString("ai_content");
				if (pushCallback != null) {
					pushCallback.pushPayload(ai_content);

					Utility.loginfo("CampaignRec : pushCallback " + cdata);
				} else {
					Utility.loginfo("push callback is null");
				}
			}

		// Only type "cus" is dispatched; "actionMap", "actValue" and "actionUniqueId" are repacked
		// into one JSON string, and a JSON failure falls to the catch below.
		if(pushActionButton){

		 String pushActionType = extra.getString("ai_action_type");

			if(Utility.isValidObject(pushActionType)) {
				if (pushActionType.equalsIgnoreCase("cus")) {
					String actionMapStr = extra.getString("actionMap");
					String actValue =extra.getString("actValue");
					int actionUniqueId = extra.getInt("actionUniqueId");
					if (pushActionCallback != null) {
						JSONObject actionCallbackObj = new JSONObject();
						actionCallbackObj.put("actionMap",actionMapStr);
						actionCallbackObj.put("actValue",actValue);
						actionCallbackObj.put("actionUniqueId",actionUniqueId);
						pushActionCallback.pushActionPayload(actionCallbackObj.toString());

						Utility.loginfo("CampaignRec : pushActionCallback " + cdata);
					} else {
						Utility.loginfo("push Action callback is null");
					}
				}
			}
		}

		} catch (Exception exc) {
			Utility.loginfo("sendCallback exc " + exc);
		}
	}
}
