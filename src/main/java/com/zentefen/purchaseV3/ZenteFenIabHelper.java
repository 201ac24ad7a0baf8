/*
 * Wraps the Play Billing client for one-time in-app products. startSetup builds the client and
 * connects; after the setup callback the game can call queryPurchases to collect unconsumed
 * purchases, or launchPurchaseFlow to buy one product. Completed purchases from either path go
 * into zentefenPurchaseList. consume reads that list for purchase tokens, and onConsumeResponse
 * prunes it once the store confirms. The helper registers itself as the purchase-update and
 * consume listener and forwards results to the game's listeners. startSetup must run before the
 * other methods because it is the only place billingClient is assigned.
 */
package com.zentefen.purchaseV3;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.sylelor.GSGameInstance;
import com.sylelor.GSPurchase;

import java.util.ArrayList;
import java.util.List;

public class ZenteFenIabHelper implements BillingClientStateListener, PurchasesUpdatedListener, ConsumeResponseListener {
    // 執⾏ launchPurchaseFlow()時 isPurchasing=true
    // 結束購買流程 onConsumeResponse()後 isPurchasing=false
    private Boolean isPurchasing = false;
    // startSetup() 時設定，Billing Service 連線完成後回呼
    private OnIabSetupFinishedListener onIabSetupFinishedListener = null;
    // 儲存遊戲內可消耗商品的⾼階物件
    List<ZenteFenPurchase> zentefenPurchaseList = new ArrayList<>();
    /**
     * Holds the application context rather than the one passed in, so the helper does not keep an
     * Activity alive; startSetup builds the BillingClient from it.
     */
    Context mContext;
    private BillingClient billingClient;
    /**
     * Replaced by each launchPurchaseFlow call and reused by onPurchasesUpdated, so only the most
     * recent caller receives purchase results; it is null until the first launch, which is why
     * onPurchasesUpdated checks it.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * Returns the field itself, so callers see later additions and removals made by the billing
     * callbacks.
     */
    public List<ZenteFenPurchase> getZenteFenPurchaseList() {
        return zentefenPurchaseList;
    }

    public Boolean getIsPurchaseing(){
        return isPurchasing;
    }

    public interface OnIabSetupFinishedListener{
        void onIabSetupFinished(BillingResult billingResult);
    }

    /**
     * Only stores the application context; no billing connection exists until startSetup runs.
     */
    public ZenteFenIabHelper(Context aContext, String base64PublicKey) {
        mContext = aContext.getApplicationContext();
    }

    /**
     * Ends the connection only when the client reports ready, and relies on startSetup having
     * assigned billingClient.
     */
    public void onDestroy() {
        if (billingClient.isReady()) {
            // 遊戲關掉時結束連線
            billingClient.endConnection();
        }
    }

