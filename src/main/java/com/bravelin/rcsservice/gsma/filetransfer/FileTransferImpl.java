/*
 * Exposes one file transfer on one SIM slot through the IFileTransfer binder interface by
 * forwarding every call to an IFileTransferInterface delegate fixed at construction. Each getter
 * reads the delegate's value and logs it with the slot id. Each action method logs its name and
 * then forwards. When the delegate is null, getters return a fixed default (false, null or 0),
 * actions do nothing beyond a log line, and the caller gets neither an exception nor an error
 * signal. No state is kept besides the slot id and the delegate, and no call order is enforced
 * here.
 */
package com.bravelin.rcsservice.gsma.filetransfer;

import android.net.Uri;

import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.filetransfer.IFileTransfer;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileTransferInterface;
import com.bravelin.rcsservice.log.SLogger;

public class FileTransferImpl extends IFileTransfer.Stub {

    /**
     * Same tag string as FileTransferIntent, so log lines from both classes group together.
     */
    private static final String TAG = "[GSMA][FT##]";
    /**
     * Used only to label log lines; it selects nothing in this class.
     */
    private final int mSlotId;

    /**
     * Final and assigned once, so a null passed to the constructor stays null for the whole life
     * of the object; every method below checks it again and falls back to a default.
     */
    private final IFileTransferInterface mFileTransferInt;

