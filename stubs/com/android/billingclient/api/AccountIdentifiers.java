/*
 * Stand-in for Google Play Billing (the Play Store cannot run here): own code written from the
 * SDK's callers, with only the members they call. See BillingStandIn for the test hooks.
 */
package com.android.billingclient.api;

/** The obfuscated account and profile ids a purchase flow was launched with. */
public final class AccountIdentifiers {
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
