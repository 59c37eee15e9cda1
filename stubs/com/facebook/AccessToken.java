/*
 * Stand-in for the Facebook SDK (Facebook cannot be reached here): own code written from the
 * SDK's callers, with only the members they call. The Facebook screens are not shown: a run or
 * test delivers their answer to onActivityResult with the intents FacebookStandIn builds.
 */
package com.facebook;

import java.util.Date;

/** A Facebook access token for one user; the current one is set by login and cleared by logOut. */
public final class AccessToken {
    private static volatile AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Date expires;

    public AccessToken(String accessToken, String applicationId, String userID, Date expirationTime) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userID;
        this.expires = expirationTime;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + " userId:" + userId + "}";
    }
}
