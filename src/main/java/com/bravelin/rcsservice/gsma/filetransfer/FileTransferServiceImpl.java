/*
 * Serves the file-transfer binder interface for one SIM slot. Outgoing one-to-one and group
 * transfers ask the operator's mode selector for an FtType from the participant list. They then
 * start the file over HTTP, through an MMS sender or through an FT session, wrap that transport in
 * a FileTransferImpl, and register it in the session manager's list under its transfer id.
 * getFileTransfer reads that list first and, on a miss, rebuilds a wrapper from the stored
 * transfer type and caches it. One-to-one and group listeners share the slot's
 * GsmaFtListenerHandler. The numbered overloads take an int disposition and a timeout; the plain
 * ones use ATTACH and -1.
 */
package com.bravelin.rcsservice.gsma.filetransfer;

import android.content.Context;
import android.net.Uri;

import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.filetransfer.IFileTransfer;
import com.garvivan.services.rcs.filetransfer.IFileTransferService;
import com.garvivan.services.rcs.filetransfer.IFileTransferServiceConfiguration;
import com.garvivan.services.rcs.filetransfer.IGroupFileTransferListener;
import com.garvivan.services.rcs.filetransfer.IOneToOneFileTransferListener;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtHttpClientStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.datamodels.types.gsma.history.ext.ExtProtocol;
import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantManager;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.filetransfer.IMmsSender;
import com.bravelin.rcsservice.interfaces.session.IFtSession;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;
import com.bravelin.rcsservice.interfaces.session.IOperatorManager;
import com.bravelin.rcsservice.interfaces.session.ISessionControlManager;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.util.List;

public class FileTransferServiceImpl extends IFileTransferService.Stub {
    private static final String TAG = "[GSMA][FT##]";
    private final Context mContext;
    private final int mSlotId;
    /**
     * Per-slot session control manager: source of one-to-one, group and group FT sessions, and
     * owner of the transfer-id-to-wrapper cache that every send method writes to.
     */
    private final ISessionControlManager mSessionManager;
    /**
     * Per-slot listener handler shared by the one-to-one and group listener methods.
     */
    private final GsmaFtListenerHandler mGsmaFtListener;

    public FileTransferServiceImpl(Context context, int phoneId) {
        SLogger.dbg(TAG, phoneId, "Constructor");
        mSessionManager = ISessionControlManager.getInstance(context, phoneId);
        mContext = context;
        mSlotId = phoneId;
        mGsmaFtListener = GsmaFtListenerHandler.getInstance(phoneId);
    }

    @Override
    public IFileTransfer getFileTransfer(String transferId) {
        SLogger.dbg(TAG, mSlotId, "getFileTransfer, transferId: "+transferId);

        // Firstly, Get FileTransferImpl object from mSessionManager.
        IFileTransfer fileTransferImpl = mSessionManager.getFileTransfer(transferId);
        if (fileTransferImpl != null) {
            return fileTransferImpl;
        }
        SLogger.dbg(TAG, mSlotId,"failed to get fileTransferImpl from mSessionManager");
        // If failed to get FileTransferImpl object from mSessionManager,
        // Check out transferId's type.
        ISessionHelper session = ISessionHelper.getInstance(mContext, mSlotId);
        // Reached only on a cache miss; the helper reports what kind of transfer the id belongs
        // to, and null means no transfer is known for it.
        ExtProtocol fileTransferType = session.getFileTransferType(transferId);
        if (fileTransferType == null) {
            SLogger.dbg(TAG, mSlotId, "No file transfer for the transferId : " + transferId);
            return null;
        }

        SLogger.dbg(TAG, mSlotId, "getFileTransfer, transferId : " + transferId
                    + ", fileTransferType : " + fileTransferType.toString());

        // Lastly, Get FileTransferImpl object based on fileTransferType
        // and add it to FileTransferList which is managed by mSessionManager.
        switch (fileTransferType) {
        // SESSION and LARGE_MODE both rebuild from the FT session, FT_HTTP from the HTTP session;
        // any other type returns null without caching anything.
        case SESSION:
        case LARGE_MODE:
            IFtSession ftSession = session.getRcsFtSession(transferId);
            fileTransferImpl = new FileTransferImpl(mSlotId, ftSession);
            break;
        case FT_HTTP:
            IFtHttp ftHttpSession = session.getRcsFtHttpSession(transferId);
            fileTransferImpl = new FileTransferImpl(mSlotId, ftHttpSession);
            break;
        default:
            return null;
        }

        // add fileTransferImpl to FileTransferList for caching.
        if (fileTransferImpl != null) {
            mSessionManager.addToFileTransferList(transferId, fileTransferImpl);
            return fileTransferImpl;
        }

        return null;
    }

