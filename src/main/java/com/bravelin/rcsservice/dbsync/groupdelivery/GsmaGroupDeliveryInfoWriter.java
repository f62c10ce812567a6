/*
 * Tracks, for one SIM slot, the per-recipient delivery state of outgoing group chat messages in a
 * group delivery table. When a message is sent, createNewMessageEntries inserts one row for each
 * connected participant except the local user. Each new row starts as not delivered, with zero
 * timestamps and an unspecified reason. Incoming disposition notifications then go through
 * updateEntry, which maps the notification status and type to a target state. It writes that state
 * as partial row updates keyed by message id and contact. A failure takes two separate updates:
 * one that sets the status and one that sets the reason code.
 */
package com.bravelin.rcsservice.dbsync.groupdelivery;

import android.content.ContentValues;
import android.content.Context;

import com.bravelin.rcsservice.database.GroupDeliveryInfoTable;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.groupdelivery.GroupDeliveryInfo;
import com.bravelin.rcsservice.interfaces.ICommonConfiguration;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.dbsync.groupdelivery.IGsmaGroupDeliveryInfoWriter;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

import java.util.List;

public class GsmaGroupDeliveryInfoWriter implements IGsmaGroupDeliveryInfoWriter {

    private static final String TAG = "[GSMA][GRP#]";
    /**
     * Zero is stored in both timestamp columns of a new row to mean the event has not happened
     * yet. Later updates overwrite it with the current time in milliseconds.
     */
    private static final int TIME_NOT_DELIVERED_DISPLAYED = 0;

    private final GroupDeliveryInfoTable groupDeliveryInfoTable;
    /**
     * Selects the slot used for logging, the session helper, configuration lookups and the table
     * instance.
     */
    protected int mSlotId = 0;
    private final Context mContext;

    public GsmaGroupDeliveryInfoWriter(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mContext = context;
        mSlotId = slotId;
        // The table instance is fetched per context and slot, and every insert and update in this
        // class goes through it.
        groupDeliveryInfoTable = GroupDeliveryInfoTable.getInstance(context, slotId);
    }

    @Override
    public void createNewMessageEntries(String messageId, String chatId) {
        SLogger.dbg(TAG, mSlotId, "createNewMessageEntries");
        ISessionHelper sessionHelper = ISessionHelper.getInstance(mContext, mSlotId);
        // The group session is looked up by chat id. If none exists, the method returns before any
        // row is written for the message.
        IRcsSession group = sessionHelper.getRcsGroupSession(chatId);
        if (group == null) {
            SLogger.err(TAG, mSlotId, "createNewMessageEntries stop because session is null");
            return;
        }
        // Only participants currently reported as connected get a row. Anyone not in that list at
        // send time is not tracked for this message.
        List<IShannonContactId> contactsOfGroupChat = group.getParticipantList()
                .getConnectedParticipants(mContext).getContacts();
        // The local contact id is rebuilt as an IShannonContactId from the configured id string,
        // so that the equals check below compares values of the same type.
        IShannonContactId ownContactId = IShannonContactId.fromString(mContext, mSlotId,
                ICommonConfiguration.getInstance(mContext, mSlotId).getMyContactId().toString());
        for (IShannonContactId contactId : contactsOfGroupChat) {
            // The local user is skipped so that the sender never gets a delivery row for its own
            // message.
            if (!contactId.equals(ownContactId)) {
                ContentValues cv = prepareGSMANewGroupDeliveryInfoDataContentValue(
                        messageId,
                        chatId,
                        contactId);
                groupDeliveryInfoTable.insertGroupDeliveryInfo(messageId, cv);
            }
        }
    }

