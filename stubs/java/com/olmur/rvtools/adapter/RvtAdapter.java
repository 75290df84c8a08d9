// Stand-in for rvtools: a small replacement written from the app's callers.
package com.olmur.rvtools.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

/** List adapter over a collection the subclass creates; rows are RvtViewHolder instances. */
public abstract class RvtAdapter<T, VH extends RvtViewHolder<T>> extends RecyclerView.Adapter<VH> {
    protected final Collection<T> adapterItems;

    public RvtAdapter() {
        adapterItems = initItemsCollection();
    }

    protected abstract Collection<T> initItemsCollection();

    public abstract VH createViewHolder(int viewType, ViewGroup parent);

    /** The item at the given position, in the collection's iteration order. */
    public T getItem(int position) {
        int index = 0;
        for (T item : adapterItems) {
            if (index++ == position) {
                return item;
            }
        }
        throw new IndexOutOfBoundsException("position " + position + ", size " + adapterItems.size());
    }

    @Override
    public int getItemCount() {
        return adapterItems.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(viewType, parent);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bindViewHolder(getItem(position));
    }
}
