package com.bravelin.rcsservice.filetransfer;

import com.bravelin.rcsservice.datamodels.types.filetransfer.ImdnInfoBitMask;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.util.UUID;

/**
 * Creates the default parameters needed for file transfer
 */
public class FileTransferDataBuilder {
    private static final String TAG = "[FT##]";
    private final int mSlotId;
    public String mTransferId;
    public RcsDateTime mTimestamp;
    private ImdnInfoBitMask mImdnInfoBitMask;

    /**
     * Defaults are built in the constructor, so the transfer id and timestamp are ready as soon as
     * the object exists.
     */
    public FileTransferDataBuilder(int slotId) {
        mSlotId = slotId;
        SLogger.dbg(TAG, mSlotId, "Constructor");
        prepareDefaultData();
    }

    /**
     * Creates default transfer id, timestamp and IMDN bit mask
     */
    private void prepareDefaultData() {
        mTransferId = generateId(mSlotId);
        mTimestamp = new RcsDateTime();
        mImdnInfoBitMask = new ImdnInfoBitMask(mSlotId);
    }

    /**
     * generates a random transfer ID
     *
     * @param slotId slotId
     * @return transfer ID
     */
    String generateId(int slotId) {
        // Hex of the low 64 bits of a random UUID, read as unsigned with no leading zeros. The
        // result is 1 to 16 characters, for example -1 gives "ffffffffffffffff".
        String id = Long.toHexString(
                UUID.randomUUID().getLeastSignificantBits());
        SLogger.dbg(TAG, slotId, "Generated ID: " + id, LoggerTopic.MODULE);
        return id;
    }
}
