/*
 * Runs one request and reports its typed result to a listener.
 */
package com.galvano.android.http;

public interface RequestRunner<T> {
    void call(ResponseListener<T> listener);
}
