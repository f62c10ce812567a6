/*
 * Configures a geolocation push request by running the parent constructor, then overriding the two
 * inherited message identifiers.
 */
package com.bravelin.rcsservice.network.adaptor.geolocation;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;

public class RilReqGLGeoPush extends RilReqGLGeo {

    public RilReqGLGeoPush(int slotId, Looper looper) {
        super(slotId, looper);
        // Assigned after super, so these values replace any the parent constructor set.
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_CONTENT_SHARE;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_GL_GEOPUSH;
    }
}
