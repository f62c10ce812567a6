/*
 * Lets Binder clients query and change one slot's RCS availability, activation and group chat
 * setting. Each method looks up the registration or chat configuration instance for mSlotId on
 * every call and forwards to it, keeping no state beyond the context and slot.
 */
package com.bravelin.rcsservice.gsma;

import android.content.Context;

import com.garvivan.services.rcs.IRcsServiceControl;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.interfaces.chat.IChatConfiguration;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;

public class RcsServiceControlImpl extends IRcsServiceControl.Stub {
    private final int mSlotId;

    Context mContext;

    public RcsServiceControlImpl(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
    }


    @Override
    public boolean isAvailable() {
        IRcsRegistration registration = IRcsRegistration.getInstance(mContext, mSlotId);
        return registration.getAvailable();
    }

    @Override
    public boolean isActivated() {
        IRcsRegistration registration = IRcsRegistration.getInstance(mContext, mSlotId);
        // Activation means the IS_RCS_ACTIVATED user mode, the same one GsmaServiceIntentReceiver
        // reports.
        return registration.isModeActivated(UserPreferredMode.IS_RCS_ACTIVATED);
    }

    @Override
    public boolean isActivationModeChangeable() {
        IRcsRegistration registration = IRcsRegistration.getInstance(mContext, mSlotId);
        return registration.getActivationModeChangeableStatus();
    }

    @Override
    public void setActivationMode(boolean status) {
        IRcsRegistration registration = IRcsRegistration.getInstance(mContext, mSlotId);
        // Forwards directly, with no changeable or same-value check before the write, unlike the
        // SET_ACTIVATION_MODE broadcast path.
        registration.setActivationMode(status);
    }

    @Override
    public boolean isServiceStarted() {
        IRcsRegistration registration = IRcsRegistration.getInstance(mContext, mSlotId);
        return registration.getServiceStartedStatus();
    }

    @Override
    public boolean isGroupChatSupported()
    {
        IChatConfiguration configuration = IChatConfiguration.getInstance(mContext, mSlotId);
        // Group chat support is reported from the group chat toggle, which setGroupChatSupportMode
        // writes.
        return configuration.isGroupchatToggleActive();
    }

    @Override
    public void setGroupChatSupportMode(boolean status)
    {
        IChatConfiguration configuration = IChatConfiguration.getInstance(mContext, mSlotId);
        configuration.setGroupchatToggle(status);
    }

}
