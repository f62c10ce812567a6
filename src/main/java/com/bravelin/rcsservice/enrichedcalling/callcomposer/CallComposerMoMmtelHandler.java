/*
 * Sends call composer data on MMTEL calls through the enriched calling adaptor. The inherited
 * uploadImage starts an HTTP upload, and onFileTransferCompleted keeps the server url on success.
 * sendCallComposerData stores the fields, encodes any location as PIDF, registers this handler
 * under mAppSessionId and sends. onReqCallComposerMmtelRsp then returns that session id and
 * removes the listener. A picture url is only sent when the upload finished before the send and
 * the caller passes isImageUrlAvailable.
 */
package com.bravelin.rcsservice.enrichedcalling.callcomposer;

import android.content.Context;
import android.location.Location;

import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtHttpClientStatus;
import com.bravelin.rcsservice.interfaces.chat.IChatConfiguration;
import com.bravelin.rcsservice.interfaces.network.adaptor.enrichedcalling.IEnrichedCallingAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.enrichedcalling.IMmtelCallComposer;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.log.SLogger;

/**
 * Maintains the Call Composer flows for MMTEL MO mode
 */
public class CallComposerMoMmtelHandler extends CallComposerMoHandler implements IMmtelCallComposer {

    private final ContactId mContact;
    private final String mSelfUri;

    /**
     * Constructor, initialize the peer contact to which call composer data needs to be sent
     * @param slotId Slot Id
     * @param contact Contact Id to which call composer has to be sent
     */
    public CallComposerMoMmtelHandler(Context context, int slotId, ContactId contact) {
        super(context, slotId);
        SLogger.dbg(TAG, slotId, "Constructor");
        this.mContact = contact;
        // Read once at construction and passed to the PIDF encoder on every send.
        mSelfUri = IChatConfiguration.getInstance(mContext, mSlotId).getMyContactUri();
    }

    @Override
    public void sendCallComposerData(boolean importance, String subject, Location location, boolean isImageUrlAvailable) {
        SLogger.dbg(TAG, mSlotId, "sendCallComposerData");

        this.mLocation = location;
        this.mSubject = subject;
        this.mImportance = importance;

        IEnrichedCallingAdaptor adaptor = IEnrichedCallingAdaptor.getInstance(mContext, mSlotId);

        String locationInfo = null;
        if (mLocation != null) {
            // The session id passed here is the construction time in milliseconds, set by the
            // parent constructor.
            CallComposerPidfEncoder pidf =
                    new CallComposerPidfEncoder(mSlotId, mSelfUri, Long.toString(mSessionId), mLocation);
            // Positive accuracy selects a circle, e.g. 25 metres gives CIRCLE, while 0, the
            // Location default when no accuracy is set, gives POINT.
            locationInfo = pidf.encode(mLocation.getAccuracy() > 0
                    ? CallComposerGeoLocation.Shape.CIRCLE : CallComposerGeoLocation.Shape.POINT);
        }

        /* If image url available, then we will use the old url, else we reset */
        if (!isImageUrlAvailable) {
            // When true, whatever mFileServerLoc holds is sent, which is null if no upload has
            // succeeded since the last uploadImage.
            mFileServerLoc = null;
        }

        // Registered before sending; onReqCallComposerMmtelRsp removes it again under the same
        // mAppSessionId.
        adaptor.addMmtelCallComposerListeners(mAppSessionId,this);
        adaptor.sendMmtelCallComposer(mAppSessionId,mSubject, locationInfo, mContact, mFileServerLoc, mImportance);
    }

    @Override
    public void onFileTransferCompleted(FtHttpClientStatus result) {
        SLogger.dbg(TAG, mSlotId, "onFileTransferCompleted status: " + result);
        if (result == FtHttpClientStatus.SUCCESS) {
            // Set only on SUCCESS; uploadImage cleared any earlier url, so other statuses leave it
            // null.
            mFileServerLoc = mFtHttp.getFileUploadServerUrl();
            SLogger.dbg(TAG, mSlotId, "Server Url: " + mFileServerLoc);
            String body = mFtHttp.getFileUploadXmlBody();
            SLogger.dbg(TAG, mSlotId, "Xml body: " + body);
        }
        // Dropped after any result, so the next uploadImage creates a fresh IFtHttp; the parent
        // has already reset the upload state to INIT.
        mFtHttp = null;
    }

    @Override
    public void onReqCallComposerMmtelRsp(int status) {
        SLogger.dbg(TAG, mSlotId, "Call Composer Data sent to CP with status: " + status);
        // Runs for any status, releasing the app session id and the listener registered in
        // sendCallComposerData.
        ISessionIdManager.getInstance(mSlotId).returnSessionId(mAppSessionId);
        IEnrichedCallingAdaptor.getInstance(mContext, mSlotId).removeMmtelCallComposerListeners(mAppSessionId);
    }

}