    @Override
    public boolean isAllowedToTransferFile(ContactId contact) {
        // Always return true
        return true;
    }

    @Override
    public boolean isAllowedToTransferFileToGroupChat(String conversationId) {
        // Always return true
        SLogger.dbg(TAG, mSlotId, "isAllowedToTransferFileToGroupChat, chatId: " + conversationId + ", true");
        return true;
    }

    @Override
    public IFileTransfer transferFile(ContactId contact,
                                      Uri file,
                                      boolean fileIcon) {
        // Defaults to ATTACH disposition and a timeout of -1, passed through unchanged to
        // whichever transport is chosen.
        return transferFile(contact, file, FileTransfer.Disposition.ATTACH, fileIcon, -1);
    }

    private IFileTransfer transferFile(ContactId contact,
                                      Uri file,
                                      FileTransfer.Disposition disposition,
                                      boolean fileIcon,
                                      int timeout_ms) {
        // The GSMA contact is converted to the service's own contact id, which is then used to
        // find the one-to-one conversation.
        IShannonContactId contactId = IShannonContactId.fromGsma(mContext, mSlotId, contact);

        IParticipantManager participantManager = IParticipantManager.getInstance(mContext, mSlotId);
        String conversationId = participantManager.getConversationId(contactId);

        FtType type;
        // With neither a contact id nor a conversation id there is no participant list to ask
        // about, so the type is UNKNOWN and the transfer takes the session branch below.
        if (contactId == null && conversationId == null) {
            type = FtType.UNKNOWN;
        } else {
            IParticipantList participantList = participantManager.getParticipantList(contactId, conversationId);
            type = IOperatorManager.getInstance(mContext,mSlotId).getModeSelector().getFtType(participantList);
        }
        // FT_FALLBACK_SMS takes the same HTTP path as FT_HTTP; the two differ only in the
        // completion callback.
        if (type == FtType.FT_HTTP || type == FtType.FT_FALLBACK_SMS) {
            SLogger.dbg(TAG, mSlotId, "FtType: " + type.name());
            IFtHttp ftHttp = IFtHttp.newSingleFt(mContext, mSlotId, conversationId, contactId, null);
            ftHttp.setTimestampSent(new RcsDateTime());

            FileTransferImpl fileTransferImpl = new FileTransferImpl(mSlotId, ftHttp);
            ftHttp.transferFile(file, disposition, fileIcon, false, timeout_ms,
                    (status) -> {
                        SLogger.dbg(TAG, mSlotId, "File transfer completed. Status: " + status);
                        // For a plain FT_HTTP transfer, a RETRY_ON_SLM status resends the file
                        // through a large-mode FT session to the same contact, with the same
                        // disposition and timeout. A fallback-SMS transfer is not retried this
                        // way. The wrapper already returned stays tied to the HTTP transfer.
                        if (status == FtHttpClientStatus.RETRY_ON_SLM && type != FtType.FT_FALLBACK_SMS) {
                            SLogger.dbg(TAG, mSlotId, "Retry on SLM");
                            initFtSession(contactId, true, file, fileIcon, disposition, timeout_ms);
                        }
                    });

            // Registered under the id the HTTP object reports after transferFile has been called.
            mSessionManager.addToFileTransferList(ftHttp.getTransferId(), fileTransferImpl);
            return fileTransferImpl;
        } else if (type == FtType.FT_MMS) {
            SLogger.dbg(TAG, mSlotId, "FtType: FT_MMS");
            // Not support timeout_ms in MMS
            IMmsSender mmsSender = IMmsSender.createWithContact(mContext, mSlotId, contactId, conversationId);
            mmsSender.transferFile(file, fileIcon);
            mmsSender.setTimestampSent(new RcsDateTime());
            FileTransferImpl fileTransferImpl = new FileTransferImpl(mSlotId, mmsSender);
            mSessionManager.addToFileTransferList(mmsSender.getTransferId(), fileTransferImpl);
            return fileTransferImpl;
        } else {
            SLogger.dbg(TAG, mSlotId, "FtType : OTHER");
            // Covers every remaining type, UNKNOWN included: initFtSession with isLargeMode false
            // fetches the contact's session and starts the transfer before the sent time is set.
            IFtSession ftSession = initFtSession(contactId, false, file, fileIcon, disposition, timeout_ms);
            ftSession.setTimestampSent(new RcsDateTime());

            FileTransferImpl fileTransferImpl = new FileTransferImpl(mSlotId, ftSession);
            mSessionManager.addToFileTransferList(ftSession.getTransferId(), fileTransferImpl);
            return fileTransferImpl;
        }
    }

