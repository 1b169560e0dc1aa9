/*
 * Wraps Google Play Billing for one-off purchases. initGoogleConfig builds the client with this
 * object as its purchase listener and reconnects after a disconnect. payingWithGoogle looks up the
 * product's details and launches the purchase screen. The result arrives in onPurchasesUpdated,
 * which consumes each new purchase and reports it to the callback stored by the latest
 * payingWithGoogle call. initGoogleConfig must run first with an Activity context, because that
 * context is cast to Activity when the flow is launched.
 */
package free.games.hero.legend.bt.rpg.shouyou.sifu.lanyue.rexue.shijie.yuanshi.danji.fugu.mylibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class GooglePlay implements  PurchasesUpdatedListener {

    private BillingClient billingClient;

    private Context context;

    private PayCallback payCallback;

    public void initGoogleConfig(Context context) {
        this.context = context;
        // The listener set here makes store results arrive in onPurchasesUpdated, not in
        // payingWithGoogle.
        billingClient =  BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
                //连接断开后延时重连
                new Handler().postDelayed(() -> initGoogleConfig(context), 1500);
            }
        });
    }

    public void payingWithGoogle(final String productId, PayCallback payCallback) {
        // Only one callback is kept, so a newer purchase request redirects the results of any
        // earlier one.
        this.payCallback = payCallback;
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Each returned detail whose sku matches productId launches a purchase
                        // flow and reports state 1.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            boolean isEmpty = true;
                            BillingFlowParams flowParams;
                            for (int index = 0; index < skuDetailsList.size(); index++) {
                                SkuDetails skuDetails = skuDetailsList.get(index);
                                if (skuDetails.getSku().equals(productId)) {
                                    flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                                    billingClient.launchBillingFlow((Activity) context, flowParams);
                                    payCallback.resultBack(1, "获取到商品");
                                    isEmpty = false;
                                }
                            }
                            // If the store returned no details for productId, the caller gets a
                            // state 0 "no product" message.
                            if (isEmpty) {
                                payCallback.resultBack(0, "没有商品");
                            }
                        } else {
                            payCallback.resultBack(0, "连接支付服务失败");
                        }
                    }
                });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                // Consuming the purchase lets the same in-app product be bought again. Success is
                // reported only after the consume returns OK.
                if (!purchase.isAcknowledged()) {
                    // Acknowledge purchase and grant the item to the user（验证购买并授予用户该商品）
                    ConsumeParams params =
                            ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    billingClient.consumeAsync(params,
                            new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        Log.e("订单状态改变", "验证支付订单");
                                        payCallback.resultSuccess(purchase);
                                    } else {
                                        payCallback.resultBack(0, "商品购买失败");
                                    }
                                }
                            });
                } else {
                    // A purchase that is already acknowledged is reported as a payment failure and
                    // is not consumed again.
                    payCallback.resultBack(0, "Google 支付失败");
                }
            }
        } else {
            // Any non-OK result, including a user cancel, or a null purchase list is reported as a
            // cancellation.
            payCallback.resultBack(0, "支付取消");
        }
    }


}
