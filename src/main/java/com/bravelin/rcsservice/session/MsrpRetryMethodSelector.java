/*
 * Maps MSRP error codes to retry methods that are read from per-carrier XML files. createPathMap
 * gives the base class a relative file path for each RetryActionXmlType, covering instant
 * messaging and file transfer, each with TMO, ATT, VZW and default variants. initializeRetryMap
 * creates the code-to-method map; each parsed entry then goes through addElementToMap, and
 * getRetryMethod looks up an error code and falls back to UNDEFINED. The map must be created
 * before entries are added, otherwise the put fails inside the try block and is only logged.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.connection.msrp.helper.MsrpErrorCode;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpRetryMethod;
import com.bravelin.rcsservice.datamodels.types.session.RetryActionXmlType;
import com.bravelin.rcsservice.log.SLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MsrpRetryMethodSelector extends RetryMethodSelector {

    private static final String TAG = "[SESS]";

    /**
     * A raw Map whose keys are MsrpErrorCode and whose values are MsrpRetryMethod, as created in
     * initializeRetryMap; it is null until that method runs.
     */
    private Map mRetryMethodMap;

    public MsrpRetryMethodSelector(Context context, int slotId, int retryType) {
        // createPathMap is static because it is evaluated as a super() argument, before this
        // instance exists.
        super(context, slotId, retryType, createPathMap());
    }

    @Override
    public void initializeRetryMap() {
        mRetryMethodMap = new HashMap<MsrpErrorCode, MsrpRetryMethod>();
    }

    private static Map createPathMap() {
        // The paths are relative; with a '/' separator the first one is
        // "retry_methods/msrp_response/msrp_response_im_retry_tmo.xml".
        Map<Object, String> pathMap = new HashMap<Object, String>();
        pathMap.put(RetryActionXmlType.ERROR_IM_TMO, "retry_methods"
                + File.separator + "msrp_response" + File.separator
                + "msrp_response_im_retry_tmo.xml");

        pathMap.put(RetryActionXmlType.ERROR_IM_ATT, "retry_methods"
                + File.separator + "msrp_response" + File.separator
                + "msrp_response_im_retry_att.xml");

        pathMap.put(RetryActionXmlType.ERROR_IM_VZW, "retry_methods"
                + File.separator + "msrp_response" + File.separator
                + "msrp_response_im_retry_vzw.xml");

        pathMap.put(RetryActionXmlType.ERROR_IM_DEFAULT, "retry_methods"
                + File.separator + "msrp_response" + File.separator
                + "msrp_response_im_retry_default.xml");

        pathMap.put(RetryActionXmlType.ERROR_FT_TMO, "retry_methods"
                + File.separator + "msrp_response" + File.separator
                + "msrp_response_ft_retry_tmo.xml");
        pathMap.put(RetryActionXmlType.ERROR_FT_ATT, "retry_methods"
                + File.separator + "msrp_response" + File.separator
                + "msrp_response_ft_retry_att.xml");
        pathMap.put(RetryActionXmlType.ERROR_FT_VZW, "retry_methods"
                + File.separator + "msrp_response" + File.separator
                + "msrp_response_ft_retry_vzw.xml");
        pathMap.put(RetryActionXmlType.ERROR_FT_DEFAULT, "retry_methods"
                + File.separator + "msrp_response" + File.separator
                + "msrp_response_ft_retry_default.xml");

        return pathMap;
    }

    @Override
    public void addElementToMap(String errCode, String retryMethod) {
        // A null code or method skips the entry silently; a non-numeric code
        // (NumberFormatException) or an unknown method name (IllegalArgumentException from
        // valueOf) is caught, logged and skipped. A repeated code replaces the earlier entry.
        try {
            if (errCode != null && retryMethod != null) {
                MsrpErrorCode errorCode = MsrpErrorCode.getEnumByInt(Integer
                        .parseInt(errCode));
                // Upper-casing with Locale.ROOT makes the result independent of the device locale,
                // so "undefined" maps to UNDEFINED.
                MsrpRetryMethod retryCode = MsrpRetryMethod.valueOf(retryMethod
                        .toUpperCase(Locale.ROOT));

                mRetryMethodMap.put(errorCode, retryCode);
            }
        } catch (Exception e) {
            SLogger.err(TAG, mSlotId, String
                    .format("Error while parsing retry method XML for value %s %s",
                            errCode, retryMethod));
            e.printStackTrace();
        }
    }

    @Override
    public Object getRetryMethod(Object retryMethodKey) {

        // The key must be an MsrpErrorCode; any other type throws ClassCastException.
        MsrpErrorCode msrpErrorCode = (MsrpErrorCode) retryMethodKey;

        MsrpRetryMethod method = (MsrpRetryMethod) mRetryMethodMap
                .get(msrpErrorCode);
        // An unmapped code yields UNDEFINED instead of null, so this method always returns a
        // non-null method.
        if (method == null) {
            method = MsrpRetryMethod.UNDEFINED;

            SLogger.dbg(TAG, mSlotId,
                    "getMsrpRetryMethod, no proper retry method for"
                            + msrpErrorCode.getInt() + ", returning "
                            + method.name());
        }

        SLogger.dbg(TAG, mSlotId, "getMsrpRetryMethod, msrpErrorCode: "
                + msrpErrorCode.getInt() + ", retry method: " + method);
        return method;
    }
}
