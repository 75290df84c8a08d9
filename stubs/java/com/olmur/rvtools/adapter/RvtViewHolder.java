// Stand-in for rvtools: a small replacement written from the app's callers.
package com.olmur.rvtools.adapter;

import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.olmur.rvtools.recyclerview.RvtRecyclerView;

/** View holder that binds one item and forwards its own events, by id, to its list. */
public abstract class RvtViewHolder<T> extends RecyclerView.ViewHolder {

    public RvtViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindViewHolder(T item);

    /** Hands the event id and this row's adapter position to the list's listener for that id. */
    public void delegateEvent(int eventId) {
        int position = getAdapterPosition();
        ViewParent parent = itemView.getParent();
        if (position != RecyclerView.NO_POSITION && parent instanceof RvtRecyclerView) {
            ((RvtRecyclerView) parent).delegateViewHolderEvent(eventId, position);
        }
    }
}
