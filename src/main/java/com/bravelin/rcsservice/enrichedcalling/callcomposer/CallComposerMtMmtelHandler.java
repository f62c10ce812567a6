/*
 * Keeps the call composer data of an incoming call: subject, importance, an organization flag, a
 * location decoded from PIDF XML, and an image downloaded from a URL. It then passes this data to
 * a listener. init builds the handler and registers it in the per-slot CallComposerHolder. Setters
 * may run before a listener is attached. setListener replays the stored session ID, data and image
 * URI, while a download that finishes after that is delivered straight away from its callback.
 */
package com.bravelin.rcsservice.enrichedcalling.callcomposer;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.RemoteException;

import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.enrichedcalling.callcomposer.ICallComposerListener;
import com.bravelin.rcsservice.interfaces.enrichedcalling.callcomposer.ICallComposerMt;
import com.bravelin.rcsservice.interfaces.enrichedcalling.callcomposer.ICallComposerMtMmtel;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileManager;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpFileInfo;
import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class CallComposerMtMmtelHandler implements ICallComposerMt,
        ICallComposerMtMmtel {

    private final String TAG = "[GSMA][CPSR]";

    private final Context mContext;
    private final int mSlotId;
    /**
     * Stays null when no data was given or the PIDF could not be decoded.
     */
    private Location mLocation = null;
    private boolean mIsImportant = false;
    private boolean mIsOrganization = false;
    private String mSubject;

    private IFtHttp mFtHttp;
    private IFtHttpFileInfo mFtHttpFileInfo;
    /**
     * Set by the download callback; null until an image has been downloaded.
     */
    Uri mFileUri = null;

    private ICallComposerListener mCallComposerListener = null;
    /**
     * Wall-clock milliseconds at construction, sent to the listener in setListener.
     */
    private final long mSessionId;

    /**
     * Constructor for CallComposerMtMmtelHandler.
     *
     * @param context the application context
     * @param slotId  the slot ID
     * @param contact the contact ID
     */
    CallComposerMtMmtelHandler(Context context, int slotId, ContactId contact) {
        mSessionId = System.currentTimeMillis();
        SLogger.dbg(TAG, slotId,
                "Constructor");
        mSlotId = slotId;
        mContext = context;
    }

    /**
     * Initialize the CallComposerMtMmtelHandler instance.
     *
     * @param context   The context of the application.
     * @param slotId    The slot ID for the session.
     * @param contactId The ID of the contact for the session.
     * @return The initialized CallComposerMtMmtelHandler instance.
     */
    public static CallComposerMtMmtelHandler init(Context context, int slotId,
            ContactId contactId) {
        CallComposerMtMmtelHandler callComposerMtMmtelHandler =
                new CallComposerMtMmtelHandler(context, slotId, contactId);
        // Registered under the trimmed string form of the contact.
        CallComposerHolder.getInstance(slotId).addToList(
                contactId.toString().trim(), callComposerMtMmtelHandler);
        return callComposerMtMmtelHandler;
    }

    @Override
    public void setSubject(String subject) {
        SLogger.dbg(TAG, mSlotId,
                "setSubject: " + subject);
        mSubject = subject;
    }

    @Override
    public void setLocation(String data) {
        SLogger.dbg(TAG, mSlotId,
                "setLocation: " + data);
        // Null data or a decoding failure leaves any earlier location unchanged; failures are only
        // logged.
        if (data != null) {
            CallComposerPidfDecoder callComposerPidfDecoder =
                    new CallComposerPidfDecoder(data);
            try {
                mLocation = callComposerPidfDecoder.decodePidf();
            } catch (ParserConfigurationException | IOException | SAXException e) {
                SLogger.dbg(TAG, mSlotId,
                        "exception: " + e);
            }
        }
    }


    @Override
    public void setIsImportant(boolean isImportant) {
        SLogger.dbg(TAG, mSlotId,
                "setIsImportant: " + isImportant);
        mIsImportant = isImportant;
    }

    @Override
    public void setIsOrganization(boolean isOrganization) {
        SLogger.dbg(TAG, mSlotId,
                "setIsOrganization: " + isOrganization);
        mIsOrganization = isOrganization;
    }

    @Override
    public void setImageFqdn(String imageFqdn) {
        SLogger.dbg(TAG, mSlotId,
                "setImageFqdn: " + imageFqdn);
        // Without an FQDN nothing is downloaded.
        if (imageFqdn != null) {

            // The transfer objects are created once and reused, unless they were provided through
            // setFtHttp or setFtHttpFileInfo; each call overwrites the URL, MIME type and name.
            if (mFtHttp == null) {
                mFtHttp = IFtHttp.init(mContext, mSlotId);
            }
            if (mFtHttpFileInfo == null) {
                mFtHttpFileInfo = IFtHttpFileInfo.init(mSlotId);
            }

            mFtHttpFileInfo.setDataUrl(imageFqdn);
            // The MIME type is always set to image/png, whatever the URL serves.
            mFtHttpFileInfo.setMimeType("image/png");
            Random random = new Random();
            // The name is "icon" plus a number from 0 to 9999, for example "icon4821", so two
            // downloads can get the same name.
            mFtHttpFileInfo.setFileName(
                    "icon" + random.nextInt(10000));

            // The callback stores the URI and grants the dialer access before telling the
            // listener. With no listener yet, the URI is sent later by setListener.
            mFtHttp.downloadIntReq(mFtHttpFileInfo, (fqdn, fileUri) -> {
                SLogger.dbg(TAG, mSlotId, " Download completed fqdn: " + fqdn +
                        " uri: " + fileUri);
                mFileUri = fileUri;
                grantUriPermissionForDialer(mContext, fileUri);
                try {
                    if (mCallComposerListener != null) {
                        mCallComposerListener.onSetImage(mFileUri.toString());
                    }
                } catch (RemoteException | IllegalStateException e) {
                    SLogger.dbg(TAG, mSlotId, "Exception: " + e);
                }
            });
        }
    }

    void grantUriPermissionForDialer(Context context, Uri uri) {
        IFileManager.grantUriPermissionForDialer(context, uri);
    }

    @Override
    public void setListener(ICallComposerListener listener) {
        SLogger.dbg(TAG, mSlotId,
                "setListener");
        // The listener must not be null: the next call uses it directly, and a
        // NullPointerException is not caught here.
        mCallComposerListener = listener;
        try {
            mCallComposerListener.onSetSessionId(mSessionId);
            // Composer data is sent only if importance, a subject or a location is set. For
            // example, important=false, subject "Lunch" and no location sends (false, "Lunch",
            // null).
            if (mIsImportant || mLocation != null || mSubject != null) {
                mCallComposerListener.onSetCallComposerData(mIsImportant, mSubject, mLocation);
            }
            if (mFileUri != null) {
                mCallComposerListener.onSetImage(mFileUri.toString());
            }
        } catch (RemoteException | IllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "Exception: " + e);
        }
    }

    /**
     * Set the IFtHttp instance.
     *
     * @param mFtHttp IFtHttp instance.
     */
    public void setFtHttp(IFtHttp mFtHttp) {
        this.mFtHttp = mFtHttp;
    }

    /**
     * Set the IFtHttpFileInfo instance.
     *
     * @param mFtHttpFileInfo IFtHttpFileInfo instance.
     */
    public void setFtHttpFileInfo(IFtHttpFileInfo mFtHttpFileInfo) {
        this.mFtHttpFileInfo = mFtHttpFileInfo;
    }
}
