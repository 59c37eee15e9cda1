/*
 * Replacement for BaseRecyclerViewAdapterHelper 3.x (not served here): own code written from the
 * SDK's callers, with only the members they call, on the RecyclerView replacement.
 */
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemChildClickListener {
    void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
