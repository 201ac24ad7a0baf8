package com.zentefen.purchaseV3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.sylelor.GSGameInstance;
import com.sylelor.android.luxydominoqiuqiu.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

// Each job runs from the launched activity's own helper, through the billing stand-in in stubs/.
@RunWith(RobolectricTestRunner.class)
public class ZenteFenIabHelperTest {
    private ActivityController<MainActivity> controller;
    private ZenteFenIabHelper helper;
    private final List<BillingResult> results = new ArrayList<>();
    private final List<ZenteFenPurchase> purchases = new ArrayList<>();
    private int inventoryCalls;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        helper = controller.get().getIabHelper();
    }

    @After
    public void unpay() {
        BillingClient.paid = false;
    }

    private void buy(String productId) {
        helper.launchPurchaseFlow(productId, "account-1", (result, info) -> {
            results.add(result);
            purchases.add(info);
        });
        idle();
    }

    private void restore() {
        helper.queryPurchases(() -> inventoryCalls++);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> cachedSkus() {
        List<String> skus = new ArrayList<>();
        for (ZenteFenPurchase purchase : helper.getZenteFenPurchaseList()) {
            skus.add(purchase.getSku());
        }
        return skus;
    }

    @Test
    public void startRegistersActivityAndConnectsBilling() {
        assertSame(controller.get(), GSGameInstance.getSharedInstance().getActivity());
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GSPurchase")) {
            logged.add(item.msg);
        }
        assertTrue(logged.contains("ZenteFenIabHelper/onBillingSetupFinished/Billing service connected."));
        assertTrue(logged.contains("MainActivity/onIabSetupFinished code:" + BillingResponseCode.OK));
    }

    @Test
    public void paidPurchaseIsCachedAndPurchasingLastsUntilConsumed() {
        BillingClient.paid = true;
        buy("coins_100");
        assertEquals(BillingResponseCode.OK, results.get(0).getResponseCode());
        assertEquals("coins_100", purchases.get(0).getSku());
        assertSame(purchases.get(0), helper.getZenteFenPurchaseList().get(0));
        assertTrue(helper.getIsPurchaseing());
        helper.consume("coins_100", false);
        idle();
        assertFalse(helper.getIsPurchaseing());
    }

    @Test
    public void unpaidOrUnknownPurchaseEndsWithoutPurchase() {
        buy("coins_100");
        buy("");
        assertEquals(BillingResponseCode.USER_CANCELED, results.get(0).getResponseCode());
        assertEquals(BillingResponseCode.ITEM_UNAVAILABLE, results.get(1).getResponseCode());
        assertEquals("can not find skuDetail", results.get(1).getDebugMessage());
        assertNull(purchases.get(0));
        assertNull(purchases.get(1));
        assertFalse(helper.getIsPurchaseing());
        assertTrue(helper.getZenteFenPurchaseList().isEmpty());
    }

    @Test
    public void restoreRefillsOwnedPurchasesNotYetConsumed() {
        BillingClient.paid = true;
        buy("coins_100");
        buy("coins_500");
        helper.consume("coins_100", false);
        idle();
        restore();
        assertEquals(List.of("coins_500"), cachedSkus());
        assertEquals(1, inventoryCalls);
    }

    @Test
    public void restoreWithNothingOwnedLeavesListEmptyAndListenerUncalled() {
        restore();
        assertTrue(helper.getZenteFenPurchaseList().isEmpty());
        assertEquals(0, inventoryCalls);
    }

    @Test
    public void consumeTakesFirstMatchOrEveryCachedPurchase() {
        BillingClient.paid = true;
        buy("coins_100");
        buy("coins_100");
        buy("coins_500");
        String secondToken = helper.getZenteFenPurchaseList().get(1).getToken();
        helper.consume("coins_100", false);
        idle();
        assertEquals(List.of("coins_100", "coins_500"), cachedSkus());
        assertEquals(secondToken, helper.getZenteFenPurchaseList().get(0).getToken());
        assertFalse(helper.getIsPurchaseing());
        helper.consume("coins_100", true);
        idle();
        assertTrue(helper.getZenteFenPurchaseList().isEmpty());
    }

    @Test
    public void destroyDisconnectsBilling() {
        BillingClient.paid = true;
        buy("coins_100");
        controller.pause().stop().destroy();
        helper.consume("coins_100", true);
        restore();
        assertEquals(List.of("coins_100"), cachedSkus());
        assertEquals(0, inventoryCalls);
        buy("coins_100");
        assertEquals(BillingResponseCode.SERVICE_DISCONNECTED, results.get(1).getResponseCode());
        assertFalse(helper.getIsPurchaseing());
    }
}
