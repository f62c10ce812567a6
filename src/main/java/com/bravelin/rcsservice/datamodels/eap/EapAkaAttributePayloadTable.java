/*
 * Maps integer keys to one of three layout arrays, each starting with a header length and then
 * listing, in order, the field codes that layout contains. The map is filled once by the static
 * block and read through PAYLOAD_TABLES.
 */
package com.bravelin.rcsservice.datamodels.eap;

import java.util.HashMap;
import java.util.Map;

class EapAkaAttributePayloadTable {
    /**
     * Position 0 of every layout array holds the header length, which is why this index is 0.
     */
    public static final int INDEX_INFO_HEADER_LENGTH = 0;
    public static final int HEADER_LENGTH = 4;
    public static final int PACKED_HEADER_LENGTH = 2;
    public static final int INDEX_TYPE = 1;
    public static final int INDEX_LENGTH = 2;
    public static final int INDEX_RESERVED = 3;
    /**
     * Field codes that follow position 0; FIELD_ACTUAL_LENGTH takes the place of FIELD_RESERVED in
     * layouts that carry an actual length.
     */
    public static final int FIELD_TYPE = 1;
    public static final int FIELD_LENGTH = 2;
    public static final int FIELD_RESERVED = 3;
    public static final int FIELD_ACTUAL_LENGTH = 4;
    public static final int FIELD_DATA = 5;
    /**
     * Keys 1, 2 and 0xb share NORMAL, 3 and 14 share ACTUAL_LENGTH_REQUIRED, and 4 uses PACKED.
     */
    public static final Map<Integer, int[]> PAYLOAD_TABLES = new HashMap<>();
    private static final int[] NORMAL = new int[]{HEADER_LENGTH, FIELD_TYPE, FIELD_LENGTH, FIELD_RESERVED, FIELD_DATA};
    private static final int[] ACTUAL_LENGTH_REQUIRED = new int[]{HEADER_LENGTH, FIELD_TYPE, FIELD_LENGTH, FIELD_ACTUAL_LENGTH, FIELD_DATA};
    /**
     * Two-byte header with no reserved or actual-length field.
     */
    private static final int[] PACKED = new int[]{PACKED_HEADER_LENGTH, FIELD_TYPE, FIELD_LENGTH, FIELD_DATA};

    static {
        PAYLOAD_TABLES.put(14, ACTUAL_LENGTH_REQUIRED);
        PAYLOAD_TABLES.put(1, NORMAL);
        PAYLOAD_TABLES.put(2, NORMAL);
        PAYLOAD_TABLES.put(0xb, NORMAL);
        PAYLOAD_TABLES.put(3, ACTUAL_LENGTH_REQUIRED);
        PAYLOAD_TABLES.put(4, PACKED);
    }
}
