package com.sylelor.android.luxydominoqiuqiu;

import android.app.Activity;
import android.os.Bundle;

import com.sylelor.GSGameInstance;
import com.sylelor.GSPurchase;
import com.zentefen.purchaseV3.ZenteFenIabHelper;

// The app's start: registers itself with the game and connects billing.
public class MainActivity extends Activity {
    private ZenteFenIabHelper iabHelper;

    public ZenteFenIabHelper getIabHelper() {
        return iabHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GSGameInstance.getSharedInstance().setActivity(this);
        iabHelper = new ZenteFenIabHelper(this, null);
        iabHelper.startSetup(billingResult ->
                GSPurchase.logDebug("MainActivity/onIabSetupFinished code:" + billingResult.getResponseCode()));
    }

    @Override
    protected void onDestroy() {
        iabHelper.onDestroy();
        super.onDestroy();
    }
}
