/*
 * Maps the byte sequences that end an MSRP closing boundary line to chunk states, with UNDEFINED
 * as the fallback for null or unknown bytes.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.objects;

import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;

import java.nio.ByteBuffer;

/*  The 'chunk marker' in closing boundary lines precedes an end-of-line sequence. */

public enum ChunkMarker {
    UNDEFINED(null),
    LAST_CHUNK(MsrpConstants.DOLLAR),
    WAITING_FOR_NEXT_CHUNK(MsrpConstants.PLUS),
    INTERRUPTED_CHUNK(MsrpConstants.HASH),
    ;
    ByteBuffer value;

    ChunkMarker(ByteBuffer value) {
        this.value = value;
    }

    static ChunkMarker getByValue(ByteBuffer value) {
        if (value != null)
            for (ChunkMarker e : ChunkMarker.values()) {
                // ByteBuffer.equals compares only the remaining bytes, so the argument's position
                // and limit matter. UNDEFINED's null value can never match, because equals(null)
                // is false.
                if (value.equals(e.value))
                    return e;
            }
        return UNDEFINED;
    }
}
