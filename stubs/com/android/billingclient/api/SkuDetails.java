// Stand-in for the billing library, which no registry here serves: only the members this project calls.
package com.android.billingclient.api;

import org.json.JSONObject;

public final class SkuDetails {
    final JSONObject json;

    SkuDetails(JSONObject json) {
        this.json = json;
    }

    public String getOriginalJson() {
        return json.toString();
    }
}
