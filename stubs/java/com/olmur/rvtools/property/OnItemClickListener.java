// Stand-in for rvtools: a small replacement written from the app's callers.
package com.olmur.rvtools.property;

/** Called with the adapter position of a clicked row. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
