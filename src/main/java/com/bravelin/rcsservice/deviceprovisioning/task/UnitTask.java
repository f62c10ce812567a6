/*
 * Base for runnable tasks holding a model, a listener and a per-instance id.
 */
package com.bravelin.rcsservice.deviceprovisioning.task;

import java.util.UUID;

public abstract class UnitTask<M, L> implements Runnable {
    protected M mModel;
    protected L mListener;
    /**
     * Assigned once per instance when the object is created.
     */
    protected UUID mId = UUID.randomUUID();

    public UnitTask(M model, L listener) {
        mModel = model;
        mListener = listener;
    }

    public L getListener() {
        return mListener;
    }

    @Override
    public void run() {
    }
}