    @Override
    public IFileTransfer transferFile2(ContactId contact,
                                       Uri file,
                                       int disposition,
                                       boolean fileIcon) {
        // Converts the int disposition to the enum and keeps the -1 timeout; transferFile3 does
        // the same but forwards the caller's timeout.
        return transferFile(contact, file, FileTransfer.Disposition.getEnumByInt(disposition), fileIcon, -1);
    }

    @Override
    public IFileTransfer transferFile3(ContactId contact,
                                       Uri file,
                                       int disposition,
                                       boolean fileIcon,
                                       int timeout_ms) {
        return transferFile(contact, file, FileTransfer.Disposition.getEnumByInt(disposition), fileIcon, timeout_ms);
    }

    @Override
    public IFileTransfer transferFileToGroupChat(String conversationId,
                                                 Uri file,
                                                 boolean fileIcon) {
        return transferFileToGroupChat(conversationId, file, FileTransfer.Disposition.ATTACH, fileIcon, -1);
    }

    private IFileTransfer transferFileToGroupChat(String conversationId,
                                                 Uri file,
                                                 FileTransfer.Disposition disposition,
                                                 boolean fileIcon,
                                                 int timeout_ms) {
        // Calling file.toString() here throws NullPointerException on a null Uri before any
        // session is touched.
        SLogger.dbg(TAG, mSlotId, "transferFileToGroupChat, conversationId: " + conversationId
                + ", fileUri: " + file.toString()
                + ", attachFileIcon: " + fileIcon);
        // The group session is fetched and resumed before the transport is chosen, so every group
        // transfer resumes it first, whichever branch follows.
        IGroupSession gSessionImpl = mSessionManager.getGroupSession(conversationId);
        gSessionImpl.resumeGroupSession(gSessionImpl.getSessionId());

        FtType type;
        if (conversationId == null) {
            type = FtType.UNKNOWN;
        } else {
            IParticipantManager participantManager = IParticipantManager.getInstance(mContext, mSlotId);
            IParticipantList participantList = participantManager.getParticipantList(null, conversationId);
            type = IOperatorManager.getInstance(mContext, mSlotId).getModeSelector().getFtType(participantList);
        }
        // Only FT_HTTP uses HTTP for groups; FT_FALLBACK_SMS gets no special case and goes to the
        // session branch. The callback only logs, so group transfers have no SLM retry.
        if (type == FtType.FT_HTTP) {
            IFtHttp ftHttp = IFtHttp.newGroupFt(mContext, mSlotId, conversationId, null);
            ftHttp.transferFile(file, disposition, fileIcon, true, timeout_ms,
                    (status)-> {
                        SLogger.dbg(TAG, mSlotId, "FtType: FT_HTTP, File transfer completed. Status: " + status);
                    });
            FileTransferImpl fileTransferImpl = new FileTransferImpl(mSlotId, ftHttp);
            mSessionManager.addToFileTransferList(ftHttp.getTransferId(), fileTransferImpl);
            return fileTransferImpl;

        } else if (type == FtType.FT_MMS) {
            SLogger.dbg(TAG, mSlotId, "FtType: FT_MMS");
            // Not support timeout_ms in MMS
            IFtSession ftSession = mSessionManager.getFtGroupSession(conversationId);
            IParticipantList participantList = ftSession.getParticipantList();
            IMmsSender mmsSender = IMmsSender.createWithParticipantList(mContext, mSlotId, participantList, ftSession.getTransferId(), conversationId);
            mmsSender.transferFile(file, fileIcon);
            FileTransferImpl fileTransferImpl = new FileTransferImpl(mSlotId, mmsSender);
            mSessionManager.addToFileTransferList(mmsSender.getTransferId(), fileTransferImpl);
            return fileTransferImpl;

        } else {
            // Covers every other type, UNKNOWN included: the group FT session is flagged as group
            // before transferFile, so the transfer starts already marked as a group transfer.
            IFtSession ftSession = mSessionManager.getFtGroupSession(conversationId);
            SLogger.dbg(TAG, mSlotId, "FtType : OTHER");
            // Set the group ft flag true
            ftSession.setIsGroupFt(true);
            ftSession.transferFile(file, fileIcon, disposition, timeout_ms);

            FileTransferImpl fileTransferImpl = new FileTransferImpl(mSlotId, ftSession);
            mSessionManager.addToFileTransferList(ftSession.getTransferId(), fileTransferImpl);
            return fileTransferImpl;
        }
    }

