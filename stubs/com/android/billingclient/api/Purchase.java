/*
 * Stand-in for Google Play Billing (the Play Store cannot run here): own code written from the
 * SDK's callers, with only the members they call. See BillingStandIn for the test hooks.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One purchase: its token, products, package and the account ids of its flow. */
public final class Purchase {
    private final List<String> products;
    private final String purchaseToken;
    private String packageName;
    private final AccountIdentifiers accountIdentifiers;
    private volatile boolean acknowledged;

    Purchase(List<String> products, String purchaseToken, String packageName,
             AccountIdentifiers accountIdentifiers) {
        this.products = Collections.unmodifiableList(new ArrayList<>(products));
        this.purchaseToken = purchaseToken;
        this.packageName = packageName;
        this.accountIdentifiers = accountIdentifiers;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void setAcknowledged() {
        acknowledged = true;
    }

    void fillPackageName(String name) {
        if (packageName == null) packageName = name;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("packageName", packageName);
            json.put("productIds", new JSONArray(products));
            json.put("purchaseToken", purchaseToken);
            json.put("acknowledged", acknowledged);
            if (accountIdentifiers != null) {
                json.put("obfuscatedAccountId", accountIdentifiers.getObfuscatedAccountId());
                json.put("obfuscatedProfileId", accountIdentifiers.getObfuscatedProfileId());
            }
        } catch (JSONException ignored) {
        }
        return "Purchase. Json: " + json;
    }
}
