/*
 * Configures a geolocation pull request the same way as the push variant, with the same
 * content-share RIL id.
 */
package com.bravelin.rcsservice.network.adaptor.geolocation;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;

public class RilReqGlGeoPull extends RilReqGLGeo {

    public RilReqGlGeoPull(int slotId, Looper looper) {
        super(slotId, looper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_CONTENT_SHARE;
        // Only this identifier differs between the pull and push requests.
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_GL_GEOPULL;
    }
}
