package com.zentefen.purchaseV3;

import com.android.billingclient.api.Purchase;

// The helper's purchase object, handed to the game; it answers from the Purchase it wraps.
public class ZenteFenPurchase {
    private final Purchase purchase;

    public ZenteFenPurchase(String itemType, Purchase aPurchase) {
        purchase = aPurchase;
    }

    public int getPurchaseState() {
        return purchase.getPurchaseState();
    }

    public String getToken() {
        return purchase.getPurchaseToken();
    }

    public String getSku() {
        return purchase.getSkus().get(0);
    }
}
