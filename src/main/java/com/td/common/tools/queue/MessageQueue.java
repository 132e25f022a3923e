/*
 * Runs jobs on a single background HandlerThread and exposes a lazily created Handler on the main
 * looper. Jobs added before start are wrapped in JobRunnable and held in a FIFO pending queue.
 * start launches the thread, builds workHandler on its looper and replays that queue, after which
 * every add goes straight to workHandler. The post, push and timed variants share one structure
 * and differ only in the JobRunnable constructor they call. quit stops the looper and drops the
 * thread and handlers, so later adds wait in pending again until start builds a fresh thread.
 */
package com.td.common.tools.queue;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;

public class MessageQueue {
    private Handler mainHandler;
    private Handler workHandler;
    /**
     * Null after quit, which makes the next start create a new thread.
     */
    private volatile HandlerThread thread;
    private QueueListener listener;
    private Bundle extras;

    /**
     * Holds wrappers of jobs added while not started, in arrival order; start, clear and remove
     * empty it or take from it.
     */
    private LinkedBlockingQueue<JobRunnable> pending = new LinkedBlockingQueue<>();
    private String threadName = "TDQueue";
    private boolean started = false;
    private int priority = Process.THREAD_PRIORITY_DEFAULT;

    public MessageQueue(String threadName) {
        this(threadName, Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * priority is the worker thread's, for example Process.THREAD_PRIORITY_BACKGROUND.
     */
    public MessageQueue(String threadName, int priority) {
        this.threadName = threadName;
        this.priority = priority;
        extras = new Bundle();
        // Created but not started here, so no looper exists until start runs.
        thread = new HandlerThread(threadName,priority);
    }

    public static MessageQueue createDefault() {
        return create("ThingQueue");
    }

    public static MessageQueue create(String name) {
        return new MessageQueue(name);
    }

    /**
     * Synchronized, like the post, push and remove methods, so concurrent starts cannot both
     * replay pending and no job comes in while workHandler is still null. The listener is replaced
     * on every call, even when already started.
     */
    public synchronized MessageQueue start(QueueListener listener) {
        this.listener = listener;
        if (!isStarted()) {
            started = true;
            if (thread == null) {
                thread = new HandlerThread(threadName, priority);
            }
            // A Java thread can be started only once, so only a thread still in the NEW state is
            // started.
            if (thread.getState().equals(Thread.State.NEW))
                thread.start();
            // getLooper blocks until the worker thread has prepared its looper, so workHandler is
            // usable before pending is replayed.
            workHandler = new Handler(thread.getLooper());
            // jobs added before start are handed over to the worker handler
            for (JobRunnable runnable : pending) {
                runnable.enqueue(workHandler);
            }
            pending.clear();
        }
        return this;
    }

    public MessageQueue startWithoutListener() {
        return start(null);
    }

    /**
     * Queues a job that blocks the worker thread for millis, so jobs behind it on this queue wait
     * at least that long; an interruption ends the sleep early and is ignored.
     */
    public MessageQueue sleep(final long millis) {
        return push(new Job() {
            @Override
            public void doing(MessageQueue mq, Bundle extras) {
                try {
                    Thread.sleep(millis);
                } catch (Exception e) {
                }
            }
        });
    }

    public synchronized MessageQueue post(Job job) {
        if (job != null) {
            JobRunnable r = new JobRunnable(true, this, job);
            // Example: a push before start lands in pending and runs once start replays it; the
            // same push after start goes to workHandler at once.
            if (started) {
                if (workHandler != null) {
                    r.enqueue(workHandler);
                }
            } else {
                pending.add(r);
            }
        }
        return this;
    }

    public synchronized MessageQueue postAtTime(long uptimeMillis, Job job) {
        if (job != null) {
            JobRunnable r = new JobRunnable(true, this, job, 2, uptimeMillis);
            if (started) {
                if (workHandler != null) {
                    r.enqueue(workHandler);
                }
            } else {
                pending.add(r);
            }
        }
        return this;
    }

    public synchronized MessageQueue postDelayed(long delayMillis, Job job) {
        if (job != null) {
            JobRunnable r = new JobRunnable(true, this, job, 3, delayMillis);
            if (started) {
                if (workHandler != null) {
                    r.enqueue(workHandler);
                }
            } else {
                pending.add(r);
            }
        }
        return this;
    }

    public synchronized MessageQueue push(Job job) {
        if (job != null) {
            JobRunnable r = new JobRunnable(this, job);
            if (started) {
                if (workHandler != null) {
                    r.enqueue(workHandler);
                }
            } else {
                pending.add(r);
            }
        }
        return this;
    }

    public synchronized MessageQueue pushAtTime(long uptimeMillis, Job job) {
        if (job != null) {
            JobRunnable r = new JobRunnable(this, job, 2, uptimeMillis);
            if (started) {
                if (workHandler != null) {
                    r.enqueue(workHandler);
                }
            } else {
                pending.add(r);
            }
        }
        return this;
    }

    public synchronized MessageQueue pushDelayed(long delayMillis, Job job) {
        if (job != null) {
            JobRunnable r = new JobRunnable(this, job, 3, delayMillis);
            if (started) {
                if (workHandler != null) {
                    r.enqueue(workHandler);
                }
            } else {
                pending.add(r);
            }
        }
        return this;
    }

    public synchronized void remove(Job job) {
        if (job != null) {
            JobRunnable r = new JobRunnable(this, job);
            // Once started, only messages whose token is this job are removed from workHandler;
            // before that, LinkedBlockingQueue.remove drops the first pending entry equal to a
            // freshly built wrapper, so matching depends on JobRunnable.equals.
            if (started) {
                if (workHandler != null) {
                    workHandler.removeCallbacksAndMessages(job);
                }
            } else {
                pending.remove(r);
            }
        }
    }

    /**
     * Cancels everything not yet run on both handlers and empties pending; a job already running
     * is not interrupted and the queue stays started.
     */
    public void clear() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        pending.clear();
    }

    @SuppressLint("NewApi")
    public void quit() {
        try {
            started = false;
            // quitSafely lets messages already due run but drops delayed ones due later; a second
            // quit finds thread null and the resulting exception is swallowed.
            thread.quitSafely();
            thread = null;
            workHandler = null;
            mainHandler = null;
            extras.clear();
        } catch (Exception e) {
        }
    }

    public Bundle getExtras() {
        return extras;
    }

    public Handler getMainHandler() {
        // Created on first use and again after quit has dropped it.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public boolean isStarted() {
        return started;
    }

    public QueueListener getListener() {
        return listener;
    }

    public void setListener(QueueListener listener) {
        this.listener = listener;
    }

}