    @Override
    public IFileTransfer transferFileToGroupChat2(String conversationId,
                                                  Uri file,
                                                  int disposition,
                                                  boolean fileIcon) {
        return transferFileToGroupChat(conversationId, file, FileTransfer.Disposition.getEnumByInt(disposition), fileIcon, -1);
    }

    @Override
    public IFileTransfer transferFileToGroupChat3(String conversationId,
                                                  Uri file,
                                                  int disposition,
                                                  boolean fileIcon,
                                                  int timeout_ms) {
        return transferFileToGroupChat(conversationId, file, FileTransfer.Disposition.getEnumByInt(disposition), fileIcon, timeout_ms);
    }

    @Override
    public void deleteFileTransfer(String transferId) {
    }

    @Override
    public void deleteOneToOneFileTransfers(ContactId contact) {
    }

    @Override
    public void deleteGroupFileTransfers(String conversationId) {
    }

    @Override
    public void deleteAllOneToOneFileTransfers() {
    }

    @Override
    public void deleteAllGroupFileTransfers() {
    }

    @Override
    public void clearFileTransferDeliveryExpiration(List<String> fileTransfers) {
    }

    @Override
    public void markFileTransferAsRead(String transferId) {
        SLogger.dbg(TAG, mSlotId, "markFileTransferAsRead: " + transferId);
        // Goes through getFileTransfer, so an id missing from the cache is rebuilt and cached
        // first; an unknown id does nothing, and a failing display report is logged, not rethrown.
        IFileTransfer imp = getFileTransfer(transferId);
        if (imp != null) {
            try {
                imp.sendDisplayReport();
            } catch (Exception e) {
                SLogger.err(TAG, mSlotId, "markFileTransferAsRead: ", e);
            }
        }
    }

    @Override
    public IFileTransferServiceConfiguration getConfiguration() {
        // Returns the slot's shared configuration instance rather than a new object per call.
        return FileTransferServiceConfigurationImpl.getInstance(mContext, mSlotId);
    }

