/*
 * Same as ChatRule51, except that file transfer names a fixed preferred APN.
 */
package com.bravelin.rcsservice.compatibility.chat;

import android.content.Context;

public class ChatRule51Vzw extends ChatRule51 {

    public ChatRule51Vzw(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    public String getPreferredApnNameForFt() {
        return "VZWAPP";
    }
}
