package com.bravelin.rcsservice.compatibility.chat;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.compatibility.general.IGeneralRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

/**
 * Compatibility rule of Chat for ATT
 */
public class ChatRule60Att extends ChatRule60 {

    public ChatRule60Att(Context context, int slotId) {
        super(context, slotId);
    }

    /**
     * Return my contact Uri for ATT profile
     * <p>
     * It reads the E164SipUri from the profile first, if it's null, fall back to read TelUri.
     *
     * @return The contact Uri, could be null when the RCS Profile was not ready.
     */
    @Override
    public String getMyContactUri() {
        // Stays null if the profile is not ready. Only RcsProfileIllegalStateException is caught;
        // other exceptions reach the caller.
        String contactUri = null;
        try {
            IGeneralRule generalRule = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getGeneralRule();
            contactUri = generalRule.getContactUriHolder().getE164SipUri();
            // Falls back to the Tel URI only on null. An empty E164 SIP URI is returned as is.
            if (contactUri == null) {
                contactUri = generalRule.getContactUriHolder().getTelUri();
            }
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg("[COMP]", mSlotId, "RcsProfile is not ready");
        }
        return contactUri;
    }
}
