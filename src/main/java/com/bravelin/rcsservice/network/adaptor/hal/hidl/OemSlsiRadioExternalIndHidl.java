package com.bravelin.rcsservice.network.adaptor.hal.hidl;

import com.bravelin.rcsservice.network.adaptor.hal.IOemSlsiRadioExternalIndListener;
import com.bravelin.rcsservice.network.adaptor.hal.OemSlsiRadioExternalIndBase;

public class OemSlsiRadioExternalIndHidl extends OemSlsiRadioExternalIndBase {

    public OemSlsiRadioExternalIndHidl(int slotId) {
        super(slotId);
    }

    public OemSlsiRadioExternalIndHidl(int slotId, IOemSlsiRadioExternalIndListener listener) {
        super(slotId, listener);
        // The same instance is passed as both arguments, so the stub reads this object's slot,
        // listener and segment map.
        mStub = new OemSlsiRadioExternalIndStub(this, this);
    }

    @Override
    public Object getStub() {
        return mStub;
    }
}
