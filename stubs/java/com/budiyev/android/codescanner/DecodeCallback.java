// Stand-in for the code scanner: a small replacement written from the app's callers.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

/** Receives a decoded code. */
public interface DecodeCallback {
    void onDecoded(Result result);
}
