/*
 * Chains SIM application operations so that each response feeds the next one. The builder queues
 * them in append order, and run() starts the first with no payload. Each middle operation reports
 * to a shared listener that takes the next operation off the queue. The queue is drained as the
 * chain runs.
 */
package com.bravelin.rcsservice.connection.sim;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SimApplicationSequence {
    final Queue mQueue = new ConcurrentLinkedQueue<>();

    private final ISimApplication mBaseListener =
            response -> {
                // A non-empty response becomes the next operation's payload. A null or empty
                // response is handed on through handleEmptyResponse instead.
                if (response != null && response.length != 0) {
                    run(response);
                } else {
                    handleEmptyResponse();
                }
            };
    ISimApplication mFinalListener;

    SimApplicationSequence() {}

    private SimApplicationOperation getNextOperation() {
        // remove() throws NoSuchElementException if the queue is empty, for example when run() is
        // called a second time. For three queued operations, only the third gets mFinalListener,
        // because the check happens after removal.
        SimApplicationOperation operation = (SimApplicationOperation) mQueue.remove();
        if (mQueue.isEmpty()) {
            operation.setListener(mFinalListener);
        } else {
            operation.setListener(mBaseListener);
        }
        return operation;
    }

    public void run() {
        run(null);
    }

    private void run(byte[] payload) {
        getNextOperation().run(payload);
    }

    private void handleEmptyResponse() {
        getNextOperation().handleEmptyResponse();
    }

    public static class Builder {
        SimApplicationSequence mSequence = new SimApplicationSequence();

        public Builder() {}

        public Builder append(SimApplicationOperation operation) {
            mSequence.mQueue.offer(operation);
            return this;
        }

        public SimApplicationSequence build(ISimApplication finalListener) {
            mSequence.mFinalListener = finalListener;
            return mSequence;
        }
    }
}
