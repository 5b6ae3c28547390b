/*
 * The HTTP verbs a request builder can choose from; POST is the only one.
 */
package com.galvano.android.http;

public enum HttpMethod {
    POST
}
