/*
 * Walks through a MessageQueue's life, then drives an RCustomResponseListener through three
 * simulated requests, printing each step. Jobs pushed before start run in order on the worker and
 * share one Bundle, and only the posted job reaches the listener. A latch job pushed last lets the
 * test wait for the worker before it flushes the main looper. respond plays the request queue,
 * giving each request onStart, one outcome and onFinish.
 */
package com.td.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.td.common.nohttp.listener.RCustomResponseListener;
import com.td.common.nohttp.rest.OnResponseListener;
import com.td.common.nohttp.rest.Response;
import com.td.common.tools.queue.MessageQueue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example, run only by `mvn -B test -Dtest=Example`. It plays the host's part: the
 * main looper, which Robolectric gives, and a request queue that hands a listener its responses.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        MessageQueue mq = MessageQueue.create("ExampleQueue");
        mq.push((q, extras) -> {
            extras.putInt("count", 1);
            System.out.println("job 1 puts count=1 in the extras");
        });
        // Prints 1 because job 1 ran first on the same worker and wrote to the shared extras.
        mq.push((q, extras) -> System.out.println("job 2 reads count=" + extras.getInt("count")));
        mq.start((q, job) -> System.out.println("listener: a posted job is done, told on the main thread"));
        mq.post((q, extras) -> System.out.println("posted job runs on " + Thread.currentThread().getName()));
        CountDownLatch done = new CountDownLatch(1);
        mq.push((q, extras) -> done.countDown());
        // Waits up to five seconds for the worker to reach the latch job, which is queued after
        // the posted job, so that job has run by then; a timeout is ignored.
        done.await(5, TimeUnit.SECONDS);
        // The listener callback was posted to the main looper, so idling it runs that callback
        // before the queue quits.
        shadowOf(Looper.getMainLooper()).idle();
        mq.quit();

        RCustomResponseListener<String> listener = new RCustomResponseListener<String>() {
            @Override
            public void onRequestSucceed(int what, Response<String> response) {
                System.out.println("request " + what + ": onRequestSucceed, code " + response.responseCode());
            }

            @Override
            public void onCodeError(int what, Response<String> response) {
                System.out.println("request " + what + ": onCodeError, code " + response.responseCode());
            }

            @Override
            public void onRequestFailed(int what, Response<String> response) {
                System.out.println("request " + what + ": onRequestFailed");
            }
        };
        // Code 200 lands in onRequestSucceed and 404 in onCodeError, since only 200 to 209 count
        // as success; the uncompleted request goes to onRequestFailed.
        respond(listener, 1, 200, true);
        respond(listener, 2, 404, true);
        respond(listener, 3, 0, false);
    }

    /** What a request queue does with one request's listener. */
    private static void respond(OnResponseListener<String> listener, int what, int code, boolean completed) {
        // The lambda implements Response, whose single method returns code.
        Response<String> response = () -> code;
        listener.onStart(what);
        if (completed) {
            listener.onSucceed(what, response);
        } else {
            listener.onFailed(what, response);
        }
        listener.onFinish(what);
    }
}
