/*
 * Replacement for androidx.core's ContextCompat (its AAR cannot be built here): own code written
 * from the SDK's callers, with only the members they call, delegating to the platform.
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    protected ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
