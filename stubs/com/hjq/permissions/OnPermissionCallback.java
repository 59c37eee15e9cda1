/*
 * Replacement for XXPermissions (not served here): own code written from the SDK's callers, with
 * only the members they call. It asks the platform (Activity.requestPermissions) and answers the
 * callback when XXPermissions.answerPendingRequests() is called (see there).
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** The permissions granted; all is true only when every requested one was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** The permissions denied; never is true when one of them may no longer be asked for. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
