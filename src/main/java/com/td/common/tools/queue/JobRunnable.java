/*
 * Wraps one Job for the worker Handler. enqueue schedules it with the job as token, and run
 * executes the job with the queue's shared extras. When notify is set, run then posts a second
 * runnable to the main handler, which looks the listener up at that moment. Equality by job
 * identity makes every wrapper of one job match in equality-based lookups.
 */
package com.td.common.tools.queue;

import android.os.Handler;

/**
 * Runs a Job on the queue's worker thread and, for the post family, then tells the queue's listener
 * on the main thread. type 2 carries an uptime for postAtTime, type 3 a delay in milliseconds, any
 * other a plain post. Two JobRunnables of the same Job are equal.
 */
class JobRunnable implements Runnable {
    private final boolean notify;
    private final MessageQueue mq;
    private final Job job;
    private final int type;
    private final long time;

    JobRunnable(MessageQueue mq, Job job) {
        this(false, mq, job, 1, 0);
    }

    JobRunnable(boolean notify, MessageQueue mq, Job job) {
        this(notify, mq, job, 1, 0);
    }

    JobRunnable(MessageQueue mq, Job job, int type, long time) {
        this(false, mq, job, type, time);
    }

    JobRunnable(boolean notify, MessageQueue mq, Job job, int type, long time) {
        this.notify = notify;
        this.mq = mq;
        this.job = job;
        this.type = type;
        this.time = time;
    }

    /**
     * Posts this with the job as token, so that removeCallbacksAndMessages(job) finds it.
     */
    void enqueue(Handler handler) {
        if (type == 2) {
            handler.postAtTime(this, job, time);
        } else {
            // Types other than 2 and 3 post with zero delay; type 3 with time 100 runs about 100
            // ms after enqueue.
            handler.postDelayed(this, job, type == 3 ? time : 0);
        }
    }

    @Override
    public void run() {
        job.doing(mq, mq.getExtras());
        if (notify) {
            mq.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the main thread runs this, not when the job
                    // finished, so a listener changed or cleared in between is the one used; null
                    // skips the call.
                    QueueListener listener = mq.getListener();
                    if (listener != null) {
                        listener.onJobDone(mq, job);
                    }
                }
            });
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the job reference, ignoring notify, type and time, so a delayed wrapper
        // and a plain wrapper of one job are equal.
        return o instanceof JobRunnable && ((JobRunnable) o).job == job;
    }

    @Override
    public int hashCode() {
        // Uses the job's hash so that equal wrappers hash alike.
        return job.hashCode();
    }
}
