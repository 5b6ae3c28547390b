package com.galvano.android.http;

/** A request that got no usable reply (no connection, or a reply that isn't JSON). */
public class OkHttpException extends Exception {
    /**
     * The message is the cause's own, and GalvanoResponseHandler passes it on as the error type.
     */
    public OkHttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
