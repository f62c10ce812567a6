package com.bravelin.rcsservice.interfaces.dbsync.groupdelivery;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.dbsync.groupdelivery.GsmaGroupDeliveryInfoWriter;

public interface IGsmaGroupDeliveryInfoWriter {

    static IGsmaGroupDeliveryInfoWriter create(Context context, int subid) {

        return new GsmaGroupDeliveryInfoWriter(context, subid);
    }

    /**
     * Entries are keyed by chat id and message id. updateEntry takes no message id, only the chat
     * id and the participant alias.
     */
    void createNewMessageEntries(String chatId, String msgId);

    void updateEntry(String chatId, DispositionStatus status, DispositionType type, String alias);
}
