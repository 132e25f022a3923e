/*
 * Adapts OnResponseListener so subclasses only see outcomes: onSucceed routes HTTP status 200
 * through 209 to onRequestSucceed and any other code to onCodeError, onFailed forwards to
 * onRequestFailed, and onStart and onFinish are final no-ops.
 */
package com.td.common.nohttp.listener;

import com.td.common.nohttp.rest.OnResponseListener;
import com.td.common.nohttp.rest.Response;

public abstract class RCustomResponseListener<T> implements OnResponseListener<T> {

    @Override
    public final void onStart(int what) {
    }

    @Override
    public final void onSucceed(int what, Response<T> response) {

        int code = response.responseCode();
        // Example: 204 reaches onRequestSucceed, while 304 or 500 reach onCodeError.
        if (code >= 200 && code <= 209) {
            onRequestSucceed(what,response);
        }else {
            onCodeError(what,response);
        }
    }

    public abstract void onRequestSucceed(int what, Response<T> response);
    public abstract void onCodeError(int what, Response<T> response);

    @Override
    public final void onFailed(int what, Response<T> response) {
        onRequestFailed(what,response);
    }
    public abstract void onRequestFailed(int what, Response<T> response);

    @Override
    public final void onFinish(int what) {
    }

}
