/*
 * Sends files and text as MMS and extends the common file-transfer interface, so it can be handled
 * like other transfers. Two factories pick between a single contact with a contribution id and a
 * group given by participants, account id and group id. Setters for contact, file info, group flag
 * and transfer id let a caller adjust the sender after it is created.
 */
package com.bravelin.rcsservice.interfaces.filetransfer;

import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.filetransfer.MmsSender;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;

public interface IMmsSender extends IFileTransferInterface {
    /**
     * Both factories return a new MmsSender; this one binds a single contact and a contribution
     * id.
     */
    static IMmsSender createWithContact(Context context, int simId, IShannonContactId contactId,
                                        String contributionId) {
        return new MmsSender(context, simId, contactId, contributionId);
    }

    /**
     * Group variant, which takes a participant list in place of a single contact.
     */
    static IMmsSender createWithParticipantList(Context context, int simId,
                                                IParticipantList participants, String accountId, String groupId) {
        return new MmsSender(context, simId, participants, accountId, groupId);
    }

    void transferFile(Uri fileUrl, boolean isMulti);

    void sendMessage(String destinations, String text, String subject);

    String getContributionId();

    IShannonContactId getContact();

    void setContact(IShannonContactId contact);

    String getConversationId();

    void setFileInfo(FileInfo fileInfo);

    void setIsGroupMMS(boolean isGroupMMS);

    void setTransferId(String filetransferId);
}
