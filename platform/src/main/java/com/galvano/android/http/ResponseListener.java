/*
 * Callback for a single request: a typed result, or the exception that ended it.
 */
package com.galvano.android.http;

public interface ResponseListener<T> {
    void onComplete(T result);

    void onException(OkHttpException exception);
}
