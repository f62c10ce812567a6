/*
 * Holds minimum battery-level thresholds whose codes equal the percentage itself, so getValue
 * returns 5, 10 or 20 directly, and 0 for none.
 */
package com.bravelin.rcsservice.datamodels.types.gsma;

public enum MinimumBatteryLevel {
    NONE(0),
    PERCENT_5(5),
    PERCENT_10(10),
    PERCENT_20(20),
    ;

    final int mBatteryLevel;
    MinimumBatteryLevel(int batteryLevel) {
        mBatteryLevel = batteryLevel;
    }

    public int getValue() {
        return mBatteryLevel;
    }

    public static MinimumBatteryLevel getEnumByInt(int value) {
        for (MinimumBatteryLevel batteryLevel : MinimumBatteryLevel.values()) {
            if (batteryLevel.getValue() == value) {
                return batteryLevel;
            }
        }

        // A percentage with no constant, such as 15, maps to NONE rather than to the nearest
        // level.
        return NONE;
    }
}
