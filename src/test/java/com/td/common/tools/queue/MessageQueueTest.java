/*
 * Exercises MessageQueue under Robolectric, where delays follow the shadow clock and the main
 * looper runs only when idled by hand. Each test gets a fresh queue whose worker is named worker.
 * drain pushes a latch job and waits, so everything queued earlier and already due has run. log is
 * copy-on-write because the worker thread and the test thread both touch it.
 */
package com.td.common.tools.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MessageQueueTest {
    private final MessageQueue mq = MessageQueue.create("worker");
    private final List<Object> log = new CopyOnWriteArrayList<>();
    private final Job job = (q, extras) -> log.add("ran");

    /** Waits until the worker has run everything that is due before this. */
    private void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        mq.push((q, extras) -> done.countDown());
        // A false await fails the test rather than letting it pass on a hung worker.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void jobsPushedBeforeStartRunInOrderOnTheWorkerAndShareExtras() throws Exception {
        mq.push((q, extras) -> extras.putString("value", "a"));
        mq.pushDelayed(100, (q, extras) -> log.add("delayed " + extras.getString("value")));
        mq.push((q, extras) -> log.add(Thread.currentThread().getName() + " " + extras.getString("value")));
        mq.startWithoutListener();
        drain();
        // The delayed job is missing because the shadow clock has not moved, and the thread name
        // matches the queue name.
        assertEquals(List.of("worker a"), log);
        // Moving the clock 100 ms makes the delayed job due, and the next drain runs it after it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        drain();
        assertEquals(List.of("worker a", "delayed a"), log);
    }

    @Test
    public void postTellsTheListenerOnTheMainThreadAndPushDoesNot() throws Exception {
        Job posted = (q, extras) -> { };
        // Logs whether the job reported is the posted one and whether the callback runs on the
        // main looper.
        mq.start((q, done) -> log.add((done == posted) + " " + (Looper.myLooper() == Looper.getMainLooper())));
        mq.push(job).post(posted);
        drain();
        // Only the pushed job has logged, because the posted job's notice still waits on the main
        // looper.
        assertEquals(List.of("ran"), log);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ran", "true true"), log);
    }

    @Test
    public void removeDropsAQueuedJobBeforeAndAfterStart() throws Exception {
        mq.push(job).remove(job);
        // Removing after start drops a delayed job that is already scheduled on the worker's
        // handler.
        mq.startWithoutListener().pushDelayed(200, job).remove(job);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        drain();
        assertTrue(log.isEmpty());
    }

    @Test
    public void aJobPushedWhileStartWaitsForTheWorkerStillRuns() throws Exception {
        // Spins until isStarted is true, then pushes while start may still be setting up the
        // worker.
        Thread other = new Thread(() -> {
            while (!mq.isStarted()) {
                Thread.yield();
            }
            mq.push(job);
        });
        other.start();
        mq.startWithoutListener();
        other.join();
        drain();
        assertEquals(List.of("ran"), log);
    }

    @Test
    public void clearDropsPendingAndQueuedJobs() throws Exception {
        mq.push(job).clear();
        mq.startWithoutListener().pushDelayed(200, job).clear();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        drain();
        assertTrue(log.isEmpty());
    }

    @Test
    public void quitThenStartRunsNewJobsOnAFreshThread() throws Exception {
        Job where = (q, extras) -> log.add(Thread.currentThread());
        mq.startWithoutListener().push(where);
        drain();
        mq.quit();
        assertFalse(mq.isStarted());
        mq.push(where).startWithoutListener();
        drain();
        assertEquals(2, log.size());
        // Different Thread objects show that the restart ran on a new worker.
        assertNotSame(log.get(0), log.get(1));
    }
}
