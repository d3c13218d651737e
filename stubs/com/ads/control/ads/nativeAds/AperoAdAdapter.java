/* Stand-in for the Apero ad library's native ad adapter (com.ads.control, not served): holds the app's adapter, with no ad rows. */
package com.ads.control.ads.nativeAds;

import androidx.recyclerview.widget.RecyclerView;

public class AperoAdAdapter {

    private final RecyclerView.Adapter adapter;

    public AperoAdAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }
}
