/*
 * Reads the messaging UX and the FT thumbnail flag from the device operator profile and passes
 * each only as the default to ChatRuleHelperUp10, which returns the final answer. If a
 * configuration read throws, the default stays at 0 or false and a hint is logged.
 */
package com.bravelin.rcsservice.compatibility.chat;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.ConfPath.Root;
import com.bravelin.rcsservice.log.SLogger;

public class ChatRule51 extends ChatRule {

    public ChatRule51(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    public int getMessagingUX() {
        // Kept at 0 when the operator profile lookup throws, so the helper still gets a defined
        // default.
        int defaultMessagingUX = 0;
        try {
            ConfPath path = mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                    .append("messagingUX").build();
            defaultMessagingUX = mConfig.getIntegerObjectValue(path, 0);
        } catch (Exception e) {
            SLogger.dbg("[COMP]", mSlotId,
                    "Please check configuration xml for messagingUX");
        }
        // The configured value is only a fallback; ChatRuleHelperUp10 decides what is returned.
        return ChatRuleHelperUp10.getMessagingUX(this, defaultMessagingUX);
    }

    /*
     * Enable FT thumbnail or not
     */
    @Override
    public boolean isSupportFtThumb() {
        boolean defaultValue = false;
        try {
            ConfPath path = mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                    .append("ftThumb").build();
            // Configuration or exception, the default becomes false when ftThumb is absent.
            defaultValue = mConfig.getBooleanObjectValue(path, false);
        } catch (Exception e) {
            SLogger.dbg("[COMP]", mSlotId, "Please check configuration xml for ftThumb");
        }
        // Unlike ChatRule60, this is not gated on file transfer authorization.
        boolean result = ChatRuleHelperUp10.isSupportFtThumb(this, defaultValue);
        SLogger.dbg("[COMP]", mSlotId, "isSupportFtThumb: " + result);
        return result;
    }
}
