// Stand-in for rvtools: a small replacement written from the app's callers.
package com.olmur.rvtools.property;

/** Called with the adapter position of the row whose view holder delegated an event. */
public interface OnViewHolderEventListener {
    void onViewHolderEvent(int position);
}
