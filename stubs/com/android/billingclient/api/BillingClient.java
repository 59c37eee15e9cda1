/*
 * Stand-in for Google Play Billing (the Play Store cannot run here): own code written from the
 * SDK's callers, with only the members they call. See BillingStandIn for the test hooks.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the stand-in Play Store (BillingStandIn): connects at once, answers product queries
 * from its catalogue and finishes each purchase flow unpaid (USER_CANCELED) unless a test or run
 * has set the next purchase. Every listener is called on the main thread, posted after the call.
 */
public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class FeatureType {
        public static final String IN_APP_MESSAGING = "bbb";
        public static final String PRODUCT_DETAILS = "fff";

        private FeatureType() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        final BillingResult result;
        if (BillingStandIn.isBillingUnavailable()) {
            result = BillingResult.of(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        } else {
            ready = true;
            result = BillingResult.of(BillingResponseCode.OK, "");
        }
        main.post(() -> listener.onBillingSetupFinished(result));
    }

    public void endConnection() {
        ready = false;
    }

    private static BillingResult disconnected() {
        return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static BillingResult ok() {
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) return disconnected();
        if (BillingStandIn.isFeatureSupported(feature)) return ok();
        return BillingResult.of(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature " + feature + " is not supported.");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!ready) {
            main.post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> owned = BillingStandIn.ownedPurchases(params.productType);
        for (Purchase p : owned) p.fillPackageName(context.getPackageName());
        main.post(() -> listener.onQueryPurchasesResponse(ok(), owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            main.post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            BillingStandIn.Product p = BillingStandIn.product(sku, params.type);
            if (p != null) found.add(new SkuDetails(p.id, p.type, p.formattedPrice, p.currencyCode));
        }
        main.post(() -> listener.onSkuDetailsResponse(ok(), found));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!ready) {
            main.post(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product q : params.products) {
            BillingStandIn.Product p = BillingStandIn.product(q.productId, q.productType);
            if (p != null) found.add(new ProductDetails(p.id, p.type, p.formattedPrice, p.currencyCode));
        }
        main.post(() -> listener.onProductDetailsResponse(ok(), found));
    }

    /**
     * Shows the purchase screen: returns OK when the flow starts; its outcome then reaches the
     * PurchasesUpdatedListener - a purchase when BillingStandIn.setNextPurchase was called,
     * otherwise USER_CANCELED with no purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return disconnected();
        String productId = params.productId();
        if (productId == null || BillingStandIn.product(productId, null) == null) {
            return BillingResult.of(BillingResponseCode.ITEM_UNAVAILABLE, "The requested product is not available for purchase.");
        }
        if (BillingStandIn.ownsProduct(productId)) {
            main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    BillingResult.of(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null));
            return ok();
        }
        Purchase purchase = BillingStandIn.completeFlow(productId, activity.getPackageName(),
                new AccountIdentifiers(params.obfuscatedAccountId, params.obfuscatedProfileId));
        if (purchase != null) {
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(ok(), list));
        } else {
            main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    BillingResult.of(BillingResponseCode.USER_CANCELED, "User canceled the purchase flow."), null));
        }
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result;
        if (!ready) {
            result = disconnected();
        } else {
            Purchase p = BillingStandIn.owned(params.purchaseToken);
            if (p == null) {
                result = BillingResult.of(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
            } else {
                p.setAcknowledged();
                result = ok();
            }
        }
        main.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result;
        if (!ready) {
            result = disconnected();
        } else if (BillingStandIn.consume(params.purchaseToken)) {
            result = ok();
        } else {
            result = BillingResult.of(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        }
        main.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }
}
