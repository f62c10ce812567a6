/*
 * Keeps a runner and a queue of tasks for subclasses to share.
 */
package com.bravelin.rcsservice.deviceprovisioning.task;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class TaskModerator<H, T extends UnitTask> {
    protected H mRunner;
    /**
     * A concurrent queue allows access from several threads without extra locking.
     */
    protected Queue<T> mTaskQueue = new ConcurrentLinkedQueue<T>();

    public TaskModerator(H runner) {
        mRunner = runner;
    }

    public synchronized void load(T task) {

    }
}
