// Stand-in for the FenraNex SDK (outside code that cannot be had here): a small working replacement.
package semusi.model.campaign;

import org.json.JSONObject;

public class Campaign {
    private final JSONObject json;

    public Campaign(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }
}
