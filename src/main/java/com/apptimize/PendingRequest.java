/*
 * Pairs a request's flags with its task queue, starting out not yet dispatched.
 */
package com.apptimize;

class PendingRequest {

    PendingRequest(TaskQueue taskQueue, Flags request) {
        this.taskQueue = taskQueue;
        this.dispatched=false;
        this.request = request;
    }
    final TaskQueue taskQueue;
    boolean dispatched;
    Flags request;
}
