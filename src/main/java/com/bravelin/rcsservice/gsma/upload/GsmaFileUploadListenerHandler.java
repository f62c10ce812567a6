/*
 * Keeps one instance per SIM slot that passes file upload events on to every registered remote
 * IFileUploadListener. Clients are registered and unregistered through a RemoteCallbackList, and
 * each of the three event methods broadcasts one callback to all current listeners. Broadcasts and
 * registrations lock on the same list, so two broadcasts' begin/finish pairs never overlap. A
 * listener that throws is logged and skipped without stopping delivery to the rest.
 */
package com.bravelin.rcsservice.gsma.upload;

import android.os.RemoteCallbackList;
import android.util.SparseArray;

import com.garvivan.services.rcs.upload.FileUploadInfo;
import com.garvivan.services.rcs.upload.IFileUploadListener;
import com.bravelin.rcsservice.log.SLogger;

public class GsmaFileUploadListenerHandler {
    private static final String TAG = "[GSMA][FU##]";
    /**
     * Maps slot id to instance and is written only inside the synchronized getInstance; it is
     * public and untyped, so readers must cast as getInstance does.
     */
    public static final SparseArray sMe = new SparseArray();
    private final int mSlotId;

    private final RemoteCallbackList<IFileUploadListener> fileUploadListener =
            new RemoteCallbackList<>();

    private GsmaFileUploadListenerHandler(int slotId) {
        this.mSlotId = slotId;
        SLogger.dbg(TAG, slotId, "Constructor");
    }

    public static synchronized GsmaFileUploadListenerHandler getInstance(int slotId) {
        // Creates the slot's instance on first request; later calls with the same slot return that
        // same object.
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new GsmaFileUploadListenerHandler(slotId));
        }
        return (GsmaFileUploadListenerHandler) sMe.get(slotId);
    }

    public void addEventListener(IFileUploadListener listener) {
        // A null listener is logged and ignored, so it never reaches the callback list.
        if (listener == null) {
            SLogger.err(TAG, mSlotId, "listener is null");
            return;
        }

        synchronized (fileUploadListener) {
            fileUploadListener.register(listener);
        }
    }

    public void removeEventListener(IFileUploadListener listener) {
        synchronized (fileUploadListener) {
            fileUploadListener.unregister(listener);
        }
    }

    public void onStateChanged(String uploadId, int state) {
        SLogger.dbg(TAG, mSlotId,
                "onStateChanged, uploadId: " + uploadId + ", state: " + state);

        synchronized (fileUploadListener) {
            // beginBroadcast takes a snapshot of the registered listeners and returns their count,
            // and finishBroadcast must follow before another broadcast may begin; the lock keeps
            // concurrent event calls from interleaving these pairs.
            final int N = fileUploadListener.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    fileUploadListener.getBroadcastItem(i).onStateChanged(uploadId, state);
                } catch (Exception e) {
                    SLogger.err(TAG, mSlotId, "Can't notify listener");
                }
            }
            fileUploadListener.finishBroadcast();
        }

    }

    public void onProgressUpdate(String uploadId, long currentSize, long totalSize) {
        SLogger.dbg(TAG, mSlotId,
                "onProgressUpdate, uploadId: " + uploadId + ", currentSize: " + currentSize
                        + ", totalSize: " + totalSize);
        synchronized (fileUploadListener) {
            final int N = fileUploadListener.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    fileUploadListener.getBroadcastItem(i)
                            .onProgressUpdate(uploadId, currentSize, totalSize);
                } catch (Exception e) {
                    SLogger.err(TAG, mSlotId, "Can't notify listener");
                }
            }

            fileUploadListener.finishBroadcast();
        }
    }

    public void onUploaded(String uploadId, FileUploadInfo info) {
        SLogger.dbg(TAG, mSlotId,
                "onStateChanged, uploadId: " + uploadId + ", FileUploadInfo: " + info.toString());
        synchronized (fileUploadListener) {
            final int N = fileUploadListener.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    fileUploadListener.getBroadcastItem(i).onUploaded(uploadId, info);
                } catch (Exception e) {
                    SLogger.err(TAG, mSlotId, "Can't notify listener");
                }
            }
            fileUploadListener.finishBroadcast();
        }
    }

}
