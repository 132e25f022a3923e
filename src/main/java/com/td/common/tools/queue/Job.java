/*
 * Defines the single unit of work a MessageQueue runs, given the queue and its extras.
 */
package com.td.common.tools.queue;

import android.os.Bundle;

/**
 * Work that a MessageQueue runs on its worker thread. extras is the queue's own Bundle, shared by
 * all of its jobs.
 */
public interface Job {

    void doing(MessageQueue mq, Bundle extras);
}
