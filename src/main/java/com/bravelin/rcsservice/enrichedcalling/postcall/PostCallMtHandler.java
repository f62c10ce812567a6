package com.bravelin.rcsservice.enrichedcalling.postcall;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.enrichedcalling.postcall.IPostCallListener;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpErrorCode;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.enrichedcalling.enrichcallsession.IEnrichCallMsrpListener;
import com.bravelin.rcsservice.interfaces.enrichedcalling.postcall.IPostCallMt;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileManager;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Receives post call data for one incoming session: an XML note or an HTTP file transfer holding
 * the audio note. Each is delivered to the listener if one is set, otherwise it is kept until
 * setListener.
 */
public class PostCallMtHandler implements IPostCallMt, IEnrichCallMsrpListener {
    private final String TAG = "[GSMA][PCAL]";
    private final Context mContext;
    private final int mSlotId;
    private Uri mAudioUri = null;
    private String mMessageNote = null;
    private IPostCallListener mPostCallListener;

    /**
     * constructor
     * @param context
     * @param slotId
     * @param contactId
     */
    public PostCallMtHandler(Context context, int slotId, ContactId contactId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mContext = context;
        mSlotId = slotId;
        // Registers this handler with the holder while it is still being constructed. mContext and
        // mSlotId are assigned first so that they are set when the holder receives it.
        PostCallHolder.getInstance(mContext, mSlotId).handleInComingPostCallSession(contactId, this);
    }

    /**
     * Handles Post Call data as Message Note received
     * from remote party.
     *
     * @param data
     */
    public void onPostCallDataReceived(byte[] data) {
        String messageNote = null;
        PostCallNoteDecoder decoder = new PostCallNoteDecoder(mContext, mSlotId, data);

        // Any decode failure drops the note without storing or delivering it. A document with no
        // note text yields null, which is still passed on or stored.
        try {
            messageNote = decoder.decodePostCallNote();
        } catch (NullPointerException | IOException | ParserConfigurationException
            | SAXException e) {
            SLogger.dbg(TAG, mSlotId, "onPostCallDataReceived Exception in decoding Post Call Note ", e);
            e.printStackTrace();
            return;
        }

        SLogger.dbg(TAG, mSlotId, "onPostCallDataReceived postCallNoteData: " + messageNote);

        // Only the latest note is kept. A later note overwrites an earlier one that was never
        // delivered.
        if (mPostCallListener != null) {
            sendPostCallMessageNote(mPostCallListener, messageNote);
        } else {
            mMessageNote = messageNote;
        }
    }

    /**
     * Handles Post Call data as Audio Note received
     * from remote party.
     *
     * @param ftHttpData
     */
    public void onVoiceDataReceived(IFtHttp ftHttp, byte[] ftHttpData) {
        // The download is asynchronous. The URI is delivered or stored only when the completion
        // callback runs.
        ftHttp.downloadIntReq(ftHttpData, (fqdn, uri) -> {
            SLogger.dbg(TAG, mSlotId, "onVoiceDataReceived Download completed fqdn1: "
                    + fqdn +  " uri: " + uri);

            // Read permission is granted before the URI is handed to the listener, so the dialer
            // can open the file.
            IFileManager.grantUriPermissionForDialer(mContext, uri);

            if (mPostCallListener != null) {
                sendPostCallAudioNote(mPostCallListener, uri);
            } else {
                mAudioUri = uri;
            }
        });
    }

    @Override
    public void onMsrpDataReceived(String from, String msrpUrl, byte[] data,
                                   DispositionType dispositionType, ContentType contentType) {

        SLogger.dbg(TAG, mSlotId, "onMsrpDataReceived contentType: " + contentType.name());
        // Content types other than these two are ignored.
        if (contentType == ContentType.ENCALL_XML) {
            onPostCallDataReceived(data);
        } else if (contentType == ContentType.FT_HTTP) {
            IFtHttp ftHttp = IFtHttp.init(mContext, mSlotId);
            onVoiceDataReceived(ftHttp, data);
        }
    }

    @Override
    public void onMsrpFailed(MsrpErrorCode msrpErrorCode, String reason) {
        SLogger.dbg(TAG, mSlotId, "onMsrpFailed");
    }

    @Override
    public void onMsrpConnected() {
        SLogger.dbg(TAG, mSlotId, "onMsrpConnected");
    }

    @Override
    public void onMsrpDisConnected() {
        SLogger.dbg(TAG, mSlotId, "onMsrpDisconnected");
    }

    @Override
    public void onMsrpPacketTransferred(String packetId) {

    }

    /**
     * Set Post Call Listener
     * @param listener
     */
    @Override
    public void setListener(IPostCallListener listener) {
        checkForDataAvailabilityAndInvokeClient(listener);
    }

    /**
     * checks for available data and invokes Client.
     */
    private void checkForDataAvailabilityAndInvokeClient(IPostCallListener listener) {
        // A stored note and a stored audio URI are both delivered, note first. The listener is
        // kept, so data arriving later is delivered. Stored data is not cleared, so setting a
        // listener again delivers it again.
        if (mMessageNote != null) {
            // If Message is already set, then send it to client via listener.
            sendPostCallMessageNote(listener, mMessageNote);
        }
        if (mAudioUri != null) {
            // If Audio Uri is set, then send it to client via listener.
            sendPostCallAudioNote(listener, mAudioUri);
        }
        mPostCallListener = listener;
    }

    /**
     * Post Message note to the dialer
     * @param listener
     * @param messageNote
     */
    void sendPostCallMessageNote(IPostCallListener listener, String messageNote) {
        SLogger.dbg(TAG, mSlotId, "sendPostCallMessageNote messageNote: " + messageNote);
        // A RemoteException is only logged. The note is not stored again or retried.
        try {
            listener.onSetNote(messageNote);
        } catch (RemoteException e) {
            SLogger.dbg(TAG, mSlotId, "Exception: " + e);
            e.printStackTrace();
        }
    }


    /**
     * Post Audio note to the dialer
     * @param listener
     * @param audioUri
     */
    void sendPostCallAudioNote(IPostCallListener listener, Uri audioUri) {
        SLogger.dbg(TAG, mSlotId, "sendPostCallAudioNote audioUri: " + audioUri);
        try {
            // audioUri must be non-null here.
            listener.onSetAudio(audioUri.toString());
        } catch (RemoteException e) {
            SLogger.dbg(TAG, mSlotId, "Exception: " + e);
            e.printStackTrace();
        }
    }

}
