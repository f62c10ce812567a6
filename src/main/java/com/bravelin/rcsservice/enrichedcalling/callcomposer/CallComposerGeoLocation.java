/*
 * Defines location shape codes. The MMTEL handler passes CIRCLE or POINT to the PIDF encoder, and
 * the constructor stores nothing.
 */
package com.bravelin.rcsservice.enrichedcalling.callcomposer;

import android.content.Context;

public class CallComposerGeoLocation {

    public CallComposerGeoLocation(Context context, int slotId){

    }

    public static class Shape {
        public static final int UNKNOWN = 0;
        public static final int POINT = 1;
        public static final int CIRCLE = 2;
    }

}
