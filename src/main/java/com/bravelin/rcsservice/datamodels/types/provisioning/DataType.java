/*
 * Says whether a provisioned value is text (0) or integer (1); getEnum returns null for any other
 * int, so callers must check the result before dereferencing it.
 */
package com.bravelin.rcsservice.datamodels.types.provisioning;

public enum DataType {
    TEXT(0),
    INTEGER(1);

    private final int number;

    DataType(int num) {
        number = num;
    }

    public int getInt() {
        return number;
    }

    public static DataType getEnum(int dataType) {
        for (DataType data : DataType.values()) {
            if (data.getInt() == dataType) {
                return data;
            }
        }
        return null;
    }
}
