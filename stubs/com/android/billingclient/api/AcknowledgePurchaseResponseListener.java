/*
 * Stand-in for Google Play Billing (the Play Store cannot run here): own code written from the
 * SDK's callers, with only the members they call. See BillingStandIn for the test hooks.
 */
package com.android.billingclient.api;


public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
