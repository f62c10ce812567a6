/*
 * Drives an outgoing call composer over MSRP by storing the caller's subject, location, importance
 * and image flag, then handing each event to the current state object in mState. A call composer
 * session is opened on construction, and this handler is registered for its MSRP callbacks. A
 * successful HTTP file upload supplies a server location and an upload XML body. The state then
 * builds the call composer XML and sends it, with any upload XML first, once MSRP connects. The
 * synchronized entry points keep these state changes from interleaving.
 */
package com.bravelin.rcsservice.enrichedcalling.callcomposer;

import android.content.Context;
import android.location.Location;

import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpErrorCode;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtHttpClientStatus;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.enrichedcalling.EnrichCallSessionType;
import com.bravelin.rcsservice.enrichedcalling.enrichcallsession.EnrichCallSession;
import com.bravelin.rcsservice.interfaces.enrichedcalling.callcomposer.ICallComposerMoMsrpState;
import com.bravelin.rcsservice.interfaces.enrichedcalling.enrichcallsession.IEnrichCallMsrpListener;
import com.bravelin.rcsservice.log.SLogger;

import java.util.UUID;

public class CallComposerMoMsrpHandler extends CallComposerMoHandler implements IEnrichCallMsrpListener {
    private final String TAG = "[GSMA][CPSR]";
    /**
     * Current state; it starts as the init state and is replaced only through setState. Every
     * delegated callback acts on whichever state is held here.
     */
    ICallComposerMoMsrpState mState;
    EnrichCallSession mEnrichCallSession;
    /**
     * The call composer body stays null until createCallComposerXml runs, and the init state reads
     * that null as "no data requested yet". The upload body is set only by readFtHttpData.
     */
    private String mCallComposerXmlBody = null, mFileUploadXmlBody;
    /**
     * Decides whether mFileServerLoc is kept in the XML or cleared before encoding.
     */
    private boolean mHasImageData;

    public CallComposerMoMsrpHandler() {
    }

    public CallComposerMoMsrpHandler(Context ctx, int slotId, ContactId remote) {
        super(ctx, slotId);
        SLogger.dbg(TAG, slotId, "Constructor");
        mState = new CallComposerMoMsrpInit(slotId, this);
        mEnrichCallSession = new EnrichCallSession(ctx, slotId, remote);
        mEnrichCallSession.createEnrichCallSession(EnrichCallSessionType.CALL_COMPOSER);
        // Registering as MSRP listener routes connect and file transfer events back into the state
        // machine.
        mEnrichCallSession.setMsrpListener(this);
    }

    @Override
    public synchronized void sendCallComposerData(boolean isImportant, String subject,
                                                  Location location, boolean hasImageData) {
        SLogger.dbg(TAG, mSlotId, "sendCallComposerData subject: " + subject + " isImportant: "
                + isImportant + " hasImageData: " + hasImageData);
        if (location != null) {
            SLogger.dbg(TAG, mSlotId, "Location: " + location.getLatitude() +
                    " " + location.getLongitude());
        }
        mLocation = location;
        mSubject = subject;
        mImportance = isImportant;
        mHasImageData = hasImageData;

        // The fields are stored before delegating because the state builds the XML from them
        // through createCallComposerXml.
        mState.sendCallComposerData();
    }

    public void setState(ICallComposerMoMsrpState state) {
        SLogger.dbg(TAG, mSlotId, "Changing state from: " + mState.getClass().getSimpleName() + " to: " + state.getClass().getSimpleName());
        mState = state;
    }

    @Override
    public synchronized void onMsrpConnected() {
        mState.onMsrpConnected();
    }

    @Override
    public void onMsrpDataReceived(String from, String msgId, byte[] data, DispositionType notificationType, ContentType contentType) {

    }

    @Override
    public void onMsrpFailed(MsrpErrorCode errCode, String failedFor) {
        SLogger.dbg(TAG, mSlotId, "onMsrpFailed for: " + failedFor);
    }

    @Override
    public void onMsrpPacketTransferred(String msrpId) {

    }

    @Override
    public void onMsrpDisConnected() {
    }

    @Override
    public synchronized void onFileTransferCompleted(FtHttpClientStatus status) {
        SLogger.dbg(TAG, mSlotId, "onFileTransferCompleted status: " + status);
        // Only SUCCESS advances the state; any other status just drops the transfer.
        if (status == FtHttpClientStatus.SUCCESS) {
            mState.onFileUploadCompleted();
        }
        // mFtHttp is cleared after the state callback, so readFtHttpData, which dereferences it,
        // must run inside onFileUploadCompleted and not later.
        mFtHttp = null;
    }

    public void createCallComposerXml() {
        CallComposerData data = new CallComposerData();
        // Without image data, any location already read from an upload is discarded, so the
        // encoded XML carries no file reference.
        if (!mHasImageData) {
            mFileServerLoc = null;
        }
        SLogger.dbg(TAG, mSlotId, "createCallComposerXml subject: " + mSubject + " isImportant: "
                + mImportance + " hasImageData: " + mHasImageData);
        if (mLocation != null) {
            SLogger.dbg(TAG, mSlotId, "Location: " + mLocation.getLatitude() +
                    " " + mLocation.getLongitude());
        }
        // The session id is passed as a decimal string, e.g. 42 becomes "42".
        data.setData(mSubject, mLocation, Long.toString(mSessionId), mFileServerLoc, mImportance);

        CallComposerEncoding encoder = new CallComposerEncoding(mSlotId);
        mCallComposerXmlBody = encoder.encodeCallComposerMsrpData(data);
        SLogger.dbg(TAG, mSlotId, "mCallComposerXmlBody: " + mCallComposerXmlBody);
    }

    /**
     * Expects createCallComposerXml to have run, since the body is dereferenced. The bytes use the
     * platform default charset.
     */
    public void sendCallComposerXml() {
        String msgId = generateId(mSlotId);
        mEnrichCallSession.sendData(mCallComposerXmlBody.getBytes(), ContentType.ENCALL_XML, msgId);
    }

    /**
     * Sent with the FT_HTTP content type, separate from the call composer XML. It needs
     * readFtHttpData to have set the body.
     */
    public void sendFtHttpXml() {
        String msgId = generateId(mSlotId);
        mEnrichCallSession.sendData(mFileUploadXmlBody.getBytes(), ContentType.FT_HTTP, msgId);
    }

    public String getCallComposerXmlBody() {
        return mCallComposerXmlBody;
    }

    public String getFileUploadXmlBody() {
        return mFileUploadXmlBody;
    }

    public void readFtHttpData() {
        mFileServerLoc = mFtHttp.getFileUploadServerUrl();
        mFileUploadXmlBody = mFtHttp.getFileUploadXmlBody();
    }

    /**
     * Takes the low 64 bits of a random UUID as unsigned hex without leading zeros, so an id is 1
     * to 16 characters. slotId is used only for logging.
     */
    public String generateId(int slotId) {
        UUID id = UUID.randomUUID();
        long leastID = id.getLeastSignificantBits();
        String hexStr = Long.toHexString(leastID);
        SLogger.dbg(TAG, slotId, "Generated ID: " + hexStr);

        return hexStr;
    }
}
