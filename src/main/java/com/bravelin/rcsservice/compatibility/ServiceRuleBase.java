/*
 * Base for slot-bound rules: the constructor looks up the slot's configuration persistence manager
 * and keeps its access interface, and mPath picks the configuration root that getConfPathBuilder
 * starts from, which ConfPathHelper then extends with tags. getMyContactUri reads the default
 * contact URI from the slot's RCS profile.
 */
package com.bravelin.rcsservice.compatibility;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath.Builder;
import com.bravelin.rcsservice.configuration.ConfPath.Root;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.interfaces.compatibility.IServiceRuleBase;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

public abstract class ServiceRuleBase implements IServiceRuleBase {

    protected static final String TAG = "[COMP]";

    public Context mContext;

    public int mSlotId;

    public IConfPersistAccessible mConfig;

    /**
     * Default root; only the three-argument constructor changes it, after the two-argument
     * constructor has already fetched the configuration interface.
     */
    Root mPath = Root.PROVISIONED_RCS;

    public ServiceRuleBase(Context context, int slotId) {

        mContext = context;
        mSlotId = slotId;
        IConfPersistManager manager = IConfPersistManager.getInstance(mContext, slotId);
        mConfig = manager.getAccessInterface();
    }

    public ServiceRuleBase(Context context, int slotId, Root path) {
        this(context, slotId);
        mPath = path;
    }

    public int getSlotId() {
        return mSlotId;
    }

    public IConfPersistAccessible getConfInterface() {
        return mConfig;
    }

    public Builder getConfPathBuilder() {
        return mConfig.getConfPathBuilder(mPath);
    }

    public String getMyContactUri() {
        try {
            IRcsProfileManager manager = IRcsProfileManager.getInstance(mContext, mSlotId);

            return manager.getProfile().getGeneralRule().getContactUriHolder().getDefaultUri();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
        }

        // Reached only when the profile manager reports it is not ready; callers get null instead
        // of an exception.
        return null;
    }
}