    /**
     * Each call builds a new client and replaces the stored listener. The listener is told the
     * outcome in onBillingSetupFinished, whether the result is OK or an error.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        onIabSetupFinishedListener = listener;
        billingClient = BillingClient.newBuilder(mContext)
                .setListener(this)
                .enablePendingPurchases().build();
        if (!billingClient.isReady()) {
            // 建⽴與Billing Service 的連線
            billingClient.startConnection(this);
        }
    }


    /**
     * Forwards the raw setup result, success or failure, to the listener from startSetup, so the
     * game must inspect the response code itself.
     */
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        logDebug("ZenteFenIabHelper/onBillingSetupFinished/Billing service connected.");
        if (onIabSetupFinishedListener != null) {
            onIabSetupFinishedListener.onIabSetupFinished(billingResult);
        }
    }

    /**
     * Only logs the disconnect; queryPurchases and consume check isReady and return early while
     * the client is not connected.
     */
    @Override
    public void onBillingServiceDisconnected() {
        logDebug("ZenteFenIabHelper/onBillingServiceDisconnected/Billing service disconnected.");
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished();
    }


    /**
     * Rebuilds zentefenPurchaseList from the store's owned in-app purchases; if the client is not
     * ready it returns before clearing, leaving the list untouched and the listener uncalled.
     */
    public void queryPurchases(QueryInventoryFinishedListener listener) {
        if (!billingClient.isReady()) {
            logDebug("ZenteFenIabHelper/queryPurchases/BillingClient is not ready");
            return;
        }
        logDebug("ZenteFenIabHelper/queryPurchases/start queryPurchases");

        // Cleared before the asynchronous query is sent, so the list stays empty until the
        // response arrives, and entries added by earlier purchase flows are dropped.
        zentefenPurchaseList.clear();

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        // check billingResult
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                            for (Purchase purchase : purchases) {
                                // Keeps only purchases that are unacknowledged and in PURCHASED
                                // state; for example, three owned items where one is acknowledged
                                // and one is pending leave a single entry.
                                if (!purchase.isAcknowledged()) {
                                    ZenteFenPurchase zentefenPurchase = new ZenteFenPurchase(BillingClient.SkuType.INAPP, purchase);
                                    if (zentefenPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        zentefenPurchaseList.add(zentefenPurchase);
                                    }
                                }
                            }

                            // The listener fires only when at least one purchase was kept; an
                            // empty result or a non-OK response produces no callback.
                            if (zentefenPurchaseList.size() > 0) {
                                if (listener != null) {
                                    listener.onQueryInventoryFinished();
                                }
                            }

                        }

                    }
                }
        );
    }

    public void launchPurchaseFlow(String productID, String developerPayload
            , OnIabPurchaseFinishedListener listener) {
        mPurchaseListener = listener;
        isPurchasing = true;
        List<String> skuList = new ArrayList<>();
        skuList.add(productID);
        SkuDetailsParams.Builder skuDetailsParamsBuilder =
                SkuDetailsParams.newBuilder()
                        .setType(BillingClient.SkuType.INAPP)
                        .setSkusList(skuList);
        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult == null) {
                    logDebug("ZenteFenIabHelper/onSkuDetailsResponse/null BillingResult");
                } else {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        // Exactly one match launches the flow; an empty list is reported to the
                        // listener as ITEM_UNAVAILABLE with a null purchase, and isPurchasing is
                        // cleared.
                        if (list.size() == 1) {
                            if (billingClient.isReady()) {
                                SkuDetails skuDetails = list.get(0);
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .setObfuscatedAccountId(developerPayload)
                                        .build();
                                // 開啟可以選擇付款⽅式的視窗
                                billingClient.launchBillingFlow(GSGameInstance.getSharedInstance().getActivity(), billingFlowParams);
                                logDebug("ZenteFenIabHelper/onSkuDetailsResponse()/SkuDetails物件回傳的內容:" + skuDetails.getOriginalJson());
                            }
                        } else if (list.size() == 0) {
                            isPurchasing = false;
                            BillingResult.Builder builder = BillingResult.newBuilder();
                            builder.setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                            builder.setDebugMessage("can not find skuDetail");
                            mPurchaseListener.onIabPurchaseFinished(builder.build(), null);
                        }
                    } else {
                        // Any non-OK lookup result is passed to the listener unchanged, again with
                        // no purchase.
                        isPurchasing = false;
                        mPurchaseListener.onIabPurchaseFinished(billingResult, null);
                    }
                }
            }
        });

        // Logged right after the lookup is queued, so it normally appears before the lookup
        // response.
        logDebug("ZenteFenIabHelper/launchPurchaseFlow()/儲值productID:" + productID);
    }

    //Google⾯回傳結果後執⾏
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult
            , @Nullable List<Purchase> list) {

        // Stays null unless the first purchase is OK and PURCHASED, and is then handed to the
        // listener.
        ZenteFenPurchase dgPurchase = null;

        // A null or empty list is reported as-is with a null purchase and ends the purchasing
        // state.
        if (list == null || list.size() <= 0) {
            if (mPurchaseListener != null) {
                mPurchaseListener.onIabPurchaseFinished(billingResult, null);
            }
            isPurchasing = false;
            return;
        }

        // Only the first purchase in the update is handled; any others in the same list are not
        // stored.
        Purchase purchase = list.get(0);

        logDebug("ZenteFenIabHelper/onPurchasesUpdated()/Purchase物件回傳的內容 getOriginalJson:" + purchase.getOriginalJson());
        logDebug("ZenteFenIabHelper/onPurchasesUpdated()/Purchase自訂的訊息 getObfuscatedProfileId:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());

        // A pending purchase, or any non-OK result, is not stored. On the success path
        // isPurchasing stays true until onConsumeResponse runs.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // 把回傳的Purchase物件建⽴⼀個⾼階的Purchase
            dgPurchase = new ZenteFenPurchase(BillingClient.SkuType.INAPP, purchase);
            zentefenPurchaseList.add(dgPurchase);
        }

        // The check is on the whole list, so an earlier stored purchase lets the callback run with
        // a null dgPurchase; with an empty list the listener hears nothing.
        if (mPurchaseListener != null && zentefenPurchaseList.size() > 0) {
            // 回呼 callback
            mPurchaseListener.onIabPurchaseFinished(billingResult, dgPurchase);
        }
    }


    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, ZenteFenPurchase info);
    }

    /**
     * Works from zentefenPurchaseList, which queryPurchases or onPurchasesUpdated must fill first.
     * With isAll, every stored purchase is consumed and productID is ignored; otherwise only the
     * first entry whose sku equals productID is consumed. Entries stay in the list until
     * onConsumeResponse confirms them.
     */
    public void consume(String productID, boolean isAll) {
        if (!billingClient.isReady()) {
            logDebug("ZenteFenIabHelper/consume/BillingClient is not ready");
            return;
        }
        if (isAll) {
            for (ZenteFenPurchase zentefenPurchase : zentefenPurchaseList) {
                // 建⽴ Consume 所需要的物件
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(zentefenPurchase.getToken())
                                .build();
                // 消耗購買的商品，結果會回呼 onConsumeResponse()
                billingClient.consumeAsync(consumeParams, this);
                logDebug("ZenteFenIabHelper/consume/消耗訂單(isAll) consumeParams:" + consumeParams.getPurchaseToken());
            }
        } else {
            logDebug("ZenteFenIabHelper/consume/消耗訂單 開始 productID:" + productID);
            for (ZenteFenPurchase zentefenPurchase : zentefenPurchaseList) {
                if (zentefenPurchase.getSku().equals(productID)) {
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(zentefenPurchase.getToken())
                                    .build();
                    //消耗購買的商品
                    // 結果會回呼 onConsumeResponse()
                    billingClient.consumeAsync(consumeParams, this);
                    logDebug("ZenteFenIabHelper/consume/消耗訂單:" + productID);
                    logDebug("ZenteFenIabHelper/consume/消耗訂單 consumeParams:" + consumeParams.getPurchaseToken());
                    // Stops after the first match, so two stored purchases of the same product
                    // need two calls.
                    break;
                }
            }
        }
    }

    /**
     * Runs once for each consumeAsync request, and clears isPurchasing after every response,
     * successful or not.
     */
    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        logDebug("ZenteFenIabHelper/onConsumeResponse code:" + responseCode);
        logDebug("ZenteFenIabHelper/onConsumeResponse message:" + debugMessage);

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // find the consumed items and remove them.
            for (int i = zentefenPurchaseList.size() - 1; i >= 0; i--) {
                // The list is walked from the end so that removing an entry does not shift indexes
                // still to be visited; entries carrying the consumed token are removed.
                ZenteFenPurchase zentefenPurchase = zentefenPurchaseList.get(i);
                if (zentefenPurchase.getToken().equals(purchaseToken)) {
                    zentefenPurchaseList.remove(zentefenPurchase);
                }
            }
            logDebug("ZenteFenIabHelper/onConsumeResponse/Success");
        } else {
            logDebug("ZenteFenIabHelper/onConsumeResponse/fail response code:" + responseCode + ",message:" + debugMessage);
        }
        isPurchasing = false;
    }

    /**
     * Sends all helper logging through GSPurchase.logDebug.
     */
    private void logDebug(String aMsg) {
        GSPurchase.logDebug(aMsg);
    }

}
