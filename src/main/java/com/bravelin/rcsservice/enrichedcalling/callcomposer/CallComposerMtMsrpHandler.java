/*
 * Receives call composer content that arrives over an MSRP session and hands it to a dialer
 * listener. onMsrpDataReceived routes composer XML to decoding and FT HTTP payloads to a download.
 * Decoded subject, importance and location are pushed at once if a listener is set; otherwise they
 * are kept in fields, and setListener replays them later. Images are matched by server FQDN: a
 * downloaded file's local Uri is sent only when its FQDN equals the one the composer XML named.
 * Otherwise the Uri is parked in mServerUriMap, where updateDataToDialer or setListener look it
 * up, so the XML and the file may arrive in either order.
 */
package com.bravelin.rcsservice.enrichedcalling.callcomposer;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.RemoteException;

import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerListener;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpErrorCode;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.enrichedcalling.callcomposer.ICallComposerMt;
import com.bravelin.rcsservice.interfaces.enrichedcalling.enrichcallsession.IEnrichCallMsrpListener;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileManager;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class CallComposerMtMsrpHandler implements ICallComposerMt, IEnrichCallMsrpListener {

    private final String TAG = "[GSMA][CPSR]";
    private final int mSlotId;
    private final Context mContext;
    private Location mLocation = null;
    private String mSubject;
    private boolean mIsImportant = false;
    /**
     * Set once any received body carries importance, so setListener can tell a received false from
     * the default false.
     */
    private boolean mIsImportantValid = false;
    /**
     * FQDN of the image named by the latest composer XML, used as the key into mServerUriMap.
     */
    private String mServerFqdn = null;
    private final long mSessionId;
    /**
     * Null until setListener; whether it is set decides if decoded data is pushed or only stored.
     */
    ICallComposerListener mCallComposerListener = null;
    /**
     * Maps a downloaded file's FQDN to its local Uri; a second download for the same FQDN replaces
     * the earlier Uri.
     */
    final HashMap mServerUriMap = new LinkedHashMap();

    public CallComposerMtMsrpHandler(Context context, int slotId, ContactId contactId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mContext = context;
        mSlotId = slotId;
        // Wall-clock time at construction, reported to the listener in setListener; two handlers
        // built in the same millisecond get the same id.
        mSessionId = System.currentTimeMillis();
        // Registers this handler under the trimmed contact id string.
        CallComposerHolder.getInstance(mSlotId).addToList(contactId.toString().trim(), this);
    }

    /**
     * Merges a decoded body into the stored state, then sends one onSetCallComposerData with all
     * three current values if any of them changed. The image lookup runs whether or not anything
     * changed.
     */
    private void updateDataToDialer(CallComposerData callComposerData) {
        SLogger.dbg(TAG, mSlotId, "updateDataToDialer");
        boolean dataUpdated = false;
        try {
            if (callComposerData.getLocation() != null) {
                // Reference comparison, so a new Location object with equal coordinates still
                // counts as a change.
                if (callComposerData.getLocation() != mLocation) {
                    mLocation = callComposerData.getLocation();
                    dataUpdated = true;
                }
            }
            if (callComposerData.getSubject() != null) {
                // Compared by text, so resending the same subject causes no notification.
                if (!callComposerData.getSubject().equals(mSubject)) {
                    mSubject = callComposerData.getSubject();
                    dataUpdated = true;
                }
            }
            if (callComposerData.isImportanceValid()) {
                mIsImportantValid = true;
                if (mIsImportant != callComposerData.isImportant()) {
                    mIsImportant = callComposerData.isImportant();
                    dataUpdated = true;
                }
            }
            if (dataUpdated) {
                if (mCallComposerListener != null) {
                    mCallComposerListener.onSetCallComposerData(mIsImportant, mSubject, mLocation);
                }
            }

            if (callComposerData.getImageFqdn() != null) {
                mServerFqdn = callComposerData.getImageFqdn();
                SLogger.dbg(TAG, mSlotId, "mServerFqdn: " + mServerFqdn);
                Uri localUri = (Uri) mServerUriMap.get(mServerFqdn);
                if (localUri != null) {
                    if (mCallComposerListener != null) {
                        mCallComposerListener.onSetImage(localUri.toString());
                    }
                }
            }
        } catch (RemoteException | IllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "Exception: " + e);
        }
    }

    /**
     * Stores without notifying. Absent fields keep their earlier values, so a later body with only
     * a subject keeps the location from an earlier one.
     */
    private void updateCallComposerData(CallComposerData callComposerData) {
        SLogger.dbg(TAG, mSlotId, "updateCallComposerData");

        if (callComposerData.getLocation() != null) {
            mLocation = callComposerData.getLocation();
        }
        if (callComposerData.getSubject() != null) {
            mSubject = callComposerData.getSubject();
        }
        if (callComposerData.isImportanceValid()) {
            mIsImportant = callComposerData.isImportant();
            mIsImportantValid = true;
        }

        if (callComposerData.getImageFqdn() != null) {
            mServerFqdn = callComposerData.getImageFqdn();
            SLogger.dbg(TAG, mSlotId, "mServerFqdn:" + mServerFqdn);
        }
    }

    public void onCallComposerDataReceived(byte[] callComposerData) {
        SLogger.dbg(TAG, mSlotId, "onCallComposerDataReceived: " + new String(callComposerData));
        CallComposerData decodedData = null;
        CallComposerDecoding callComposerDecoding = new CallComposerDecoding(callComposerData);
        try {
            // On any decoding exception decodedData stays null and the body is dropped after
            // logging.
            decodedData = callComposerDecoding.decodeCallComposerData();
        } catch (NullPointerException | ParserConfigurationException |
                 SAXException | IOException e) {
            SLogger.dbg(TAG, mSlotId, "Exception: " + e);
        }
        if (decodedData != null) {
            if (mCallComposerListener != null) {
                // if dialer is registered then update the vendor dialer
                updateDataToDialer(decodedData);
            } else {
                // if dialer is down or not registered then save the data
                updateCallComposerData(decodedData);
            }
        }
    }

    public void onFtHttpDataReceived(byte[] ftHttpData) {
        SLogger.dbg(TAG, mSlotId, "onFtHttpDataReceived");
        // The callback runs once the download completes, and it reads the listener and mServerFqdn
        // as they are at that moment.
        IFtHttp ftHttp = newFtHttp(mContext, mSlotId);
        ftHttp.downloadIntReq(ftHttpData, (fqdn, intReqData) -> {
            SLogger.dbg(TAG, mSlotId, "Download completed fqdn1: " + fqdn + " uri: " + intReqData);
            // Permission is granted before the match test, so a Uri parked in the map is already
            // readable when it is sent later.
            grantUriPermissionForDialer(mContext, intReqData);
            // Example: the XML named "a", then the download for "a" completes while a listener is
            // set, and it is sent now. If no listener is set yet, or the FQDN is "b", it is stored
            // instead.
            if (mCallComposerListener != null && fqdn.equals(mServerFqdn)) {
                SLogger.dbg(TAG, mSlotId, "Sending Image to the dialer");
                try {
                    mCallComposerListener.onSetImage(intReqData.toString());
                } catch (RemoteException | IllegalStateException e) {
                    SLogger.dbg(TAG, mSlotId, "Exception: " + e);
                }
            } else {
                SLogger.dbg(TAG, mSlotId, "Inserting the file details to the map");
                mServerUriMap.put(fqdn, intReqData);
            }
        });
    }

    /**
     * Package-private instance methods that wrap the static calls, so a subclass in the package
     * can replace them.
     */
    IFtHttp newFtHttp(Context context, int slotId) {
        return IFtHttp.init(context, slotId);
    }

    void grantUriPermissionForDialer(Context context, Uri intReqData) {
        IFileManager.grantUriPermissionForDialer(context, intReqData);
    }

    @Override
    public void onMsrpPacketTransferred(String transactionId) {
    }

    @Override
    public void onMsrpDataReceived(String transactionId, String referenceId, byte[] msgData,
            DispositionType dispositionType, ContentType contentType) {
        SLogger.dbg(TAG, mSlotId, "onMsrpDataReceived contentType: " + contentType.name() +
                "messageId: " + transactionId + "notificationType: " +
                dispositionType + "data: " + new String(msgData));
        // Composer XML updates subject, importance and location. FT HTTP payloads go to the file
        // download path. IMDN XML and any other content type are ignored.
        if (contentType == ContentType.ENCALL_XML) {
            onCallComposerDataReceived(msgData);
        } else if (contentType == ContentType.FT_HTTP) {
            onFtHttpDataReceived(msgData);
        }
    }

    @Override
    public void onMsrpConnected() {
        SLogger.dbg(TAG, mSlotId, "onMsrpConnected");
    }

    @Override
    public void onMsrpFailed(MsrpErrorCode errorCode, String reason) {
        SLogger.dbg(TAG, mSlotId, "onMsrpFailed");
    }

    @Override
    public void onMsrpDisConnected() {
        SLogger.dbg(TAG, mSlotId, "onMsrpDisConnected");
    }

    @Override
    public void setListener(ICallComposerListener listener) {
        SLogger.dbg(TAG, mSlotId, "setListener");
        mCallComposerListener = listener;
        try {
            mCallComposerListener.onSetSessionId(mSessionId);
            // Sent only if at least one field was ever received, so a listener attached before any
            // XML gets no empty update.
            if (mIsImportantValid || mLocation != null || mSubject != null) {
                SLogger.dbg(TAG, mSlotId, "Sending mIsImportant: " + mIsImportant +
                        " mLocation: " + mLocation + " mSubject: " + mSubject);
                mCallComposerListener.onSetCallComposerData(mIsImportant, mSubject,
                        mLocation);
            }
            // If the download for this FQDN has not completed yet, the callback in
            // onFtHttpDataReceived sends it instead, since the listener is now set.
            if (mServerFqdn != null) {
                Uri localUri = (Uri) mServerUriMap.get(mServerFqdn);
                if (localUri != null) {
                    mCallComposerListener.onSetImage(localUri.toString());
                    SLogger.dbg(TAG, mSlotId, "Sending localUri: " + localUri.toString());
                }
            }
        } catch (RemoteException | IllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "Exception: " + e);
        }
    }
}
