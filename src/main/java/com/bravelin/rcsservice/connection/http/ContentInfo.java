/*
 * Bundles an input stream with its size, an optional unit size and an optional listener. A
 * cancellation flag is the only part that can change after construction.
 */
package com.bravelin.rcsservice.connection.http;

import java.io.InputStream;

public class ContentInfo {
    private final InputStream mContent;
    private final long mSize;
    private final int mUnitSize;
    private boolean mIsCancelled;
    private final ContentEventListener mEventListener;

    public ContentInfo(InputStream content, long size) {
        // The two-argument form sets the unit size to 0 and the listener to null, so
        // getEventHandler returns null for such instances.
        this(content, size, 0, null);
    }

    public ContentInfo(InputStream content, long size, int unitSize, ContentEventListener listener) {
        mContent = content;
        mSize = size;
        mUnitSize = unitSize;
        mEventListener = listener;
    }

    public InputStream getContent() {
        return mContent;
    }

    public long getSize() {
        return mSize;
    }

    public int getUnitSize() {
        return mUnitSize;
    }

    public ContentEventListener getEventHandler() {
        return mEventListener;
    }

    public boolean isCancelled() {
        return mIsCancelled;
    }

    public void setCancelled(boolean cancelled) {
        mIsCancelled = cancelled;
    }
}
