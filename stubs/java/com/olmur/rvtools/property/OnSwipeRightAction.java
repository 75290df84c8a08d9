// Stand-in for rvtools: a small replacement written from the app's callers.
package com.olmur.rvtools.property;

/** Called with the adapter position of a row swiped to the right. */
public interface OnSwipeRightAction {
    void onSwipeRight(int position);
}