    /**
     * Builds the full initial row: message id, contact string, chat id, both timestamps at zero,
     * status NOT_DELIVERED and reason UNSPECIFIED.
     */
    private ContentValues prepareGSMANewGroupDeliveryInfoDataContentValue(String messageId,
            String chatId, IShannonContactId contactId) {
        SLogger.dbg(TAG, mSlotId, "prepareGSMANewGroupDeliveryInfoDataContentValue, messageId: "
                + messageId + ", conversationId: " + chatId + ", contactId: "
                + contactId.toString());
        ContentValues cv = new ContentValues();
        cv.put("id", messageId);
        cv.put("contact", contactId.toString());
        cv.put("chat_id", chatId);
        cv.put("timestamp_displayed", TIME_NOT_DELIVERED_DISPLAYED);
        cv.put("timestamp_delivered", TIME_NOT_DELIVERED_DISPLAYED);
        cv.put("status", GroupDeliveryInfo.Status.NOT_DELIVERED.getInt());
        cv.put("reason_code",
                GroupDeliveryInfo.ReasonCode.UNSPECIFIED.getInt());
        return cv;
    }

    @Override
    public void updateEntry(
            String messageId,
            DispositionStatus imdnStatus,
            DispositionType imdnType,
            String from) {
        // The sender URI is converted to a number, and that number is the contact key passed to
        // every row update below.
        String contactId = new PhoneNumberUtil(mContext, mSlotId, from).convertUriToNumber();
        SLogger.dbg(TAG, mSlotId,
                "updateEntry for MessageId: " + messageId + ", ContactId: " + contactId
                        + ", imdnType: " + imdnType + ", imdnStatus: " + imdnStatus);
        // Example: SUCCESS with DELIVERY_NOTIFICATION sets status DELIVERED and the delivered
        // timestamp. SUCCESS with DELIVERY_DISPLAY_NOTIFICATION writes both states in turn.
        if (imdnStatus == DispositionStatus.SUCCESS) {
            switch (imdnType) {
                case DELIVERY_NOTIFICATION:
                    updateStatus(GroupDeliveryInfo.Status.DELIVERED, messageId, contactId);
                    break;

                case DISPLAY_NOTIFICATION:
                    updateStatus(GroupDeliveryInfo.Status.DISPLAYED, messageId, contactId);
                    break;

                case DELIVERY_DISPLAY_NOTIFICATION:
                    // store delivery and display
                    updateStatus(GroupDeliveryInfo.Status.DELIVERED, messageId, contactId);
                    // Display is written after delivery, so the row ends with status DISPLAYED and
                    // both timestamps set. Reversing the two calls would leave the status at
                    // DELIVERED.
                    updateStatus(GroupDeliveryInfo.Status.DISPLAYED, messageId, contactId);
                    break;

                default:
                    SLogger.err(TAG, mSlotId, "Invalid DispositionType: " + imdnType);
                    break;
            }
        } else if ((imdnStatus == DispositionStatus.FAILED)
                || (imdnStatus == DispositionStatus.ERROR)) {
            switch (imdnType) {
                case DELIVERY_NOTIFICATION:
                    // The status and reason code go out as two separate updates, so a failed row
                    // gets status FAILED together with a reason telling delivery failure apart
                    // from display failure.
                    updateStatus(GroupDeliveryInfo.Status.FAILED, messageId, contactId);
                    updateReasonCode(GroupDeliveryInfo.ReasonCode.FAILED_DELIVERY, messageId,
                            contactId);
                    break;

                case DISPLAY_NOTIFICATION:
                    updateStatus(GroupDeliveryInfo.Status.FAILED, messageId, contactId);
                    updateReasonCode(GroupDeliveryInfo.ReasonCode.FAILED_DISPLAY, messageId,
                            contactId);
                    break;

                default:
                    SLogger.err(TAG, mSlotId, "Invalid DispositionType: " + imdnType);
                    break;
            }
        } else if (imdnStatus == DispositionStatus.FORBIDDEN) {
            switch (imdnType) {
                case DELIVERY_NOTIFICATION:
                    // fall through is intended
                case DISPLAY_NOTIFICATION:
                    updateStatus(GroupDeliveryInfo.Status.UNSUPPORTED, messageId, contactId);
                    break;

                default: {
                    SLogger.err(TAG, mSlotId, "Invalid DispositionType: " + imdnType);
                    break;
                }
            }
        } else {
            // Any other status is only logged at debug level, and the row is not changed.
            SLogger.dbg(TAG, mSlotId, "Invalid DispositionStatus: " + imdnStatus);
        }
    }

