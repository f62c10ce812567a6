package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.datamodels.types.chat.RetryMethod;
import com.bravelin.rcsservice.datamodels.types.session.RetryActionXmlType;
import com.bravelin.rcsservice.log.SLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps SIP response codes of a failed INVITE to a RetryMethod, using rules loaded from a
 * per-feature XML file.
 */
public class InviteRetryMethodSelector extends RetryMethodSelector {

    private Map mRetryMethodMap;

    /**
     * Based on the 'sip_invite_response' xml, the method used for retry of an INVITE request is
     * selected. Different character maps are applied depending the feature and MNO.
     *
     * @param context Resources needed to parse XML file
     */
    public InviteRetryMethodSelector(Context context, int slotId, int feature) {
        // createPathMap must be static because instance methods cannot be called inside the
        // super() argument list.
        super(context, slotId, feature, createPathMap());
    }

    /**
     * Creates and fills the path hash map to the retry method XML files for this request
     * type.
     *
     * @return Hash map with paths to the XML files
     */
    private static Map createPathMap() {
        String IM_DEFAULT =
                "retry_methods/sip_invite_response/sip_invite_im_retry_methods_default.xml";
        String IM_TMO = "retry_methods/sip_invite_response/sip_invite_im_retry_methods_tmo.xml";
        String IM_ATT = "retry_methods/sip_invite_response/sip_invite_im_retry_methods_att.xml";
        String IM_VZW = "retry_methods/sip_invite_response/sip_invite_im_retry_methods_vzw.xml";
        String FT_DEFAULT =
                "retry_methods/sip_invite_response/sip_invite_ft_retry_methods_default.xml";
        String FT_TMO = "retry_methods/sip_invite_response/sip_invite_ft_retry_methods_tmo.xml";
        String FT_ATT = "retry_methods/sip_invite_response/sip_invite_ft_retry_methods_att.xml";
        String FT_VZW = "retry_methods/sip_invite_response/sip_invite_ft_retry_methods_vzw.xml";

        // Keyed by RetryActionXmlType. IM and FT each have a default file plus three variants.
        Map map = new HashMap<>();
        map.put(RetryActionXmlType.ERROR_IM_TMO, IM_TMO);
        map.put(RetryActionXmlType.ERROR_IM_ATT, IM_ATT);
        map.put(RetryActionXmlType.ERROR_IM_VZW, IM_VZW);
        map.put(RetryActionXmlType.ERROR_IM_DEFAULT, IM_DEFAULT);
        map.put(RetryActionXmlType.ERROR_FT_TMO, FT_TMO);
        map.put(RetryActionXmlType.ERROR_FT_ATT, FT_ATT);
        map.put(RetryActionXmlType.ERROR_FT_VZW, FT_VZW);
        map.put(RetryActionXmlType.ERROR_FT_DEFAULT, FT_DEFAULT);
        return map;
    }

    /**
     * Function to instantiate an empty HashMap used to hold retry methods during file parsing.
     */
    @Override
    public void initializeRetryMap() {
        // A new map is created, so entries from any earlier parse are discarded.
        mRetryMethodMap = new HashMap();
    }

    /**
     * Function to parse an entry from the XML file and add it to HashMap.
     *
     * @param input input to be parsed
     * @param value value to be parsed
     */
    @Override
    public void addElementToMap(String input, String value) {
        // Entries with a missing code or method are skipped silently.
        if (input == null || value == null) {
            return;
        }
        try {
            // The code must be a decimal integer such as "486". The method name is upper-cased
            // first, so the XML may write it in any case.
            SipResponseCode sipResponseCode = SipResponseCode.getEnumByInt(Integer.parseInt(input));
            RetryMethod retryMethod = RetryMethod.valueOf(value.toUpperCase(Locale.ROOT));
            // A duplicate code in the XML overwrites the earlier entry.
            mRetryMethodMap.put(sipResponseCode, retryMethod);
        } catch (Exception e) {
            SLogger.err("[SESS]", mSlotId, String.format(
                    "Error while parsing retry method XML "
                            + "for value %s %s", input, value));
            e.printStackTrace();
        }
    }

    /**
     * Entry point for Invite retry method map lookup.
     *
     * @param sipResponseInput SIP response code.
     * @return Retry method enum
     */
    @Override
    public Object getRetryMethod(Object sipResponseInput) {
        // The argument must be a SipResponseCode, or the cast throws ClassCastException.
        SipResponseCode sipResponseCode = (SipResponseCode) sipResponseInput;
        RetryMethod retryMethod = (RetryMethod) mRetryMethodMap.get(sipResponseCode);
        // Codes absent from the XML yield UNDEFINED, never null.
        if (retryMethod == null) {
            SLogger.dbg("[SESS]", mSlotId,
                    "getMsrpRetryMethod, no proper retry method for" + sipResponseCode.getInt()
                            + ", returning UNDEFINED");
            retryMethod = RetryMethod.UNDEFINED;
        }
        SLogger.dbg("[SESS]", mSlotId, "getInviteRetryMethod, sipResponseCode: "
                + sipResponseCode.getInt() + ", retry method: " + retryMethod);
        return retryMethod;
    }

}
