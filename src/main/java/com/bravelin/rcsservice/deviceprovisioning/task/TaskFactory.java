/*
 * Builds a T from a task type, request code, model and listener.
 */
package com.bravelin.rcsservice.deviceprovisioning.task;

public interface TaskFactory<M, L, T> {
    public T build(int taskType, int requestCode, M model, L listener);
}
