/*
 * Flattens a list of items and ad views into one row list that RecyclerView positions index
 * directly. setFiles rebuilds that list, asking NativeAdManager for an ad view at each interval.
 * Subclasses supply the row layout and set adInterval and adSize, which are passed on as they are.
 * Positions count ad rows too, so callers map a position through getItem and skip null.
 */
package com.lordavia.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.common.service.NativeAdManager;
import com.lordavia.core.service.model.NativeAdSize;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items with an ad row after every adInterval items. Ad rows hold the ad view that
 * NativeAdManager returns; when it returns none, no row is added. getItem is null on an ad row.
 */
public abstract class BaseAdAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_AD = 1;
    protected LayoutInflater inflater;
    protected int adInterval;
    protected NativeAdSize adSize;
    protected boolean xiaomiAd;
    protected int adCount;
    private List<Object> rows = new ArrayList<>();

    public BaseAdAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @SuppressWarnings("unchecked")
    public T getItem(int position) {
        Object row = rows.get(position);
        // Ad rows are recognised by being Views, so the item type must not itself be a View.
        return row instanceof View ? null : (T) row;
    }

    /**
     * Removes exactly one row, item or ad, at that position. adCount is not adjusted, and later
     * rows move up by one.
     */
    public void removeItem(int position) {
        rows.remove(position);
        notifyItemRemoved(position);
    }

    public void setFiles(List<T> items) {
        rows.clear();
        adCount = 0;
        for (int i = 0; i < items.size(); i++) {
            // An ad goes before item i when i is a positive multiple of adInterval. With interval
            // 3 and 7 items the rows are i0 i1 i2 ad i3 i4 i5 ad i6: nine rows, adCount 2. An
            // interval of 0 or less gives no ads, and a null ad view drops its row without
            // shifting the next ad.
            if (i > 0 && adInterval > 0 && i % adInterval == 0) {
                View adView = NativeAdManager.getInstance().getAdView(adSize, null);
                if (adView != null) {
                    rows.add(adView);
                    adCount++;
                }
            }
            rows.add(items.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list. The screen shows its own empty text.
     */
    public void showEmpty(String text) {
        setFiles(new ArrayList<T>());
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_AD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row is inflated from the subclass layout, whose root must be a ViewGroup for the
        // cast in onBindViewHolder.
        return new RecyclerView.ViewHolder(inflater.inflate(getLayoutResId(), parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() != VIEW_TYPE_AD) return;
        View adView = (View) rows.get(position);
        ViewGroup container = (ViewGroup) holder.itemView;
        // A recycled container may still hold the ad from its previous position, and a view can
        // have only one parent. Both are detached first, because otherwise addView throws.
        container.removeAllViews();
        if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
        container.addView(adView);
    }

    protected abstract int getLayoutResId();
}