    /**
     * Each case puts only the columns for that state into the values, so the update leaves every
     * other column of the row as it was.
     */
    private void updateStatus(GroupDeliveryInfo.Status status, String messageId, String contactId) {
        SLogger.dbg(TAG, mSlotId,
                "updateStatus, messageId: " + messageId + ", contactId: " + contactId);
        ContentValues cv = new ContentValues();
        switch (status) {
            case UNSUPPORTED:
                cv = prepareContentValuesUnsupported();
                break;
            case DELIVERED:
                cv = prepareContentValuesDelivered();
                break;
            case DISPLAYED:
                cv = prepareContentValuesDisplayed();
                break;
            case FAILED:
                // Only the status column is set here. The reason code comes from the separate
                // updateReasonCode call made in updateEntry.
                cv.put("status", GroupDeliveryInfo.Status.FAILED.getInt());
                break;
            default:
                break;
        }
        // The row is addressed by the pair of message id and contact, which identifies one
        // recipient of one message.
        groupDeliveryInfoTable.updateMultiFieldsWithPKs(messageId, contactId, cv);
    }

    private ContentValues prepareContentValuesUnsupported() {
        SLogger.dbg(TAG, mSlotId, "prepareContentValuesUnsupported");
        ContentValues cv = new ContentValues();
        cv.put("status",
                GroupDeliveryInfo.Status.UNSUPPORTED.getInt());
        return cv;
    }

    /**
     * The delivered time is taken when this method runs, that is, when the notification is
     * processed. No time carried in the notification is used.
     */
    private ContentValues prepareContentValuesDelivered() {
        SLogger.dbg(TAG, mSlotId, "prepareContentValuesDelivered");
        ContentValues cv = new ContentValues();
        cv.put("timestamp_delivered",
                new RcsDateTime().getTimeInMilliSeconds());
        cv.put("status", GroupDeliveryInfo.Status.DELIVERED.getInt());
        return cv;
    }

    /**
     * Like the delivered case, this writes the current processing time into the displayed
     * timestamp along with status DISPLAYED.
     */
    private ContentValues prepareContentValuesDisplayed() {
        SLogger.dbg(TAG, mSlotId, "prepareContentValuesDisplayed");
        ContentValues cv = new ContentValues();
        cv.put("timestamp_displayed",
                new RcsDateTime().getTimeInMilliSeconds());
        cv.put("status", GroupDeliveryInfo.Status.DISPLAYED.getInt());
        return cv;
    }

    /**
     * Writes only the reason_code column and leaves the status as set by the preceding
     * updateStatus call.
     */
    private void updateReasonCode(GroupDeliveryInfo.ReasonCode reasonCode, String messageId,
            String contactId) {
        SLogger.dbg(TAG, mSlotId, "updateReasonCode, reasonCode: " + reasonCode.getInt());
        ContentValues cv = new ContentValues();
        switch (reasonCode) {
            case FAILED_DELIVERY:
                cv = prepareContentValuesFailedDelivery();
                break;

            case FAILED_DISPLAY:
                cv = prepareContentValuesFailedDisplay();
                break;

            default:
                break;
        }
        groupDeliveryInfoTable.updateMultiFieldsWithPKs(messageId, contactId, cv);
    }

    /**
     * Returns values holding only the FAILED_DELIVERY reason code.
     */
    private ContentValues prepareContentValuesFailedDelivery() {
        SLogger.dbg(TAG, mSlotId, "prepareContentValuesFailedDelivery");
        ContentValues cv = new ContentValues();
        cv.put("reason_code",
                GroupDeliveryInfo.ReasonCode.FAILED_DELIVERY.getInt());
        return cv;
    }

    /**
     * Returns values holding only the FAILED_DISPLAY reason code.
     */
    private ContentValues prepareContentValuesFailedDisplay() {
        SLogger.dbg(TAG, mSlotId, "prepareContentValuesFailedDisplay");
        ContentValues cv = new ContentValues();
        cv.put("reason_code",
                GroupDeliveryInfo.ReasonCode.FAILED_DISPLAY.getInt());
        return cv;
    }
}
