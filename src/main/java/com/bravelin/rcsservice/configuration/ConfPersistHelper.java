/*
 * Base of per-slot configuration persistence that fans document updates, invalidations and
 * private-data paths out to registered updatables, which are kept in two lists indexed by
 * ConfPath.Root. init seeds the private-data set and subscribes to privileged telephony events, so
 * calling it after the updatables are registered lets the first reset reach them. On a SIM LOADED
 * event for this slot, the subclass prepare hook runs and the profile's target private-data paths
 * are added. On ABSENT, the set is rebuilt from three fixed device-test paths. Each add or reset
 * of private paths is mirrored to every non-null updatable in both lists.
 */
package com.bravelin.rcsservice.configuration;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.settings.DeviceProvisioning;
import com.bravelin.rcsservice.datamodels.types.settings.FtHttp;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.telephony.ITelephonyProxy;
import com.bravelin.rcsservice.util.telephony.ITelephonyProxyReceivable;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent;
import com.bravelin.rcsservice.util.telephony.TelephonyEventData;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the configuration persistence.
 * Prepares the configuration when the SIM card of its slot is loaded and
 * resets the private data paths when the SIM card is removed.
 */
public abstract class ConfPersistHelper implements
        IConfPersistManageable,
        IConfPersistAccessible,
        ITelephonyProxy {
    /**
     * Log tag, also printed first by toString.
     */
    protected static final String TAG = "[CONF]";

    /*local variables*/
    protected Context mContext;
    /**
     * Slot this helper serves; SIM events carrying another slot id are ignored.
     */
    protected int mSlotId;

    /**
     * Indexed by ConfPath.Root.getIndex(); update, updateByConfType and invalidate reach only this
     * list.
     */
    private final List<IConfPersistManageable> mUpdatablesByNetwork;
    /**
     * Same indexing; receives private-data path changes but never document updates or
     * invalidation.
     */
    private final List<IConfPersistManageable> mUpdatablesByDevice;

    /**
     * Paths marked as private data; rebuilt by resetPrivateDataPathSet and grown by the add
     * methods.
     */
    private final Set<ConfPath> mPrivateDataSet = new HashSet<>();

    private final ITelephonyProxyReceivable mIUeProxy;

    /**
     * Base constructor will be called from extended class.
     * Must be called on subclass constructor.
     *
     * @param context Context
     * @param slotId SIM card slot id
     */
    ConfPersistHelper(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;

        // Capacity is one slot per root, but both lists start empty.
        mUpdatablesByDevice = new ArrayList<>(ConfPath.Root.values().length);
        mUpdatablesByNetwork = new ArrayList<>(ConfPath.Root.values().length);

        // Obtained at construction but not subscribed to until init.
        mIUeProxy = TelephonyProxy.get().getReceivable();
    }

    public void init() {
        // Resetting before subscribing means a SIM LOADED event cannot add profile paths that this
        // reset would then clear.
        resetPrivateDataPathSet();
        mIUeProxy.addPrivilegedListener(this);
    }

    protected int getSlotId() {
        return mSlotId;
    }


    /**
     * Updatables by network receive the configuration documents passed to {@link #update}.
     * @return list of updatables by network
     */
    List<IConfPersistManageable> getUpdatablesByNetwork() {
        return mUpdatablesByNetwork;
    }

    void addUpdatablesByNetwork(ConfPath.Root type, IConfPersistManageable updatable) {
        // ArrayList.add(index, ...) inserts and shifts, so the index must not exceed the current
        // size: on an empty list index 0 works but index 1 throws IndexOutOfBoundsException, so
        // roots must be registered in ascending index order.
        mUpdatablesByNetwork.add(type.getIndex(), updatable);
    }

    /**
     * @return list of updatables by device
     */
    List<IConfPersistManageable> getUpdatablesByDevice() {
        return mUpdatablesByDevice;
    }

    void addUpdatablesByDevice(ConfPath.Root type, IConfPersistManageable updatable) {
        mUpdatablesByDevice.add(type.getIndex(), updatable);
    }

    // ------------------------------------------------------------------------
    // IConfPersistAccessible

    @Override
    public ConfPath.Builder getConfPathBuilder(ConfPath.Root root) {
        // Each call builds a fresh builder: the root's app id first, then whatever
        // postCreateConfPathBuilder appends.
        ConfPath.Builder builder = new ConfPath.Builder();
        doCreateConfPathBuilder(root, builder);
        postCreateConfPathBuilder(root, builder);
        return builder;
    }

    private void doCreateConfPathBuilder(ConfPath.Root root, ConfPath.Builder builder) {
        // Only these seven roots contribute their app id; any other root is logged and leaves the
        // builder empty before the subclass hook runs.
        switch (root) {
            case PROVISIONED_IMS:
            case DEVICE_SOLUTION:
            case DEVICE_TEST:
            case DEVICE_OPERATOR_PROFILE:
            case PROVISIONED_RCS:
            case ENRICHED_CALLING:
            case CAPABILITY_DISCOVERY:
                builder.append(root.getAppId());
                break;
            default:
                SLogger.dbg(TAG, mSlotId, "doCreateConfPathBuilder, not supported ConfPath: " + root.getAppId(), LoggerTopic.MODULE);
                break;
        }
    }

    /**
     * Hook for subclasses to append further segments; the base adds nothing.
     */
    protected void postCreateConfPathBuilder(ConfPath.Root root, ConfPath.Builder builder) {
    }

    @Override
    public String toString() {
        // For a helper on slot 1 this reads like "[CONF] SlotId: 1, ClassName(hash)", the hash
        // telling instances apart.
        StringBuilder sb = new StringBuilder();
        sb.append(TAG);
        sb.append(" SlotId: ");
        sb.append(mSlotId);
        sb.append(", ");
        sb.append(getClass().getSimpleName());
        sb.append("(");
        sb.append(hashCode());
        sb.append(")");
        return sb.toString();
    }

    /**
     * prepare runs on every SIM LOADED event for this slot, before the profile's private paths are
     * added; release is not called in this class.
     */
    protected abstract void prepare();
    protected abstract void release();

    // ------------------------------------------------------------------------
    // ITelephonyProxy
    @Override
    public void onSimEvent(TelephonyEvent event) {
        // Both the slot id and the SIM state come from the event data, so an event without it
        // cannot be handled.
        if (false == event.hasData()) {
            SLogger.dbg(TAG, mSlotId, "onSimEvent no TelephonyEvent");
            return;
        }

        TelephonyEventData eventData = event.getData();
        int slotId = eventData.getInteger("shannon.rcsservice.userequipment.ed_slotId");
        if (mSlotId != slotId) {
            SLogger.dbg(TAG, mSlotId, "onSimEvent slotId is not match");
            return;
        }

        // Enum valueOf throws IllegalArgumentException for a string that names no State constant,
        // and this method does not catch it.
        TelephonyEvent.Sim.State simState = TelephonyEvent.Sim.State.valueOf(
                eventData.getString("shannon.rcsservice.userequipment.sim.ed_simState"));
        switch (simState) {
            case LOADED:
                SLogger.dbg(TAG, mSlotId, "onSimEvent LOADED received");
                prepare();

                try {
                    // If the profile is not ready, prepare has already run but no profile paths
                    // are added, so the set keeps its earlier contents.
                    addAllPrivateDataPaths(IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                            .getDeviceProvisioningRule().getTargetPrivateDataSet());

                } catch (RcsProfileIllegalStateException e) {
                    SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
                }
                break;
            case ABSENT:
                SLogger.dbg(TAG, mSlotId, "onSimEvent ABSENT received");
                // Discards the paths added from the profile and restores the three device-test
                // defaults.
                resetPrivateDataPathSet();
                break;
            default:
                SLogger.dbg(TAG, mSlotId, "onSimEvent Unexpected SIM state");
                break;
        }
    }

    /**
     * Only SIM events affect configuration here.
     */
    @Override public void onCallEvent(TelephonyEvent event) {/* do nothing */}
    @Override public void onSmsEvent(TelephonyEvent event) {/* do nothing */}
    @Override public void onUserEquipmentEvent(TelephonyEvent event) {/* do nothing */}

    // ------------------------------------------------------------------------
    // IConfPersistManageable
    @Override
    public void update(ConfDocument document) {
        // Logs whether any network updatable is registered; with none, the loop does nothing.
        SLogger.dbg(TAG, mSlotId, "update, updater is ready:" + !getUpdatablesByNetwork().isEmpty(), LoggerTopic.MODULE);
        for (IConfPersistManageable updater : getUpdatablesByNetwork()) {
            updater.update(document);
        }
    }

    @Override
    public void updateByConfType(ConfPath.Root root, ConfDocument document) {
        // get throws IndexOutOfBoundsException unless at least root.getIndex() + 1 network
        // updatables have been registered.
        getUpdatablesByNetwork().get(root.getIndex()).update(document);
    }

    @Override
    public void invalidate() {
        SLogger.dbg(TAG, mSlotId, "invalidate", LoggerTopic.MODULE);
        for (IConfPersistManageable conf : getUpdatablesByNetwork()) {
            conf.invalidate();
        }
    }

    @Override
    public void addPrivateDataPath(ConfPath path) {
        // Recorded locally first, then pushed to every non-null updatable in both lists, so each
        // is told of the path.
        mPrivateDataSet.add(path);

        for (IConfPersistManageable conf : mUpdatablesByDevice) {
            if (null != conf) {
                conf.addPrivateDataPath(path);
            }
        }
        for (IConfPersistManageable conf : mUpdatablesByNetwork) {
            if (null != conf) {
                conf.addPrivateDataPath(path);
            }
        }
    }

    @Override
    public void addAllPrivateDataPaths(Collection<ConfPath> paths) {
        mPrivateDataSet.addAll(paths);

        for (IConfPersistManageable conf : mUpdatablesByDevice) {
            if (null != conf) {
                conf.addAllPrivateDataPaths(paths);
            }
        }
        for (IConfPersistManageable conf : mUpdatablesByNetwork) {
            if (null != conf) {
                conf.addAllPrivateDataPaths(paths);
            }
        }
    }

    @Override
    public Set<ConfPath> getPrivateDataPathSet() {
        // Returns the live set, not a copy, so callers see later resets and additions.
        return mPrivateDataSet;
    }

    @Override
    public void resetPrivateDataPathSet() {
        SLogger.dbg(TAG, mSlotId, "resetPrivateDataPath");

        // Each default below is pushed to the updatables by addPrivateDataPath before their own
        // resetPrivateDataPathSet runs at the end.
        mPrivateDataSet.clear();

        // Every default path is rooted at DEVICE_TEST: the app id, then the category path, then
        // the field path.
        String devTestRootId = ConfPath.Root.DEVICE_TEST.getAppId();

        // 1. httpServerFqdn
        ConfPath path = new ConfPath.Builder()
                .append(devTestRootId)
                .append(DeviceProvisioning.HTTP_SERVER_FQDN.getCategoryPath())
                .append(DeviceProvisioning.HTTP_SERVER_FQDN.getPath())
                .build();
        addPrivateDataPath(path);

        // 2. pCsCfFqdn
        path = new ConfPath.Builder()
                .append(devTestRootId)
                .append(DeviceProvisioning.PCSCF_FQDN.getCategoryPath())
                .append(DeviceProvisioning.PCSCF_FQDN.getPath())
                .build();
        addPrivateDataPath(path);

        // 3. contentServerFqdn
        path = new ConfPath.Builder()
                .append(devTestRootId)
                .append(FtHttp.CONTENT_SERVER_FQDN.getCategoryPath())
                .append(FtHttp.CONTENT_SERVER_FQDN.getPath())
                .build();
        addPrivateDataPath(path);

        // Null entries are skipped in both lists, as in the add methods.
        for (IConfPersistManageable conf : mUpdatablesByDevice) {
            if (null != conf) {
                conf.resetPrivateDataPathSet();
            }
        }
        for (IConfPersistManageable conf : mUpdatablesByNetwork) {
            if (null != conf) {
                conf.resetPrivateDataPathSet();
            }
        }
    }
}
