// Stand-in for the billing library, which no registry here serves: only the members this project calls.
// It plays the billing service too: owned purchases live in the client, and every answer is posted to
// the main Looper, as the service answers later.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    // Off, every purchase flow is left unpaid and answers USER_CANCELED. Only tests turn it on.
    public static boolean paid = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final List<Purchase> owned = new ArrayList<>();
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : ready ? owned : Collections.<Purchase>emptyList()) {
            if (purchase.json.optString("type").equals(params.productType)) {
                found.add(purchase);
            }
        }
        BillingResult result = result(BillingResponseCode.OK);
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : ready ? params.skus : Collections.<String>emptyList()) {
            if (!TextUtils.isEmpty(sku)) {
                found.add(new SkuDetails(json("productId", sku, "type", params.type)));
            }
        }
        BillingResult result = result(BillingResponseCode.OK);
        mainHandler.post(() -> listener.onSkuDetailsResponse(result, found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        List<Purchase> purchases = null;
        if (paid) {
            JSONObject details = params.skuDetails.json;
            Purchase purchase = new Purchase(json("purchaseToken", UUID.randomUUID().toString(),
                    "productId", details.optString("productId"), "type", details.optString("type"),
                    "purchaseState", Purchase.PurchaseState.PURCHASED, "acknowledged", false,
                    "obfuscatedAccountId", params.obfuscatedAccountId));
            owned.add(purchase);
            purchases = Collections.singletonList(purchase);
        }
        BillingResult result = result(paid ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED);
        List<Purchase> updated = purchases;
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, updated));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        boolean held = ready && owned.removeIf(purchase -> purchase.getPurchaseToken().equals(token));
        BillingResult result = result(held ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mainHandler.post(() -> listener.onConsumeResponse(result, token));
    }

    // The code given, or SERVICE_DISCONNECTED while the client is not ready.
    private BillingResult result(int code) {
        return BillingResult.newBuilder()
                .setResponseCode(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED)
                .build();
    }

    private static JSONObject json(Object... namesAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                map.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        }
        return new JSONObject(map);
    }
}
