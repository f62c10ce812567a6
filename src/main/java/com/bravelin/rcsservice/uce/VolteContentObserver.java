/*
 * Reacts to changes it is registered for on one slot by asking ImsManager whether the user has
 * Enhanced 4G LTE mode enabled. If that mode is off while the parent PresenceServiceBinder reports
 * being published and regiWithoutVolte returns true, it tells the parent to unpublish.
 */
package com.bravelin.rcsservice.uce;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.android.ims.ImsManager;
import com.bravelin.rcsservice.log.SLogger;

class VolteContentObserver extends ContentObserver{
    Context mContext;
    int mSlotId;
    private static final String TAG = "[UCE#]";
    private final PresenceServiceBinder mParent;

    public VolteContentObserver(Context context, int slotId, PresenceServiceBinder parent) {
        // Binding the handler to the main looper means onChange is delivered on the main thread.
        super(new Handler(Looper.getMainLooper()));
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    @Override
    public void onChange(boolean selfChange) {
        ImsManager imsManager = ImsManager.getInstance(mContext, mSlotId);
        if (null == imsManager) {
            SLogger.dbg(TAG, mSlotId,"imsManager is null");
            return;
        }
        boolean isVoLTEProvisioned = imsManager.isEnhanced4gLteModeSettingEnabledByUser();
        SLogger.dbg(TAG, mSlotId,"VolteContentObserver: onChange Enhanced4gLteMode: "
                + isVoLTEProvisioned);

        if(!isVoLTEProvisioned) {
            if(mParent.getIsPublished() && mParent.regiWithoutVolte()) {
                mParent.sendUnpublish();
            }
        }
    }
}
