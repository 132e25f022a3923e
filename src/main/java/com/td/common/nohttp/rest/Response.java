package com.td.common.nohttp.rest;

/**
 * The result of one request, handed to an OnResponseListener.
 */
public interface Response<T> {

    /**
     * The HTTP status code that the server answered.
     */
    int responseCode();
}
