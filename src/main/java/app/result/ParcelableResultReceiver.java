package app.result;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import android.support.v4.os.IResultReceiver;

/**
 * Parcelable that exposes a binder through which an integer result and an associated
 * bundle of data can be sent from another process.
 *
 * Results arriving through the binder are posted to the handler when one is set,
 * otherwise they are passed straight to {@link #onResult(int, Bundle)}.
 */
@SuppressLint("BanParcelableUsage")
public class ParcelableResultReceiver implements Parcelable {
    public final Handler handler;
    public IResultReceiver binder;

    /**
     * A receiver read from a parcel has no handler, so results that reach it through this binder
     * go straight to onResult on the thread that delivers them.
     */
    public ParcelableResultReceiver(Parcel in) {
        this.handler = null;
        this.binder = IResultReceiver.Stub.asInterface(in.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        synchronized (this) {
            // The stub is created on first write and reused, so every parcel written from this
            // instance carries the same binder. The lock stops two concurrent writes from creating
            // two stubs. A receiver read from a parcel already has a binder, so it passes that one
            // on.
            if (this.binder == null) this.binder = new ReceiverStub();
            out.writeStrongBinder(this.binder.asBinder());
        }
    }

    public class ReceiverStub extends IResultReceiver.Stub {
        @Override
        public void send(int resultCode, Bundle resultData) {
            if (handler != null) {
                handler.post(new ResultDelivery(resultCode, resultData));
            } else {
                onResult(resultCode, resultData);
            }
        }
    }

    public class ResultDelivery implements Runnable {
        public final int resultCode;
        public final Bundle resultData;

        public ResultDelivery(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            onResult(resultCode, resultData);
        }
    }

    /**
     * Does nothing by default; subclasses override it to handle results.
     */
    public void onResult(int resultCode, Bundle resultData) {
    }

    public static final Parcelable.Creator<ParcelableResultReceiver> CREATOR = new Parcelable.Creator<ParcelableResultReceiver>() {
        @Override
        public ParcelableResultReceiver createFromParcel(Parcel in) {
            return new ParcelableResultReceiver(in);
        }

        @Override
        public ParcelableResultReceiver[] newArray(int size) {
            return new ParcelableResultReceiver[size];
        }
    };
}
