/*
 * Handles the bytes returned by GET RESPONSE on the GBA bootstrap file. Unless
 * SimApplicationManager reports them as unassigned or cleared, run reads three length-prefixed
 * fields (RAND, B-TID, key lifetime) into the session's GbaBp. Afterwards, both run and
 * handleEmptyResponse issue another getResponse with the same app type, file id and listener.
 */
package com.bravelin.rcsservice.connection.sim;

import com.bravelin.rcsservice.datamodels.gba.GbaSessionData;
import com.bravelin.rcsservice.log.SLogger;

import java.nio.ByteBuffer;

public class OperationGetResponseForCheckGbaContext extends OperationGetResponse {
    private final GbaSessionData mGbaSessionData;
    private final int mPhoneId;

    public OperationGetResponseForCheckGbaContext(SimApplicationManager simApplicationManager,
        GbaSessionData gbaSessionData, int phoneId, int appType, int fileId) {
        super(simApplicationManager, appType, fileId);

        mGbaSessionData = gbaSessionData;
        mPhoneId = phoneId;
    }

    @Override
    public void run(byte[] response) {
        if (SimApplicationManager.checkUnassignedOrCleared(response)) {
            SLogger.dbg("[CONN][SIM#]", mPhoneId, "There is no data in gbabp. ignore.");
        } else {
            ByteBuffer buffer;
            // Parse RAND
            int randLength = response[0] & 0xFF;
            buffer = ByteBuffer.allocate(randLength);
            buffer.put(response, 1, randLength);
            mGbaSessionData.getGbaBp().setAkaRandom(buffer.array());

            // Parse B-TID
            int btidLength = response[1 + randLength] & 0xFF;
            buffer = ByteBuffer.allocate(btidLength);
            int srcPos = 1 + randLength + 1;
            buffer.put(response, srcPos, btidLength);
            srcPos = srcPos + btidLength;
            mGbaSessionData.getGbaBp().setBtid(new String(buffer.array()));

            // Parse Key Lifetime
            int keyLifetimeLength = response[srcPos] & 0xFF;
            buffer = ByteBuffer.allocate(keyLifetimeLength);
            srcPos += 1;
            buffer.put(response, srcPos, keyLifetimeLength);
            mGbaSessionData.getGbaBp().setKeyLifetime(new String(buffer.array()));
        }

        getSimApplicationManager().getResponse(getAppType(), getFileId(), getListener());
    }

    @Override
    public void handleEmptyResponse() {
        getSimApplicationManager().getResponse(getAppType(), getFileId(), getListener());
    }
}
