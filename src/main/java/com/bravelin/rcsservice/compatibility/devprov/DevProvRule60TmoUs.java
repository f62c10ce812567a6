/*
 * Provisioning rule built on DevProvRule60. It clamps the version value to zero or above and takes
 * the device's own contact URI from the general rule of the slot's RCS profile.
 */
package com.bravelin.rcsservice.compatibility.devprov;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.interfaces.compatibility.general.IGeneralRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

public class DevProvRule60TmoUs extends DevProvRule60 {

    public DevProvRule60TmoUs(Context context, int slotId) {
        super(context, slotId);
    }

    public DevProvRule60TmoUs(Context context, int slotId,
            ConfPath.Root confProfile) {
        super(context, slotId, confProfile);
    }

    @Override
    public int calculateVers(int vers) {
        SLogger.dbg("[COMP]", mSlotId, "calculateVers, vers: " + vers);
        // Negative values become 0: for example, -1 gives 0 while 3 stays 3.
        return Math.max(vers, 0);
    }

    @Override
    public String getMyContactUri() {
        String uri = null;

        try {
            IRcsProfileManager manager = IRcsProfileManager.getInstance(mContext, mSlotId);
            IGeneralRule genRule = manager.getProfile().getGeneralRule();
            // URIs are tried in the order E.164 SIP URI, then SIP URI, then tel URI. The result is
            // null if all three are null or if the profile throws RcsProfileIllegalStateException.
            uri = genRule.getContactUriHolder().getE164SipUri();

            if (uri == null) {
                uri = genRule.getContactUriHolder().getSipUri();
                if (uri == null) {
                    uri = genRule.getContactUriHolder().getTelUri();
                }
            }
        }
        catch (RcsProfileIllegalStateException npe) {
            SLogger.dbg("[COMP]", mSlotId, "RcsProfile is not ready",
                    LoggerTopic.ABNORMAL_EVENT);
        }

        return uri;
    }
}
