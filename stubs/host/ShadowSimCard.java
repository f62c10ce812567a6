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
 * subscription's IMSI and MSISDN (its line number) are those of the TelephonyManager set for the
 * subscription id, and the card's ISIM holds the private and public user identities and the home
 * domain set with setIsim. Registered for every test in robolectric.properties.
 */
@Implements(TelephonyManager.class)
public class ShadowSimCard extends ShadowTelephonyManager {
    private String mImpi;
    private String[] mImpus;
    private String mDomain;

    /** The card's ISIM application: its IMPI, its IMPUs and its home domain. */
    public void setIsim(String impi, String[] impus, String domain) {
        mImpi = impi;
        mImpus = impus;
        mDomain = domain;
    }

    @Implementation
    protected String getIsimImpi() {
        return mImpi;
    }

    @Implementation
    protected String[] getIsimImpu() {
        return mImpus;
    }

    @Implementation
    protected String getIsimDomain() {
        return mDomain;
    }

    @Implementation
    protected String getMsisdn(int subId) {
        TelephonyManager subscription = createForSubscriptionId(subId);
        return subscription == null ? null : subscription.getLine1Number();
    }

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
