/*
 * Pairs a slot and listener with a binder stub that receives indications for them. getStub returns
 * that stub, or null for objects built with the slot-only constructor, which creates none.
 */
package com.bravelin.rcsservice.network.adaptor.hal.aidl;

import com.bravelin.rcsservice.network.adaptor.hal.IOemSlsiRadioExternalIndListener;
import com.bravelin.rcsservice.network.adaptor.hal.OemSlsiRadioExternalIndBase;

public class OemSlsiRadioExternalIndAidl extends OemSlsiRadioExternalIndBase {

    OemSlsiRadioExternalIndStub mStub;

    public OemSlsiRadioExternalIndAidl(int slotId) {
        super(slotId);
    }

    public OemSlsiRadioExternalIndAidl(int slotId, IOemSlsiRadioExternalIndListener listener) {
        super(slotId, listener);
        mStub = new OemSlsiRadioExternalIndStub(this, this);
    }

    @Override
    public Object getStub() {
        return mStub;
    }

}
