/*
 * Stand-in for Google Play Billing (the Play Store cannot run here): own code written from the
 * SDK's callers, with only the members they call. See BillingStandIn for the test hooks.
 */
package com.android.billingclient.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in Play Store behind BillingClient (not a Play Billing class): its product catalogue,
 * the purchases the user owns and what the next purchase flow does. Everything starts empty and
 * unpaid; runs and tests fill it through the public static hooks below.
 */
public final class BillingStandIn {
    private static final String TAG = "BillingStandIn";

    static final class Product {
        final String id;
        final String type;
        final String formattedPrice;
        final String currencyCode;

        Product(String id, String type, String formattedPrice, String currencyCode) {
            this.id = id;
            this.type = type;
            this.formattedPrice = formattedPrice;
            this.currencyCode = currencyCode;
        }
    }

    private static final Map<String, Product> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<String> consumed = new ArrayList<>();
    private static final Set<String> unsupportedFeatures = new HashSet<>();
    private static String nextPurchaseToken;
    private static boolean billingUnavailable;

    private BillingStandIn() {
    }

    /** Adds an in-app product to the catalogue, e.g. ("gem_60", "US$0.99", "USD"). */
    public static synchronized void addProduct(String productId, String formattedPrice, String currencyCode) {
        catalogue.put(productId, new Product(productId, BillingClient.ProductType.INAPP, formattedPrice, currencyCode));
    }

    /**
     * The next launched purchase flow completes paid, with this purchase token (the product and
     * the obfuscated account/profile ids come from the flow's params). Used once.
     */
    public static synchronized void setNextPurchase(String purchaseToken) {
        nextPurchaseToken = purchaseToken;
    }

    /** An unconsumed purchase the user already owns (e.g. from an earlier session). */
    public static synchronized void addOwnedPurchase(String productId, String purchaseToken,
                                                     String obfuscatedAccountId, String obfuscatedProfileId) {
        List<String> products = new ArrayList<>();
        products.add(productId);
        owned.add(new Purchase(products, purchaseToken, null,
                new AccountIdentifiers(obfuscatedAccountId, obfuscatedProfileId)));
    }

    /** The purchases owned and not yet consumed. */
    public static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    /** The purchase tokens consumed so far, in order. */
    public static synchronized List<String> consumedTokens() {
        return new ArrayList<>(consumed);
    }

    /** Makes isFeatureSupported(feature) answer FEATURE_NOT_SUPPORTED (false) or OK (true, the default). */
    public static synchronized void setFeatureSupported(String feature, boolean supported) {
        if (supported) unsupportedFeatures.remove(feature); else unsupportedFeatures.add(feature);
    }

    /** When true, startConnection reports BILLING_UNAVAILABLE and the client stays not ready. */
    public static synchronized void setBillingUnavailable(boolean unavailable) {
        billingUnavailable = unavailable;
    }

    /** Empties the catalogue and owned purchases and restores the defaults. */
    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        consumed.clear();
        unsupportedFeatures.clear();
        nextPurchaseToken = null;
        billingUnavailable = false;
    }

    static synchronized boolean isBillingUnavailable() {
        return billingUnavailable;
    }

    static synchronized boolean isFeatureSupported(String feature) {
        return !unsupportedFeatures.contains(feature);
    }

    static synchronized Product product(String productId, String type) {
        Product p = catalogue.get(productId);
        if (p == null || (type != null && !type.equals(p.type))) return null;
        return p;
    }

    static synchronized List<Purchase> ownedPurchases(String type) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned) {
            Product product = catalogue.get(p.getProducts().get(0));
            if (type == null || product == null || type.equals(product.type)) list.add(p);
        }
        return Collections.unmodifiableList(list);
    }

    static synchronized Purchase owned(String token) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(token)) return p;
        }
        return null;
    }

    static synchronized boolean ownsProduct(String productId) {
        for (Purchase p : owned) {
            if (p.getProducts().contains(productId)) return true;
        }
        return false;
    }

    static synchronized boolean consume(String token) {
        Purchase p = owned(token);
        if (p == null) return false;
        owned.remove(p);
        consumed.add(token);
        return true;
    }

    /** The purchase the flow ends with, or null when the user leaves it unpaid. */
    static synchronized Purchase completeFlow(String productId, String packageName, AccountIdentifiers ids) {
        String token = nextPurchaseToken;
        nextPurchaseToken = null;
        if (token == null) {
            Log.i(TAG, "purchase flow for " + productId + " left unpaid");
            return null;
        }
        List<String> products = new ArrayList<>();
        products.add(productId);
        Purchase purchase = new Purchase(products, token, packageName, ids);
        owned.add(purchase);
        Log.i(TAG, "purchase flow for " + productId + " paid: " + purchase);
        return purchase;
    }
}
