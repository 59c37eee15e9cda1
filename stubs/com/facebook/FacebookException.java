/*
 * Stand-in for the Facebook SDK (Facebook cannot be reached here): own code written from the
 * SDK's callers, with only the members they call. The Facebook screens are not shown: a run or
 * test delivers their answer to onActivityResult with the intents FacebookStandIn builds.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
