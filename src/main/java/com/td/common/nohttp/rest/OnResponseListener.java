/*
 * Declares the four callbacks one request's listener receives, each keyed by the caller's what
 * number, with the response passed only to the outcome callbacks.
 */
package com.td.common.nohttp.rest;

/**
 * Callbacks of one request, told by the request queue of the library's caller: onStart, then
 * onSucceed or onFailed, then onFinish.
 */
public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
