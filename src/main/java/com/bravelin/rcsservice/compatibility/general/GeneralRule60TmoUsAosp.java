/*
 * T-Mobile US variant of GeneralRule that reads its settings under the ENRICHED_CALLING root. It
 * keeps the parent's lookup and parsing steps but supplies operator-specific defaults for the
 * User-Agent template, the bootstrapping suffix and the extra headers. These defaults apply only
 * when the operator profile holds no value.
 */
package com.bravelin.rcsservice.compatibility.general;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.ConfPath.Root;
import com.bravelin.rcsservice.datamodels.useragent.UserAgent;
import com.bravelin.rcsservice.datamodels.useragent.UserAgentProduct;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.proxy.ProxyValueMacro;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GeneralRule60TmoUsAosp extends GeneralRule {

    public GeneralRule60TmoUsAosp(Context context, int slotId) {
        super(context, slotId, Root.ENRICHED_CALLING);
    }

    @Override
    public UserAgent getUserAgentBase() {
        ConfPath path = mConfig.getConfPathBuilder(Root.DEVICE_OPERATOR_PROFILE)
					.append("UserAgentTemplate").build();
        // The default template puts the fixed token "T-Mobile" and a [uniqueID] placeholder ahead
        // of the generic device fields.
        String uaTemplate = mConfig.getStringValue(path,
                    "T-Mobile [uniqueID] [Device firmware] [date] [OS] [OS_version] [Device model]");
        SLogger.dbg("[COMP]", mSlotId, 
            "getUserAgentBase, confPath: " + path + ", uaTemplate: " + uaTemplate);
        return new UserAgent(
            UserAgentProduct.valueOf(mSlotId, ProxyValueMacro.toValueString(getSlotId(), mContext, uaTemplate)));
    }

    @Override
    public UserAgent getUserAgentBootstrappingFunction() {
        UserAgent ua = getUserAgentBase();
        try {
            // Because the default is "; 3gpp-gba-tmpi", the suffix is appended unless the profile
            // overrides it or valueOf rejects it.
            String ext = mConfig.getStringValue(getConfInterface().getConfPathBuilder(Root.DEVICE_OPERATOR_PROFILE)
						.append("UserAgentSuffixAuthGbaBsf").build(), "; 3gpp-gba-tmpi");
            ua.addIdentifier(UserAgentProduct.valueOf(mSlotId, ext));
        } catch (IllegalArgumentException e) {
            SLogger.dbg("[COMP]", mSlotId, "no prefix for bootstrapping. Ignore.");
        }
        SLogger.dbg("[COMP]", mSlotId,
                    "getUserAgentBootstrappingFunction: " + ua);
        return ua;
    }

    @Override
    public Map getBootstrappingFunctionExtHeaders() {
        final Map headers = new HashMap<String, String>();
        final String exts = mConfig.getStringValue(mConfig.getConfPathBuilder(Root.DEVICE_OPERATOR_PROFILE)
					.append("GbaBsfExtHeaders").build(), "X-TMUS-IMEI: [IMEI]");
        final String[] extArray = exts.split(";");
        SLogger.dbg("[COMP]", mSlotId,
                    "getBootstrappingFunctionExtHeaders: " + Arrays.toString(extArray));

        for (String extHeader : extArray) {
            // The default "X-TMUS-IMEI: [IMEI]" splits into "X-TMUS-IMEI" and " [IMEI]". The
            // leading space is not trimmed before the value is expanded.
            String[] pair = extHeader.split(":");
            if (pair.length == 2) {
                headers.put(pair[0], ProxyValueMacro.toValueString(mSlotId, mContext, pair[1]));
            }
        }
        return headers;
    }
}
