package stubs.host;

import android.telephony.TelephonyManager;
import android.telephony.UiccSlotMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Stands for the device's SIM cards as TelephonyManager reports them, where Robolectric's
 * ShadowTelephonyManager has no answer: each logical slot holds the single-port card of the same
 * physical slot, whose application state is the slot's SIM state (setSimState), and a
 * subscription's IMSI is that of the TelephonyManager set for the subscription id.
 * Registered with @Config(shadows = ShadowSimCard.class).
 */
@Implements(TelephonyManager.class)
public class ShadowSimCard extends ShadowTelephonyManager {

    @Implementation
    protected Collection<UiccSlotMapping> getSimSlotMapping() {
        List<UiccSlotMapping> mappings = new ArrayList<>();
        for (int slot = 0; slot < getActiveModemCount(); slot++) {
            mappings.add(new UiccSlotMapping(0, slot, slot));
        }
        return mappings;
    }

    @Implementation
    protected int getSimApplicationState(int physicalSlotIndex, int portIndex) {
        return getSimState(physicalSlotIndex);
    }

    @Implementation
    protected String getSubscriberId(int subId) {
        TelephonyManager subscription = createForSubscriptionId(subId);
        return subscription == null ? null : subscription.getSubscriberId();
    }
}
