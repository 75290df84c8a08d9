// Stand-in for the code scanner: a small replacement written from the app's callers.
package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.Result;

/**
 * Scanner controller. There is no camera here: it keeps the callbacks and the preview and flash
 * state it is given, and decode(Result) stands for a code read by the camera. Without a camera
 * nothing can fail, so the error callback is only kept.
 */
public class CodeScanner {
    private DecodeCallback decodeCallback;
    private ErrorCallback errorCallback;
    private boolean previewActive;
    private boolean flashEnabled;

    public CodeScanner(Context context, CodeScannerView scannerView) {
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public void setErrorCallback(ErrorCallback callback) {
        errorCallback = callback;
    }

    public void startPreview() {
        previewActive = true;
    }

    public boolean isPreviewActive() {
        return previewActive;
    }

    public void setFlashEnabled(boolean enabled) {
        flashEnabled = enabled;
    }

    public void releaseResources() {
        previewActive = false;
        flashEnabled = false;
    }

    /** Hands a decoded code to the decode callback, only while the preview is active. */
    public void decode(Result result) {
        DecodeCallback callback = decodeCallback;
        if (previewActive && callback != null) {
            callback.onDecoded(result);
        }
    }
}
