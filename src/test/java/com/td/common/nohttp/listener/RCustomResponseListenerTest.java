/*
 * Checks how RCustomResponseListener routes the generic callbacks: onSucceed splits by status
 * code, and onFailed goes to onRequestFailed. Each override appends a line to calls, so the
 * assertions see both the order and the route.
 */
package com.td.common.nohttp.listener;

import static org.junit.Assert.assertEquals;

import com.td.common.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RCustomResponseListenerTest {
    private final List<String> calls = new ArrayList<>();
    private final RCustomResponseListener<String> listener = new RCustomResponseListener<String>() {
        @Override
        public void onRequestSucceed(int what, Response<String> response) {
            calls.add("succeed " + response.responseCode());
        }

        @Override
        public void onCodeError(int what, Response<String> response) {
            calls.add("code error " + response.responseCode());
        }

        @Override
        public void onRequestFailed(int what, Response<String> response) {
            calls.add("failed " + response.responseCode());
        }
    };

    @Test
    public void onlyCodes200To209Succeed() {
        // 199 and 210 sit just outside the 200 to 209 band, and 200 and 209 sit on its edges, so
        // both boundaries are tested.
        for (int code : new int[] {199, 200, 209, 210}) {
            // The code doubles as the what number, and the lambda serves as the Response.
            listener.onSucceed(code, () -> code);
        }
        assertEquals(List.of("code error 199", "succeed 200", "succeed 209", "code error 210"), calls);
    }

    @Test
    public void aFailedRequestReachesOnRequestFailed() {
        listener.onFailed(1, () -> 500);
        assertEquals(List.of("failed 500"), calls);
    }
}
