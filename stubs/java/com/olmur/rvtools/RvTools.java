// Stand-in for rvtools: a small replacement written from the app's callers.
package com.olmur.rvtools;

import android.util.SparseArray;

import com.olmur.rvtools.components.RvtSwipeContextMenu;
import com.olmur.rvtools.property.OnItemClickListener;
import com.olmur.rvtools.property.OnSwipeLeftAction;
import com.olmur.rvtools.property.OnSwipeRightAction;
import com.olmur.rvtools.property.OnViewHolderEventListener;
import com.olmur.rvtools.recyclerview.RvtRecyclerView;

/** The list behaviour chosen with a Builder, applied to an RvtRecyclerView by bind. */
public class RvTools {
    private final Builder config;

    private RvTools(Builder config) {
        this.config = config;
    }

    public void bind(RvtRecyclerView recyclerView) {
        recyclerView.setSwipeActions(config.swipeLeftAction, config.swipeRightAction, config.swipeContextMenu);
        if (config.onItemClickListener != null) {
            recyclerView.setOnItemClickListener(config.onItemClickListener);
        }
        recyclerView.setViewHolderEventListeners(config.eventListeners.clone());
    }

    public static class Builder {
        private OnSwipeLeftAction swipeLeftAction;
        private OnSwipeRightAction swipeRightAction;
        private RvtSwipeContextMenu swipeContextMenu;
        private OnItemClickListener onItemClickListener;
        private final SparseArray<OnViewHolderEventListener> eventListeners = new SparseArray<>();

        public Builder withSwipeLeftAction(OnSwipeLeftAction action) {
            swipeLeftAction = action;
            return this;
        }

        public Builder withSwipeRightAction(OnSwipeRightAction action) {
            swipeRightAction = action;
            return this;
        }

        public Builder withSwipeContextMenuDrawer(RvtSwipeContextMenu menu) {
            swipeContextMenu = menu;
            return this;
        }

        public Builder withOnItemClickListener(OnItemClickListener listener) {
            onItemClickListener = listener;
            return this;
        }

        /** Runs the listener when a row's view holder delegates the event id. */
        public Builder withViewHolderEventDelegate(int eventId, OnViewHolderEventListener listener) {
            eventListeners.put(eventId, listener);
            return this;
        }

        public RvTools build() {
            return new RvTools(this);
        }
    }
}
