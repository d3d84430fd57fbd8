// Stand-in for the FenraNex SDK (outside code that cannot be had here): a small working replacement.
// An inbox entry: a FenraNex message and its status (1 unseen, 2 seen, 3 clicked).
package semusi.context.ui.appInbox;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FenraNexInboxMessage {
    private final JSONObject message;
    private final int status;

    public FenraNexInboxMessage(JSONObject message, int status) {
        this.message = message;
        this.status = status;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject(message.toString()).put("status", status);
        } catch (JSONException e) {
            return null;
        }
    }

    public Map<String, Object> getCustomData() {
        Map<String, Object> data = new HashMap<>();
        JSONObject cdata = message.optJSONObject("cdata");
        if (cdata != null) {
            for (Iterator<String> keys = cdata.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, cdata.opt(key));
            }
        }
        return data;
    }
}
