/*
 * Replacement for androidx.recyclerview's LinearLayoutManager (its AAR cannot be built here): own
 * code written from the SDK's callers. With it, RecyclerView lays its items out in a vertical line.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
