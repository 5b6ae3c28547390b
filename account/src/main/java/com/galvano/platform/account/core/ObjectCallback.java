package com.galvano.platform.account.core;

import com.galvano.platform.account.net.Response;

/**
 * Result of a Request whose reply is read as an object of type T.
 */
public interface ObjectCallback<T> {
    /**
     * result is the reply already read as T, and response still carries the request and raw reply.
     */
    void onComplete(T result, Response response);

    void onError(Response response);
}
