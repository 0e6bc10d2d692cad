package models;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What an app opened for a payment answered: its extras, as JSON text.
 */
public final class IntentResultData {
    private final JSONObject extras;

    private IntentResultData(JSONObject extras) {
        this.extras = extras;
    }

    /** Null when there is no Intent or it carries no extras. */
    public static IntentResultData fromIntent(Intent intent) {
        Bundle bundle = intent == null ? null : intent.getExtras();
        if (bundle == null || bundle.isEmpty()) {
            return null;
        }
        JSONObject extras = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                extras.put(key, String.valueOf(bundle.get(key)));
            }
        } catch (JSONException e) {
            return null;
        }
        return new IntentResultData(extras);
    }

    @Override
    public String toString() {
        return extras.toString();
    }
}
