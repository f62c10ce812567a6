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
     * Entries are keyed by message id and participant. updateEntry takes no chat id, only the
     * message id and the participant who sent the report.
     */
    void createNewMessageEntries(String messageId, String chatId);

    void updateEntry(String messageId, DispositionStatus imdnStatus, DispositionType imdnType, String from);
}
