// Stand-in for the code scanner: a small replacement written from the app's callers.
package com.budiyev.android.codescanner;

/** Receives a scanner failure. */
public interface ErrorCallback {
    void onError(Throwable error);
}
