package com.bravelin.rcsservice.enrichedcalling.callcomposer;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.bravelin.rcsservice.datamodels.types.filetransfer.FtHttpClientStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.enrichedcalling.UploadState;
import com.bravelin.rcsservice.interfaces.enrichedcalling.callcomposer.ICallComposerMoHandler;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileTransferFtListener;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.log.SLogger;

/**
 * It handles Call Composer MO services.
 * It uploads the shared image to the file server and keeps the resulting file server location, which is sent
 * along with the call composer data.
 */
public abstract class CallComposerMoHandler implements IFileTransferFtListener, ICallComposerMoHandler {

    protected final String TAG = "[GSMA][CPSR]";

    protected int mSlotId;
    protected Context mContext;
    protected String mSubject;
    protected boolean mImportance = false; /* By default its not important reachability */

    protected long mSessionId;
    protected String mFileServerLoc;
    protected int mAppSessionId;

    /**
     * Different upload state an object can be in
     */
    private UploadState mUploadState;


    protected Location mLocation;
    protected IFtHttp mFtHttp;

    CallComposerMoHandler() {
    }

    /**
     * Constructor
     * Initialize UploadState
     * @param slotId Slot Id
     */
    public CallComposerMoHandler(Context context, int slotId) {
        mSlotId = slotId;
        mContext = context;
        mUploadState = UploadState.INIT;
        // The creation time in milliseconds serves as the session id returned by getSessionId and
        // passed to the PIDF encoder.
        mSessionId = System.currentTimeMillis();
        // Taken from the slot's session id manager. The Mmtel subclass returns it when the send
        // response arrives.
        mAppSessionId = ISessionIdManager.getInstance(mSlotId).getSessionId();
    }

    @Override
    public void uploadImage(final Uri imageUri) {
        SLogger.dbg(TAG, mSlotId, "uploadImage: " + imageUri + "In the state: " + mUploadState);

        /* Any previous file server location is discarded and a new file transfer is started */
        mFileServerLoc = null;

        /* In case uploading state, we abort existing session and initiate the new file transfer */
        if (mUploadState == UploadState.UPLOADING) {
            // The listener is detached before aborting so that completion of the aborted transfer
            // is not delivered to this handler.
            mFtHttp.removeFtListener();
            mFtHttp.abortTransfer();
        }

        // Null on first use, and again after the Mmtel subclass clears it when a transfer
        // completes.
        if (mFtHttp == null) {
            mFtHttp = IFtHttp.init(mContext, mSlotId);
        }

        mFtHttp.transferFileInt(imageUri, FileTransfer.Disposition.ATTACH, -1, this);
        mUploadState = UploadState.UPLOADING;

    }

    @Override
    public long getSessionId() {
        return mSessionId;
    }

    @Override
    public void onFileTransferComplete(FtHttpClientStatus result) {
        // State returns to INIT before the subclass callback, whatever the result, so the next
        // upload starts without an abort.
        mUploadState = UploadState.INIT;
        onFileTransferCompleted(result);
    }

}
