/*
 * Sends a post-call note or a post-call audio file to one contact over an enrich-call MSRP
 * session. The note path encodes the text into an XML body at once; the audio path uploads the
 * file over HTTP first and takes the body from the upload in readFtHttpData. Both create a
 * POST_CALL session with this handler as MSRP listener. The connection and successful-upload
 * events go to the current IPostCallMoState, which starts as PostCallMoInitState holding this
 * handler, and sendPostCallData sends the stored body with the stored content type.
 */
package com.bravelin.rcsservice.enrichedcalling.postcall;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.VisibleForTesting;

import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpErrorCode;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtHttpClientStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.enrichedcalling.EnrichCallSessionType;
import com.bravelin.rcsservice.enrichedcalling.enrichcallsession.EnrichCallSession;
import com.bravelin.rcsservice.interfaces.enrichedcalling.enrichcallsession.IEnrichCallMsrpListener;
import com.bravelin.rcsservice.interfaces.enrichedcalling.postcall.IPostCallMoHandler;
import com.bravelin.rcsservice.interfaces.enrichedcalling.postcall.IPostCallMoState;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileTransferFtListener;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.log.SLogger;

import java.util.UUID;

public class PostCallMoHandler implements IEnrichCallMsrpListener,
                                          IFileTransferFtListener,
                                          IPostCallMoHandler {

    /**
     * Receives the connection and upload events; replaced through setState.
     */
    private IPostCallMoState mState;
    private final String TAG = "[GSMA][PCAL]";
    private final ContactId mContactId;
    private final Context mContext;
    private final int mSlotId;
    private EnrichCallSession mEnrichCallSession;
    private IFtHttp mFtHttp;
    /**
     * Stays null until a note is encoded or upload data is read; sendPostCallData calls getBytes
     * on it, so it must be set before sending.
     */
    private String mPostCallXmlBody = null;
    private ContentType mContentType;

    /**
     * Construction time in milliseconds, returned by getSessionId.
     */
    private final long mSessionId;
    private final int mAppSessionId;

    public PostCallMoHandler(Context context, int slotId, ContactId contactId) {

        SLogger.dbg(TAG, slotId, "Constructor");
        mContactId = contactId;
        mContext = context;
        mSlotId = slotId;
        mSessionId = System.currentTimeMillis();
        mAppSessionId = ISessionIdManager.getInstance(slotId).getSessionId();
        mState = new PostCallMoInitState(slotId, this);

    }

    @Override
    public synchronized void sendPostCallNote(String note) {

        SLogger.dbg(TAG, mSlotId, "sendPostCallNote: " + note);
        // Marks the body as an encoded note, so sendPostCallData sends it with this type.
        mContentType = ContentType.ENCALL_XML;

        // 1. Create Enrich-Call session
        createSession();

        // 2. Create XML<post-call> body.
        mPostCallXmlBody = new PostCallNoteEncoder(mSlotId).encodePostCallNote(note);
    }

    @Override
    public void sendPostCallAudio(Uri filePath, int duration) {

        SLogger.dbg(TAG, mSlotId, "sendPostCallAudio: " + filePath + " duration: " + duration);
        // The uploader is created once and reused by later sends; one given through setFtHttp
        // beforehand means init never runs.
        if (mFtHttp == null) {
            mFtHttp = IFtHttp.init(mContext, mSlotId);
        }

        // 1. Upload File
        mFtHttp.transferFileInt(filePath, FileTransfer.Disposition.RENDER , duration, this);
        // The upload starts before the content type and session are set; its result returns
        // through onFileTransferCompleted because this handler is the listener.
        mContentType = ContentType.FT_HTTP;

        //2. Create Enrich-Call session
        createSession();
    }

    @VisibleForTesting
    void createSession() {
        // An existing session object is reused, but createEnrichCallSession runs on every call,
        // with the listener attached afterwards.
        if (mEnrichCallSession == null) {
            mEnrichCallSession = new EnrichCallSession(mContext, mSlotId, mContactId);
        }
        mEnrichCallSession.createEnrichCallSession(EnrichCallSessionType.POST_CALL);
        mEnrichCallSession.setMsrpListener(this);
    }

    @Override
    public void setState(IPostCallMoState state) {
        SLogger.dbg(TAG, mSlotId, "Changing state" +
                " from: " + mState.getClass().getSimpleName() +
                ", to: " + state.getClass().getSimpleName());
        mState = state;
    }

    @Override
    public long getSessionId() {
        return mSessionId;
    }

    @Override
    public void onFileTransferComplete(FtHttpClientStatus status) {
        // Both callback names end in the same synchronized handling.
        onFileTransferCompleted(status);
    }

    @Override
    public synchronized void onFileTransferCompleted(FtHttpClientStatus status) {

        SLogger.dbg(TAG, mSlotId, "onFileTransferCompleted status: " + status);
        // Only SUCCESS reaches the state; any other status is logged and leaves the state
        // unchanged.
        if (status == FtHttpClientStatus.SUCCESS) {
            mState.onFileUploadCompleted();
        }
    }

    @Override
    public void readFtHttpData() {
        // Replaces any earlier body with the upload's XML, which exists only once the upload has
        // finished.
        mPostCallXmlBody = mFtHttp.getFileUploadXmlBody();
        SLogger.dbg(TAG, mSlotId, "mPostCallXmlBody: " + mPostCallXmlBody);
    }

    @Override
    public void sendPostCallData() {
        String messageId = generateId(mSlotId);
        // Each send gets a fresh message id; the body is encoded with the platform default
        // charset.
        mEnrichCallSession.sendData(mPostCallXmlBody.getBytes(), mContentType, messageId);
    }

    @Override
    public String getPostCallXmlBody() {
        return mPostCallXmlBody;
    }

    @Override
    public void onMsrpFailed(MsrpErrorCode errorCode, String sessionId) {
        // Failures are only logged; the state is not told.
        SLogger.dbg(TAG, mSlotId, "onMsrpFailed for: " + sessionId);
    }

    @Override
    public void onMsrpPacketTransferred(String messageId) {

    }

    @Override
    public synchronized void onMsrpConnected() {
        // Runs under the handler lock, as sendPostCallNote and onFileTransferCompleted do.
        mState.onMsrpConnected();
    }

    @Override
    public void onMsrpDataReceived(String senderAddress, String remoteId, byte[] data, DispositionType dispositionType, ContentType contentType) {

    }

    @Override
    public void onMsrpDisConnected() {

    }

    @Override
    public String generateId(int slotId) {
        // A random UUID has the top two bits of its low word set to 10, so this long is negative
        // and prints as 16 hex digits starting with 8, 9, a or b, e.g. 0x8000000000000001 gives
        // "8000000000000001".
        String randomValue = Long.toHexString(UUID.randomUUID().getLeastSignificantBits());
        SLogger.dbg(TAG, slotId, "Generated ID: " + randomValue);
        return randomValue;
    }

    @VisibleForTesting
    public void setFtHttp(IFtHttp iFtHttp) {
        mFtHttp = iFtHttp;
    }

    @VisibleForTesting
    void setEnrichCallSession(EnrichCallSession enrichCallSession) {
        // A session set here is reused by createSession instead of a new one being built.
        mEnrichCallSession = enrichCallSession;
    }
}