    /**
     * Accepts a null delegate without complaint; that case only shows later, as default results
     * and "is null" log lines.
     */
    public FileTransferImpl(int slotId, IFileTransferInterface fileTransfer) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
        mFileTransferInt = fileTransfer;
    }

    @Override
    public boolean isGroupTransfer() {
        // Without a delegate the transfer reports as one-to-one, because false is the fallback.
        boolean ret = false;

        if (mFileTransferInt != null) {
            ret = mFileTransferInt.isGroupTransfer();
            SLogger.dbg(TAG, mSlotId, "isGroupTransfer: " + ret);
        } else {
            SLogger.dbg(TAG, mSlotId, "isGroupTransfer, mFileTransferInt is null");
        }

        return ret;
    }

    @Override
    public String getChatId() {
        // A null result means either no delegate or a delegate that returned null; only the log
        // line tells which.
        String chatId = null;

        if (mFileTransferInt != null) {
            chatId = mFileTransferInt.getChatId();
            SLogger.dbg(TAG, mSlotId, "getChatId: " + chatId);
        } else {
            SLogger.dbg(TAG, mSlotId, "getChatId, mFileTransferInt is null");
        }

        return chatId;
    }

    @Override
    public String getTransferId() {
        String transferId = null;

        if (mFileTransferInt != null) {
            transferId = mFileTransferInt.getTransferId();
            SLogger.dbg(TAG, mSlotId, "getTransferId: " + transferId);
        } else {
            SLogger.dbg(TAG, mSlotId, "getTransferId, mFileTransferInt is null");
        }

        return transferId;
    }

    @Override
    public ContactId getRemoteContact() {
        ContactId contact = null;

        if (mFileTransferInt != null) {
            contact = mFileTransferInt.getRemoteContact();
            SLogger.dbg(TAG, mSlotId, "getRemoteContact: " + contact);
        } else {
            SLogger.dbg(TAG, mSlotId, "getRemoteContact, mFileTransferInt is null");
        }

        return contact;
    }

    @Override
    public Uri getFile() {
        // Unlike most getters, this one logs only on entry and not the returned Uri, so the file
        // location does not reach the log.
        SLogger.dbg(TAG, mSlotId, "getFile");
        Uri uri = null;

        if (mFileTransferInt != null) {
            uri = mFileTransferInt.getFile();
        } else {
            SLogger.dbg(TAG, mSlotId, "mFileTransferInt is null");
        }

        return uri;
    }

    @Override
    public long getFileExpiration() {
        // 0L is returned both when the delegate is missing and when it reports zero, and the
        // caller cannot tell the two apart.
        long fileExpiration = 0L;

        if (mFileTransferInt != null) {
            fileExpiration = mFileTransferInt.getFileExpiration();
            SLogger.dbg(TAG, mSlotId, "getFileExpiration: " + fileExpiration);
        } else {
            SLogger.dbg(TAG, mSlotId, "getFileExpiration, mFileTransferInt is null");
        }

        return fileExpiration;
    }

    @Override
    public long getFileIconExpiration() {
        long fileIconExpiration = 0L;

        if (mFileTransferInt != null) {
            fileIconExpiration = mFileTransferInt.getFileIconExpiration();
            SLogger.dbg(TAG, mSlotId, "getFileIconExpiration: " + fileIconExpiration);
        } else {
            SLogger.dbg(TAG, mSlotId, "getFileIconExpiration, mFileTransferInt is null");
        }

        return fileIconExpiration;
    }

    @Override
    public boolean isExpiredDelivery() {
        // Without a delegate the delivery never reads as expired.
        boolean isExpired = false;

        if (mFileTransferInt != null) {
            isExpired = mFileTransferInt.isExpiredDelivery();
            SLogger.dbg(TAG, mSlotId, "isExpiredDelivery: " + isExpired);
        } else {
            SLogger.dbg(TAG, mSlotId, "isExpiredDelivery, mFileTransferInt is null");
        }

        return isExpired;
    }

    @Override
    public String getMimeType() {
        String mimeType = null;

        if (mFileTransferInt != null) {
            mimeType = mFileTransferInt.getMimeType();
            SLogger.dbg(TAG, mSlotId, "getMimeType: " + mimeType);
        } else {
            SLogger.dbg(TAG, mSlotId, "getMimeType, mFileTransferInt is null");
        }

        return mimeType;
    }

    @Override
    public String getFileName() {
        String fileName = null;

        if (mFileTransferInt != null) {
            fileName = mFileTransferInt.getFileName();
            SLogger.dbg(TAG, mSlotId, "getFileName: " + fileName);
        } else {
            SLogger.dbg(TAG, mSlotId, "getFileName, mFileTransferInt is null");
        }

        return fileName;
    }

    @Override
    public long getFileSize() {
        // A missing delegate makes the file look empty, with size 0.
        long fileSize = 0L;

        if (mFileTransferInt != null) {
            fileSize = mFileTransferInt.getFileSize();
            SLogger.dbg(TAG, mSlotId, "getFileSize: " + fileSize);
        } else {
            SLogger.dbg(TAG, mSlotId, "getFileSize, mFileTransferInt is null");
        }

        return fileSize;
    }

    @Override
    public int getState() {
        // 0 comes back for a missing delegate; if 0 is also a valid state code of the interface,
        // callers cannot tell the two cases apart.
        int state = 0;

        if (mFileTransferInt != null) {
            state = mFileTransferInt.getState();
            SLogger.dbg(TAG, mSlotId, "getState: " + state);
        } else {
            SLogger.dbg(TAG, mSlotId, "getState, mFileTransferInt is null");
        }

        return state;
    }

    @Override
    public int getReasonCode() {
        // Shares the 0 fallback with getState and getReasonCodeExt.
        int reasonCode = 0;

        if (mFileTransferInt != null) {
            reasonCode = mFileTransferInt.getReasonCode();
            SLogger.dbg(TAG, mSlotId, "getReasonCode: " + reasonCode);
        } else {
            SLogger.dbg(TAG, mSlotId, "getReasonCode, mFileTransferInt is null");
        }

        return reasonCode;
    }

    @Override
    public void acceptInvitation() {
        // Logged before the null check, so the log shows the request even when nothing is
        // forwarded; the caller is not told that the invitation went unanswered.
        SLogger.dbg(TAG, mSlotId, "acceptInvitation");

        if (mFileTransferInt != null) {
            mFileTransferInt.acceptInvitation();
        } else {
            SLogger.dbg(TAG, mSlotId, "mFileTransferInt is null");
        }
    }

    @Override
    public void rejectInvitation() {
        SLogger.dbg(TAG, mSlotId, "rejectInvitation");

        if (mFileTransferInt != null) {
            mFileTransferInt.rejectInvitation();
        } else {
            SLogger.dbg(TAG, mSlotId, "mFileTransferInt is null");
        }
    }

    @Override
    public void abortTransfer() {
        // Same forwarding pattern as acceptInvitation: a null delegate turns the abort into a
        // no-op.
        SLogger.dbg(TAG, mSlotId, "abortTransfer");

        if (mFileTransferInt != null) {
            mFileTransferInt.abortTransfer();
        } else {
            SLogger.dbg(TAG, mSlotId, "mFileTransferInt is null");
        }
    }

    @Override
    public boolean isAllowedToPauseTransfer() {
        // Returns false without a delegate, so a caller that checks this before pauseTransfer will
        // not pause.
        boolean ret = false;

        if (mFileTransferInt != null) {
            ret = mFileTransferInt.isAllowedToPauseTransfer();
            SLogger.dbg(TAG, mSlotId, "isAllowedToPauseTransfer: " + ret);
        } else {
            SLogger.dbg(TAG, mSlotId, "isAllowedToPauseTransfer, mFileTransferInt is null");
        }

        return ret;
    }

    @Override
    public void pauseTransfer() {
        // Forwards without consulting isAllowedToPauseTransfer; any such check lies with the
        // caller or the delegate.
        SLogger.dbg(TAG, mSlotId, "pauseTransfer");

        if (mFileTransferInt != null) {
            mFileTransferInt.pauseTransfer();
        } else {
            SLogger.dbg(TAG, mSlotId, "mFileTransferInt is null");
        }
    }

    @Override
    public boolean canResumeTransfer() {
        // Returns false without a delegate, so a caller that gates resumeTransfer on this will not
        // resume.
        boolean ret = false;

        if (mFileTransferInt != null) {
            ret = mFileTransferInt.canResumeTransfer();
            SLogger.dbg(TAG, mSlotId, "canResumeTransfer: " + ret);
        } else {
            SLogger.dbg(TAG, mSlotId, "mFileTransferInt is null");
        }

        return ret;
    }

    @Override
    public void resumeTransfer() {
        // Forwards whether or not canResumeTransfer would allow it.
        SLogger.dbg(TAG, mSlotId, "resumeTransfer");

        if (mFileTransferInt != null) {
            mFileTransferInt.resumeTransfer();
        } else {
            SLogger.dbg(TAG, mSlotId, "mFileTransferInt is null");
        }
    }

    @Override
    public boolean isAllowedToResendTransfer() {
        boolean ret = false;

        if (mFileTransferInt != null) {
            ret = mFileTransferInt.isAllowedToResendTransfer();
            SLogger.dbg(TAG, mSlotId, "isAllowedToResendTransfer: " + ret);
        } else {
            SLogger.dbg(TAG, mSlotId, "mFileTransferInt is null");
        }

        return ret;
    }

    @Override
    public void resendTransfer() {
        // Forwards without consulting isAllowedToResendTransfer, as pauseTransfer does with its
        // own check.
        SLogger.dbg(TAG, mSlotId, "resendTransfer");

        if (mFileTransferInt != null) {
            mFileTransferInt.resendTransfer();
        } else {
            SLogger.dbg(TAG, mSlotId, "mFileTransferInt is null");
        }
    }

    @Override
    public void resendTransferBySMSFallback() {
        // Forwards unconditionally to the delegate's SMS fallback resend; the null case is only
        // logged.
        SLogger.dbg(TAG, mSlotId, "resendTransferBySMSFallback");

        if (mFileTransferInt != null) {
            mFileTransferInt.resendTransferBySMSFallback();
        } else {
            SLogger.dbg(TAG, mSlotId, "mFileTransferInt is null");
        }
    }

    @Override
    public long getTimestamp() {
        long timestamp = 0L;

        if (mFileTransferInt != null) {
            // The binder and delegate names differ here: getTimestamp maps to the delegate's
            // getFileTimestamp.
            timestamp = mFileTransferInt.getFileTimestamp();
            SLogger.dbg(TAG, mSlotId, "getTimestamp: " + timestamp);
        } else {
            SLogger.dbg(TAG, mSlotId, "getTimestamp, mFileTransferInt is null");
        }

        return timestamp;
    }

    @Override
    public long getTimestampSent() {
        // Returns 0L without a delegate, like the other timestamp getters.
        long timestampSent = 0L;

        if (mFileTransferInt != null) {
            timestampSent = mFileTransferInt.getTimestampSent();
            SLogger.dbg(TAG, mSlotId, "getTimestampSent: " + timestampSent);
        } else {
            SLogger.dbg(TAG, mSlotId, "getTimestampSent, mFileTransferInt is null");
        }

        return timestampSent;
    }

    @Override
    public long getTimestampDelivered() {
        long timestampDelivered = 0L;

        if (mFileTransferInt != null) {
            timestampDelivered = mFileTransferInt.getTimestampDelivered();
            SLogger.dbg(TAG, mSlotId, "getTimestampDelivered: " + timestampDelivered);
        } else {
            SLogger.dbg(TAG, mSlotId, "getTimestampDelivered, mFileTransferInt is null");
        }

        return timestampDelivered;
    }

    @Override
    public long getTimestampDisplayed() {
        long timestampDisplayed = 0L;

        if (mFileTransferInt != null) {
            timestampDisplayed = mFileTransferInt.getTimestampDisplayed();
            SLogger.dbg(TAG, mSlotId, "getTimestampDisplayed: " + timestampDisplayed);
        } else {
            SLogger.dbg(TAG, mSlotId, "getTimestampDisplayed, mFileTransferInt is null");
        }

        return timestampDisplayed;
    }

    @Override
    public boolean isRead() {
        // Without a delegate the transfer reads as unread.
        boolean ret = false;

        if (mFileTransferInt != null) {
            ret = mFileTransferInt.isRead();
            SLogger.dbg(TAG, mSlotId, "isRead: " + ret);
        } else {
            SLogger.dbg(TAG, mSlotId, "isRead, mFileTransferInt is null");
        }

        return ret;
    }

    @Override
    public int getDirection() {
        int fileDirection = 0;

        if (mFileTransferInt != null) {
            // Maps to the delegate's getFileDirection, with 0 as the fallback.
            fileDirection = mFileTransferInt.getFileDirection();
            SLogger.dbg(TAG, mSlotId, "getDirection: " + fileDirection);
        } else {
            SLogger.dbg(TAG, mSlotId, "getDirection, mFileTransferInt is null");
        }

        return fileDirection;
    }

    @Override
    public Uri getFileIcon() {
        // Like getFile, this logs only on entry and not the returned Uri.
        SLogger.dbg(TAG, mSlotId, "getFileIcon");
        Uri uri = null;

        if (mFileTransferInt != null) {
            uri = mFileTransferInt.getFileIcon();
        } else {
            SLogger.dbg(TAG, mSlotId, "getFileIcon, mFileTransferInt is null");
        }

        return uri;
    }

    @Override
    public String getFileIconMimeType() {
        String fileIconMimeType = null;

        if (mFileTransferInt != null) {
            fileIconMimeType = mFileTransferInt.getFileIconMimeType();
            SLogger.dbg(TAG, mSlotId, "getFileIconMimeType: " + fileIconMimeType);
        } else {
            SLogger.dbg(TAG, mSlotId, "getFileIconMimeType, mFileTransferInt is null");
        }

        return fileIconMimeType;
    }

    @Override
    public void sendDisplayReport() {
        // No result reaches the caller, whether or not a delegate exists.
        SLogger.dbg(TAG, mSlotId, "sendDisplayReport");

        if (mFileTransferInt != null) {
            mFileTransferInt.sendDisplayReport();
        } else {
            SLogger.dbg(TAG, mSlotId, "mFileTransferInt is null");
        }
    }

    @Override
    public int getReasonCodeExt() {
        // Read from its own delegate method, separate from getReasonCode; both fall back to 0.
        int reasonCode = 0;

        if (mFileTransferInt != null) {
            reasonCode = mFileTransferInt.getReasonCodeExt();
            SLogger.dbg(TAG, mSlotId, "getReasonCodeExt: " + reasonCode);
        } else {
            SLogger.dbg(TAG, mSlotId, "getReasonCodeExt, mFileTransferInt is null");
        }

        return reasonCode;
    }
}
