/*
 * Sends a picked file, or plain text when no file is set, as an MMS through the platform
 * SmsManager, to one contact or to a participant list. transferFile builds a FileInfo from the
 * content Uri and rejects it on a missing conversation id, a blacklisted type, a type not allowed
 * over MMS, or a non-image over the carrier size limit, shrinking oversized images instead. It
 * then marks the file TRANSFERRED and calls sendMessage. sendMessage builds a SendReq PDU on a new
 * single-thread executor, writes it to a cache file and passes that file's FileProvider Uri to
 * SmsManager. buildPdu reads mMmsSenderFileInfo, so the file part is included only when
 * transferFile or setFileInfo ran before sendMessage; otherwise the body is a text part plus a
 * SMIL part.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;
import android.net.Uri;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.google.android.mms.InvalidHeaderValueException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;
import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.Operators;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.gsma.MessagingMethod;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.datamodels.types.gsma.history.ext.ExtProtocol;
import com.bravelin.rcsservice.interfaces.ICommonConfiguration;
import com.bravelin.rcsservice.interfaces.chat.IChatConfiguration;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileTransferConfiguration;
import com.bravelin.rcsservice.interfaces.filetransfer.IMmsSender;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;
import com.bravelin.rcsservice.util.SimUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

public class MmsSender implements IMmsSender {

    private static final String TAG = "[FT##][MMS#]";

    // Constants used to create SMil prolog.
    private static final String TEXT_PART_FILENAME = "text_0.txt";
    /**
     * SMIL layout template filled by String.format, where each %% becomes a literal %, giving
     * height="100%", and %s becomes the text part name, giving src="text_0.txt".
     */
    private static final String sSmilText =
            "<smil><head><layout><root-layout/><region " + "height=\"100%%\" id=\"Text\" left=\"0"
                    + "%%\" top=\"0%%\" width=\"100%%\"/"
                    + "></layout></head><body><par dur=\"8000ms\"><text src=\"%s\" region=\"Text\"/></par></body" + "></smil>";
    /**
     * Expiry in seconds: 7 * 24 * 60 * 60 = 604800, which is seven days.
     */
    private static final long DEFAULT_EXPIRY_TIME = 7 * 24 * 60 * 60L;
    /**
     * The same value is passed to the priority, delivery-report and read-report setters in
     * buildPdu.
     */
    private static final int DEFAULT_PRIORITY = 0x81;
    private final int mSlotId;
    Context mContext;
    private final ICommonConfiguration mCommonConfiguration;

    /**
     * Set by the single-contact constructor or by setContact; it stays null when the
     * participant-list constructor is used.
     */
    private IShannonContactId mContact = null;
    IParticipantList mParticipantList = null;
    /**
     * Comes from FileTransferDataBuilder, from the caller, or from a random UUID. transferFile
     * copies it into the FileInfo, and setTransferId can replace it.
     */
    private String mMmsSenderTransferId;
    private RcsDateTime mMmsSenderTimestamp;
    public String mConversationId;
    /**
     * Null until transferFile or setFileInfo assigns it. setTimestampSent and getTimestampSent
     * dereference it, so they need one of those to have run first.
     */
    FileInfo mMmsSenderFileInfo;

    /**
     * Set to true by the list constructor when the list has more than one participant. It picks
     * the participant-list destination in transferFile.
     */
    public boolean mIsGroupMMS = false;

    /**
     * Shared by both public constructors; it stores the context, slot and conversation id and
     * loads the common configuration for this slot.
     */
    private MmsSender(Context context, int slotId, String conversationId) {
        mContext = context;
        mSlotId = slotId;
        mCommonConfiguration = ICommonConfiguration.getInstance(context, slotId);
        mConversationId = conversationId;
    }

    /**
     * The constructor for sending a fileTransfer data to one contact
     */
    public MmsSender(Context context, int slotId, IShannonContactId contact, String conversationId) {
        this(context, slotId, conversationId);
        mContact = contact;

        // The builder supplies both the transfer id and the timestamp, so each MMS sent to a
        // single contact gets its own id.
        FileTransferDataBuilder builder = new FileTransferDataBuilder(mSlotId);
        mMmsSenderTransferId = builder.mTransferId;
        mMmsSenderTimestamp = builder.mTimestamp;

        SLogger.dbg(TAG, mSlotId, "Constructor, contact: " + contact.toString() +
                ", transferId: " + mMmsSenderTransferId, LoggerTopic.MODULE);
    }

    /**
     * The constructor for sending a fileTransfer data to multiple contacts
     */
    public MmsSender(Context context, int slotId, IParticipantList participantList, String transferId, String conversationId) {
        this(context, slotId, conversationId);
        mParticipantList = participantList;
        mMmsSenderTransferId = transferId;
        // With no id given, the low 64 bits of a random UUID are used as hex with no leading
        // zeros; a negative value prints as its 16-digit two's-complement form.
        if(transferId == null) {
            mMmsSenderTransferId =  Long.toHexString(UUID.randomUUID().getLeastSignificantBits());
        }

        mMmsSenderTimestamp = new RcsDateTime();

        // A single participant leaves mIsGroupMMS false, but mContact is still null, so
        // transferFile sends to the participant list anyway.
        if(mParticipantList.getNumberOfParticipants() > 1) {
            setIsGroupMMS(true);
        }

        SLogger.dbg(TAG, mSlotId, "Constructor, transferId: " + mMmsSenderTransferId +
                ", participant: " + mParticipantList.toString(), LoggerTopic.MODULE);
    }


    @Override
    public void transferFile(Uri content, boolean isRequestThumbnail) {
        SLogger.dbg(TAG, mSlotId, "transferFile", LoggerTopic.MODULE);

        // A fresh FileInfo replaces any previous one, so each call reads the content Uri again.
        mMmsSenderFileInfo = newFileInfo(mContext, mSlotId, content, isRequestThumbnail);
        mMmsSenderFileInfo.setContact(mContact);
        mMmsSenderFileInfo.setExtProtocol(ExtProtocol.SMSMMS_MODE);

        // This early failure only sets the state on the in-memory object. Unlike the rejections
        // further down, no syncMmsData call follows it.
        if(mConversationId == null) {
            SLogger.dbg(TAG, mSlotId, "transferFile: conversationId is null.",
                    LoggerTopic.ABNORMAL_EVENT);
            mMmsSenderFileInfo.setFileState(FileState.FAILED);
            return;
        }

        mMmsSenderFileInfo.setConversationId(mConversationId);
        mMmsSenderFileInfo.setTimestamp(mMmsSenderTimestamp);
        mMmsSenderFileInfo.setTransferId(mMmsSenderTransferId);

        // The FileInfo is synced once before any checks, so the rejection paths below only need to
        // sync their updated state again.
        mMmsSenderFileInfo.syncMmsData(this);

        IFileTransferConfiguration fileTransferConfiguration = IFileTransferConfiguration.getInstance(mContext, mSlotId);
        IRcsSession rcsSession = ISessionHelper.getInstance(mContext,mSlotId).getRcsSession(getConversationId());

        // A blacklisted type shows a system message in the session when there is one, is marked
        // FAILED with REJECTED_MEDIA_FAILED, and nothing is sent.
        if(fileTransferConfiguration.isFileTypeBlackListed(mMmsSenderFileInfo)) {
            SLogger.dbg(TAG, mSlotId, "File is Blacklisted, FileName: " + mMmsSenderFileInfo.getFileName() +
                    ", FileType: " + mMmsSenderFileInfo.getMimeType(), LoggerTopic.MODULE);

            if(rcsSession != null && mContext != null) {
                rcsSession.displayMessage(mContext.getString(R.string.system_message,
                        mMmsSenderFileInfo.getFileName()));
            }

            mMmsSenderFileInfo.setFileState(FileState.FAILED);
            mMmsSenderFileInfo.setGsmaReasonCode(FileTransfer.ReasonCode.REJECTED_MEDIA_FAILED);
            mMmsSenderFileInfo.syncMmsData(this);
            return;
        }

        // A type that is not allowed over MMS gets the same FAILED state and reason code, but
        // shows the message that names the unsupported file type.
        if(!fileTransferConfiguration.isFileAllowedToSendOverMMS(mMmsSenderFileInfo)) {
            SLogger.dbg(TAG, mSlotId, "This file is not supported over MMS, FileName: " + mMmsSenderFileInfo.getFileName() +
                    ", FileType: " + mMmsSenderFileInfo.getMimeType(), LoggerTopic.MODULE);

            if(rcsSession != null && mContext != null) {
                rcsSession.displayMessage(String.format(
                        mContext.getString(R.string.system_message_send_fail_mms_unsupported_filetype),
                        mMmsSenderFileInfo.getFileName()));
            }

            mMmsSenderFileInfo.setFileState(FileState.FAILED);
            mMmsSenderFileInfo.setGsmaReasonCode(FileTransfer.ReasonCode.REJECTED_MEDIA_FAILED);
            mMmsSenderFileInfo.syncMmsData(this);
            return;
        }

        long fileSize = mMmsSenderFileInfo.getActualFileSize();
        // This is 0 when there is no context, no carrier config service or no valid subscription,
        // so any non-empty file then counts as over the limit.
        int maxMMSSize = getMaxMMSSize();
        SLogger.dbg(TAG, mSlotId, "transferFile, file size: " + fileSize
                + ", max mms size for carrier: " + maxMMSSize, LoggerTopic.MODULE);

        // For example, a 1,500,000-byte file against a 1,048,576-byte limit: a JPEG is
        // recompressed toward the limit, while a video ends as FAILED.
        if (fileSize > maxMMSSize) {
            // reduce an image down to a size that means the MMS can be sent
            if (!mMmsSenderFileInfo.isImageFile()) {
                SLogger.dbg(TAG, mSlotId, "transferFile: message not sent, max size limit",
                        LoggerTopic.MODULE);
                // A non-image over the limit ends here. It is marked FAILED and nothing is
                // sent.
                mMmsSenderFileInfo.setFileState(FileState.FAILED);
                mMmsSenderFileInfo.syncMmsData(this);
                return;
            }
            String fromPath = mMmsSenderFileInfo.getPath();
            String toPath = FileInfoPathHelper.generateImageFileResizePath(mSlotId, fromPath);

            SLogger.dbg(TAG, mSlotId, "toPath: " + toPath);

            // The compressed copy goes to a separate resize path, and the FileInfo is re-pointed
            // at whatever path the helper returns, so the size, path and data read later all come
            // from the smaller file.
            String newFilePath = FileInfoCompressionHelper
                    .imageResizeByCompression(mSlotId, mMmsSenderFileInfo.getPath(), toPath, (long) maxMMSSize);
            SLogger.dbg(TAG, mSlotId, "newFilePath: " + newFilePath);

            mMmsSenderFileInfo.updateFileInfoFromNewFilePath(newFilePath);
        }

        // The state is recorded as fully TRANSFERRED and written to the database before the PDU is
        // built. sendMessage works asynchronously and reports no send result back here.
        mMmsSenderFileInfo.setTransferred(mMmsSenderFileInfo.getActualFileSize());
        mMmsSenderFileInfo.setFileState(FileState.TRANSFERRED);
        mMmsSenderFileInfo.updateDb();

        // The destination is a single space-separated string. buildPdu splits it on " ", so the
        // participant list's toString form decides the recipients of a group MMS.
        if (!mIsGroupMMS && mContact != null) {
            sendMessage(mContact.toString(), null, null);
        } else {
            SLogger.dbg(TAG, mSlotId, "contactList: " + mParticipantList.toString());
            sendMessage(mParticipantList.toString(), null, null);
        }
    }

    /**
     * Package-private factories for the FileInfo and the input streams that transferFile and
     * getFileData use. A subclass in this package can override them.
     */
    FileInfo newFileInfo(Context context, int slotId, Uri content, boolean isRequestThumbnail) {
        return new FileInfo(context, slotId, content, isRequestThumbnail);
    }

    FileInputStream newFileInputStream(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    DataInputStream newDataInputStream(FileInputStream fileInputStream) throws FileNotFoundException {
        return new DataInputStream(fileInputStream);
    }

    /**
     * Reads the carrier's MMS size limit in bytes for this slot's subscription, falling back to 0
     * as described in transferFile.
     */
    public int getMaxMMSSize() {
        int maxMessageSize = 0;
        if(mContext == null) {
            SLogger.dbg(TAG, mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            return maxMessageSize;
        }
        CarrierConfigManager configManager = (CarrierConfigManager) mContext.getSystemService(Context.CARRIER_CONFIG_SERVICE);
        int subId = SimUtils.getSubId(mSlotId);
        if(configManager != null && subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            maxMessageSize = getMaxMMSSizeFromCarrierConfig(configManager, subId);
        }
        return maxMessageSize;
    }

    /**
     * When the carrier bundle for the subscription is null, the platform's default carrier config
     * value is used instead.
     */
    public int getMaxMMSSizeFromCarrierConfig(CarrierConfigManager carrierConfigManager, int subId) {
        PersistableBundle bundle = carrierConfigManager.getConfigForSubId(subId);
        if(bundle != null) {
            return bundle.getInt(CarrierConfigManager.KEY_MMS_MAX_MESSAGE_SIZE_INT);
        }
        return CarrierConfigManager.getDefaultConfig().getInt(CarrierConfigManager.KEY_MMS_MAX_MESSAGE_SIZE_INT);
    }

    /**
     * Most IMmsSender accessors below return fixed null, 0 or false values, and the control
     * methods have empty bodies. The ones that touch fields are the contact, transfer id,
     * timestamp-sent, group flag and file info members, plus sendMessage.
     */
    @Override
    public String getChatId() {
        return null;
    }

    @Override
    public String getContributionId() {
        return null;
    }

    @Override
    public String getConversationId() {
        return null;
    }

    @Override
    public ContactId getRemoteContact() {
        return null;
    }

    /**
     * Returns mContact when set and null otherwise, which is the field's own value in both cases.
     */
    @Override
    public IShannonContactId getContact() {
        if(mContact != null) {
            return mContact;
        }

        return null;
    }

    @Override
    public void setContact(IShannonContactId contact) {
        this.mContact = contact;
    }

    @Override
    public int getFileDirection() {
        return 0;
    }

    @Override
    public boolean isGroupTransfer() {
        return false;
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public long getFileSize() {
        return 0;
    }

    @Override
    public long getFileExpiration() {
        return 0;
    }

    @Override
    public String getMimeType() {
        return null;
    }

    @Override
    public Uri getFileIcon() {
        return null;
    }

    @Override
    public String getFileIconMimeType() {
        return null;
    }

    @Override
    public long getFileIconExpiration() {
        return 0;
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public int getReasonCode() {
        return 0;
    }

    @Override
    public Uri getFile() {
        return null;
    }

    @Override
    public boolean isExpiredDelivery() {
        return false;
    }

    @Override
    public boolean isAllowedToPauseTransfer() {
        return false;
    }

    @Override
    public boolean isAllowedToResendTransfer() {
        return false;
    }

    @Override
    public boolean canResumeTransfer() {
        return false;
    }

    @Override
    public String getTransferId() {
        return mMmsSenderTransferId;
    }

    /**
     * Forwards to the FileInfo, so the sent time is kept there and not in this class.
     */
    @Override
    public void setTimestampSent(RcsDateTime timestampSent) {
        mMmsSenderFileInfo.setTimestampSent(timestampSent);
    }

    @Override
    public void acceptInvitation() {

    }

    @Override
    public void rejectInvitation() {

    }

    @Override
    public void abortTransfer() {

    }

    @Override
    public void pauseTransfer() {

    }

    @Override
    public void resumeTransfer() {

    }

    @Override
    public void resendTransfer() {

    }

    @Override
    public void sendDisplayReport() {

    }

    /**
     * Reads the sent time back from the FileInfo as milliseconds. It needs a FileInfo whose sent
     * timestamp has been set.
     */
    @Override
    public long getTimestampSent() {
        SLogger.dbg(TAG, mSlotId, "getTimestampSent");
        return mMmsSenderFileInfo.getTimestampSent().getTimeInMilliSeconds();
    }

    @Override
    public long getTimestampDelivered() {
        SLogger.dbg(TAG, mSlotId, "getTimestampDelivered");
        return 0;
    }

    @Override
    public long getTimestampDisplayed() {
        SLogger.dbg(TAG, mSlotId, "getTimestampDisplayed");
        return 0;
    }

    @Override
    public boolean isRead() {
        SLogger.dbg(TAG, mSlotId, "isRead");
        return false;
    }

    @Override
    public long getFileTimestamp() {
        return 0;
    }

    @Override
    public void resendTransferBySMSFallback() {

    }

    @Override
    public int getReasonCodeExt() {
        SLogger.dbg(TAG, mSlotId, "getReasonCodeExt");
        return 0;
    }

    @Override
    public void setTransferId(String transferId) {
        mMmsSenderTransferId = transferId;
    }

    /**
     * Only the context and cache directory check runs on the caller's thread. Each call creates
     * its own single-thread executor and returns before the PDU is built or sent.
     */
    @Override
    public void sendMessage(final String destinations, final String text, final String subject) {
        SLogger.dbg(TAG, mSlotId, "sendMessage, recipients: " + destinations
                + ", text: " + text + ", subject: " + subject, LoggerTopic.MODULE);

        if(mContext == null || mContext.getCacheDir() == null) {
            SLogger.dbg(TAG, mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            return;
        }
        Executors.newSingleThreadExecutor().execute(() -> {
            // buildPdu runs on the executor thread and reads mMmsSenderFileInfo at that moment,
            // not at the moment sendMessage was called.
            final byte[] pdu = buildPdu(mContext, destinations, subject, text);
            SLogger.dbg(TAG, mSlotId, "pdu length: " + (pdu == null ? "pdu null" : pdu.length));
            if (pdu == null) {
                SLogger.err(TAG, mSlotId, "Error in sending Mms", LoggerTopic.ABNORMAL_EVENT);
                return;
            }
            // The file name comes from 5000 possible values, intermediate0.dat to
            // intermediate4999.dat, in the app cache directory.
            final String LOCAL_FILE = "intermediate" + (new Random().nextInt(5000)) + ".dat";
            final File fileToSend = new File(mContext.getCacheDir(), LOCAL_FILE);
            // The authority must match a FileProvider declared for this app, and the cache file
            // must be inside one of its configured paths. SmsManager reads the PDU through this
            // content Uri.
            final Uri fileUri = FileProvider
                    .getUriForFile(mContext, "com.bravelin.rcsservice.fileprovider", fileToSend);
            FileOutputStream writer = null;
            // A write failure is only logged, and the code still goes on to the send step below.
            try {
                writer = new FileOutputStream(fileToSend);
                writer.write(pdu);
            } catch (final IOException e) {
                SLogger.err(TAG, mSlotId, "Error writing send file", LoggerTopic.MODULE);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        SLogger.err(TAG, mSlotId, "Error writing send file",
                                LoggerTopic.ABNORMAL_EVENT);
                    }
                }
            }

            if(fileUri != null) {
                // The slot's subscription selects the SmsManager; with an invalid subscription id
                // the default SmsManager is used.
                int subId = SimUtils.getSubId(mSlotId);
                SmsManager smsManager = subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID
                        ? SmsManager.getSmsManagerForSubscriptionId(subId) : SmsManager.getDefault();
                // The sent intent and the other optional arguments are null, so no send result
                // comes back to this class.
                smsManager.sendMultimediaMessage(mContext, fileUri, null, null, null);
            } else {
                SLogger.err(TAG, mSlotId, "Error in sending Mms", LoggerTopic.ABNORMAL_EVENT);
            }
        });
    }

    /**
     * Composes an M-Send-Req: sender, recipients, subject, date, a body with one file part or one
     * text part plus SMIL, size, class, expiry and report flags. It returns the encoded bytes from
     * PduComposer, which sendMessage checks for null.
     */
    byte[] buildPdu(Context context, String recipients, String subject, String message) {
        SLogger.dbg(TAG, mSlotId, "buildPdu, recipients: " + recipients + ", text: " + message, LoggerTopic.MODULE);
        final SendReq pdu = new SendReq();
        // Set the sender. Trying to get the simNumber for adding From address to message.
        final String simNumber = getSimNumber(context, mSlotId);
        // From is set only for a non-empty SIM number; getSimNumber returns "" when there is no
        // context.
        if (!TextUtils.isEmpty(simNumber)) {
            pdu.setFrom(new EncodedStringValue(simNumber));
        }
        message = message==null? "" : message;

        // Set recipients
        final String[] numbers = recipients.split(" ");
        EncodedStringValue[] encodedNumbers = EncodedStringValue.encodeStrings(numbers);
        handleEncodedNumbers(pdu, encodedNumbers);

        // Set subject
        if (subject != null) {
            pdu.setSubject(new EncodedStringValue(subject));
        }

        // The date is the current time as RcsDateTime reports it in milliseconds.
        pdu.setDate(new RcsDateTime().getTimeInMilliSeconds());

        PduBody body = new PduBody();
        int messageSize = 0;

        // A file and text are never combined. The text and SMIL parts are used only when no
        // FileInfo has been set.
        if(mMmsSenderFileInfo != null) {
            messageSize = addFilePart(body, mMmsSenderFileInfo);
        } else {
            SLogger.dbg(TAG, mSlotId, "File info is empty", LoggerTopic.MODULE);
            messageSize = addTextPart(mSlotId, body, message, true);
        }

        // Set body to sending message
        pdu.setBody(body);
        SLogger.dbg(TAG, mSlotId, "Body: " + body);

        pdu.setMessageSize(messageSize);

        // Set message class
        pdu.setMessageClass("personal".getBytes());

        // Set expiry to default value
        pdu.setExpiry(DEFAULT_EXPIRY_TIME);

        // All three flags share one try block, so if one setter throws, the setters after it are
        // skipped and the exception is only logged.
        try {
            pdu.setPriority(DEFAULT_PRIORITY);
            pdu.setDeliveryReport(DEFAULT_PRIORITY);
            pdu.setReadReport(DEFAULT_PRIORITY);
        } catch (InvalidHeaderValueException e) {
            SLogger.err(TAG, mSlotId, "Exception occurred", LoggerTopic.ABNORMAL_EVENT);
        }

        final PduComposer composer = new PduComposer(context, pdu);
        return composer.make();
    }

    /**
     * Puts the recipients in Bcc or To. A null array returns early and leaves the PDU without
     * recipients.
     */
    public void handleEncodedNumbers(SendReq pdu, EncodedStringValue[] encodedNumbers) {
        if(encodedNumbers == null) {
            SLogger.dbg(TAG, mSlotId, "encodedNumbers is null " );
            return;
        }

        boolean isattSim = Operators.isMatched(mContext, mSlotId, Operators.ATT);
        final boolean attDefaultMethodIs3P =
                mCommonConfiguration.getDefaultMessagingMethod() == MessagingMethod.THIRD_PARTY;
        final IChatConfiguration chatConfiguration = IChatConfiguration.getInstance(mContext, mSlotId);
        final boolean groupchatToggleActive = chatConfiguration.isGroupchatToggleActive();

        SLogger.dbg(TAG, mSlotId, "is ATT Sim Card: " + isattSim + ", Number of participants: "
                + encodedNumbers.length + ", Default Message method: "
                + mCommonConfiguration.getDefaultMessagingMethod()
                + ", GroupChat toggle button: " + chatConfiguration.isGroupchatToggleActive(), LoggerTopic.MODULE);

        // For example, an AT&T SIM with a third-party default method, or with the group chat
        // toggle off, puts everyone in Bcc. An AT&T SIM with the toggle on and another default
        // method uses To, as any other SIM always does.
        if(isattSim && (attDefaultMethodIs3P || !groupchatToggleActive)) {
            pdu.setBcc(encodedNumbers);
        } else {
            pdu.setTo(encodedNumbers);
        }
    }

    /**
     * Returns the byte length of the message in the platform default charset, for example 2 for
     * "hi". The caller uses that value as the PDU message size.
     */
    public static int addTextPart(int slotId, PduBody pb, String message, boolean addTextSmil) {
        SLogger.dbg(TAG, slotId, "addTextPart, message: " + message + ", addTextSmil: " + addTextSmil, LoggerTopic.MODULE);
        PduPart part = new PduPart();
        // 106 is the MIBenum of UTF-8
        part.setCharset(106);
        part.setContentType("text/plain".getBytes());
        part.setContentLocation(TEXT_PART_FILENAME.getBytes());
        part.setContentId("text_0".getBytes());
        part.setData(message.getBytes());
        pb.addPart(part);

        if (addTextSmil) {
            // The SMIL references the text part by its content location text_0.txt, so both names
            // must stay the same.
            addSmilPart(slotId, pb, String.format(sSmilText, TEXT_PART_FILENAME));
        }

        return part.getData().length;
    }

    /**
     * The SMIL part is inserted at index 0, so it comes before the text part already in the body.
     */
    private static void addSmilPart(int slotId, PduBody pb, String smil) {
        SLogger.dbg(TAG, slotId, "addSmilPart, smil: " + smil, LoggerTopic.MODULE);
        PduPart smilPart = new PduPart();
        smilPart.setContentId("smil".getBytes());
        smilPart.setContentLocation("smil.xml".getBytes());
        smilPart.setContentType("application/smil".getBytes());
        smilPart.setData(smil.getBytes());
        pb.addPart(0, smilPart);
    }

    /**
     * Adds the file as the first body part and returns the size recorded in the FileInfo, not the
     * number of bytes actually read.
     */
    public int addFilePart(PduBody pb, FileInfo fileInfo) {

        SLogger.dbg(TAG, mSlotId, "addFilePart, contentType: " + fileInfo.getMimeType() +
                ", srcName: " + fileInfo.getFileName(), LoggerTopic.MODULE);

        PduPart part = new PduPart();
        int extPosition = fileInfo.getFileName().lastIndexOf(".");

        // The content id is the file name without its last extension, for example "photo.v1.jpg"
        // gives "photo.v1", and "README" stays "README".
        String cid = (extPosition == -1 ? fileInfo.getFileName() : fileInfo.getFileName().substring(0, extPosition));
        byte[] fileData = getFileData(fileInfo);

        part.setContentId(cid.getBytes());
        // The part carries both the file Uri and the in-memory bytes read through getFileData.
        part.setDataUri(fileInfo.getFileUri());
        part.setData(fileData);
        part.setContentType(fileInfo.getMimeType().getBytes());
        part.setContentLocation(fileInfo.getFileName().getBytes());

        pb.addPart(0, part);

        return fileInfo.getFileSize();
    }

    public byte[] getFileData(FileInfo fileInfo) {
        // The buffer is sized from the FileInfo's recorded size, and a single read call fills it.
        byte[] fileByteData = new byte[fileInfo.getFileSize()];

        try (DataInputStream dataInputStream = newDataInputStream(newFileInputStream(fileInfo.getFile()))) {
            dataInputStream.read(fileByteData, 0, fileByteData.length);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileByteData;
    }

    @Override
    public void setIsGroupMMS(boolean isGroupMMS) {
        mIsGroupMMS = isGroupMMS;
    }

    /**
     * Returns "" without a context. Otherwise it returns the line-1 number when it is non-null,
     * including an empty one, and finally falls back to this slot's own contact id from the common
     * configuration.
     */
    public static String getSimNumber(Context context, int slotId) {
        String number = null;

        if(context == null) {
            SLogger.dbg(TAG, -1, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            return "";
        }

        final TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (phone != null) {
            try {
                number = phone.getLine1Number();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        if (number != null) {
            return number;
        }
        return ICommonConfiguration.getInstance(context, slotId).getMyContactId().toString();
    }

    @Override
    public FileInfo getFileInfo() {
        return mMmsSenderFileInfo;
    }

    @Override
    public void setFileInfo(FileInfo fileInfo) {
        mMmsSenderFileInfo = fileInfo;
    }
}
