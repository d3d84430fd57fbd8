// Stand-in for the FenraNex SDK (outside code that cannot be had here): a small working replacement.
package semusi.model.user;

import org.json.JSONObject;

public class User {
    private final JSONObject json;

    public User(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        return json.optString("id");
    }

    public String getName() {
        return json.optString("name");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