    @Override
    public void addEventListener(IOneToOneFileTransferListener listener) {
        SLogger.dbg(TAG, mSlotId, "addEventListener");
        mGsmaFtListener.addEventListener(listener);
    }

    @Override
    public void removeEventListener(IOneToOneFileTransferListener listener) {
        SLogger.dbg(TAG, mSlotId, "removeEventListener");
        mGsmaFtListener.removeEventListener(listener);
    }

    @Override
    public void addEventListenerForGroup(IGroupFileTransferListener listener) {
        SLogger.dbg(TAG, mSlotId, "addEventListenerForGroup");
        // Group listeners are stored in the same handler as one-to-one listeners, through its
        // overload for the group listener type.
        mGsmaFtListener.addEventListener(listener);
    }

    @Override
    public void removeEventListenerForGroup(IGroupFileTransferListener listener) {
        SLogger.dbg(TAG, mSlotId, "removeEventListenerForGroup");
        mGsmaFtListener.removeEventListener(listener);
    }

    @Override
    public IFileTransfer transferFileInLargeMode(ContactId contact, Uri file, boolean fileIcon) {
        // contact.toString() in this log line throws on a null contact. Large mode bypasses the
        // mode selector: it always uses an FT session flagged large-mode-only, with ATTACH
        // disposition and a -1 timeout.
        SLogger.dbg(TAG, mSlotId, "transferFileInLargeMode, contact: " + contact.toString()
                + ", fileUri: " + file.toString()
                + ", attachFileIcon: " + fileIcon);

        IShannonContactId contactId = IShannonContactId.fromGsma(mContext, mSlotId, contact);
        IFtSession ftSession = initFtSession(contactId, true, file, fileIcon, FileTransfer.Disposition.ATTACH, -1);

        FileTransferImpl fileTransferImpl = new FileTransferImpl(mSlotId, ftSession);
        mSessionManager.addToFileTransferList(ftSession.getTransferId(), fileTransferImpl);
        return fileTransferImpl;
    }

    private IFtSession initFtSession(IShannonContactId contactId,
                                     boolean isLargeMode,
                                     Uri file,
                                     boolean fileIcon,
                                     FileTransfer.Disposition disposition,
                                     int timeout) {
        // Shared by the one-to-one session branch, the SLM retry callback and
        // transferFileInLargeMode. The large-mode flag is set before transferFile is called, and
        // the caller registers the returned session's wrapper.
        IFtSession ftSession = mSessionManager.getFtSession(contactId);
        if (isLargeMode) {
            ftSession.setLargeModeSessionOnly();
        }
        ftSession.transferFile(file, fileIcon, disposition, timeout);
        return ftSession;
    }

    @Override
    public IFileTransfer transferFileToGroupChatInLargeMode(String conversationId, Uri file, boolean fileIcon) {
        SLogger.dbg(TAG, mSlotId, "transferFileToGroupChatInLargeMode, chatId: " + conversationId
                + ", fileUri: " + file.toString()
                + ", attachFileIcon: " + fileIcon);
        // Like the session branch of transferFileToGroupChat, but with no mode selector: the group
        // session is resumed, then the group FT session is flagged as group and large-mode-only
        // and sends with ATTACH and a -1 timeout.
        IGroupSession gSessionImpl = mSessionManager.getGroupSession(conversationId);
        gSessionImpl.resumeGroupSession(gSessionImpl.getSessionId());
        IFtSession ftSession = mSessionManager.getFtGroupSession(conversationId);

        // Set the group ft flag true
        ftSession.setIsGroupFt(true);
        // Set large mode file transfer only
        ftSession.setLargeModeSessionOnly();
        ftSession.transferFile(file, fileIcon, FileTransfer.Disposition.ATTACH, -1);

        FileTransferImpl fileTransferImpl = new FileTransferImpl(mSlotId, ftSession);
        mSessionManager.addToFileTransferList(ftSession.getTransferId(), fileTransferImpl);
        return fileTransferImpl;
    }
}
