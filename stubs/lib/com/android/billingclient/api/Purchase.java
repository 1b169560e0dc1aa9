/* Stand-in for Play billing's purchase: its JSON, the store's signature, and what the JSON says. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /**
     * A JSON without acknowledged gives false here, while Play billing's Purchase gives true.
     */
    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }
}
