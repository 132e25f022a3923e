/*
 * Receives one main-thread callback per notifying job, after that job has run.
 */
package com.td.common.tools.queue;

/**
 * Told on the main thread after a job queued with post, postAtTime or postDelayed has run.
 */
public interface QueueListener {

    void onJobDone(MessageQueue mq, Job job);
}
