/*
 * Supplies the general RCS settings for one SIM slot, read through the configuration object
 * inherited from ServiceRuleBase. These cover test switches for HTTP certificate and host-name
 * checks, the User-Agent and extra headers sent to the bootstrapping function, version strings,
 * and local-breakout P-CSCF addresses. User-Agent values start from a template in the device
 * operator profile, which ProxyValueMacro expands; the bootstrapping variant builds on
 * getUserAgentBase. The inner UriResolver picks tel, SIP and E.164 SIP URIs from the associated
 * URIs of the cached registration. A test P-CSCF FQDN, when set, replaces both the LBO address
 * list and its type list.
 */
package com.bravelin.rcsservice.compatibility.general;

import android.content.Context;

import com.bravelin.rcsservice.compatibility.ServiceRuleBase;
import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.ConfPath.Builder;
import com.bravelin.rcsservice.configuration.ConfPath.Root;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.settings.DeviceProvisioning;
import com.bravelin.rcsservice.datamodels.types.settings.General;
import com.bravelin.rcsservice.datamodels.useragent.UserAgent;
import com.bravelin.rcsservice.datamodels.useragent.UserAgentProduct;
import com.bravelin.rcsservice.interfaces.compatibility.general.IGeneralRule;
import com.bravelin.rcsservice.interfaces.compatibility.general.IUriResolver;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.proxy.ProxyValueMacro;
import com.bravelin.rcsservice.util.StringUtil;
import com.bravelin.rcsservice.util.telephony.CountryCode;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneralRule extends ServiceRuleBase implements IGeneralRule {

    public GeneralRule(Context context, int slotId) {
        super(context, slotId);
    }

    /**
     * Passes a configuration root on to ServiceRuleBase; GeneralRule60TmoUsAosp uses this to
     * select ENRICHED_CALLING.
     */
    public GeneralRule(Context context, int slotId, Root root) {
        super(context, slotId, root);
    }

    @Override
    public boolean isAllHttpCertificatesAllowed() {
        // The third argument, false, is the value used when the test feature gives none.
        return SettingsUtil.getBooleanFromTestFeature(mConfig, General.ALLOW_ALL_HTTP_CERTIFICATES, false);
    }

    @Override
    public boolean isAllHostNamesAllowed() {
        return SettingsUtil.getBooleanFromTestFeature(mConfig, General.ALLOW_ALL_HOST_NAMES, false);
    }

    @Override
    public UserAgent getUserAgentBase() {
        // The template is always looked up under DEVICE_OPERATOR_PROFILE, whatever root the rule
        // was built with.
        ConfPath path = mConfig.getConfPathBuilder(Root.DEVICE_OPERATOR_PROFILE)
					.append("UserAgentTemplate").build();
        // When no template is configured, the bracketed placeholder string is used as the
        // template.
        String uaTemplate = mConfig.getStringValue(path,
                        "[Device firmware] [date] [OS] [OS_version] [Device model]");
        SLogger.dbg("[COMP]", mSlotId, 
            "getUserAgentBase, confPath: " + path + ", uaTemplate: " + uaTemplate);
        // Placeholders are expanded for this slot, and the whole expanded string becomes the
        // single product of the User-Agent.
        return new UserAgent(
            UserAgentProduct.valueOf(mSlotId, ProxyValueMacro.toValueString(getSlotId(), mContext, uaTemplate)));
    }

    @Override
    public UserAgent getUserAgentBootstrappingFunction() {
        UserAgent ua = getUserAgentBase();
        // The suffix defaults to an empty string. If UserAgentProduct.valueOf rejects the suffix
        // with IllegalArgumentException, the base User-Agent is returned without it.
        try {
            String ext = mConfig.getStringValue(getConfInterface().getConfPathBuilder(Root.DEVICE_OPERATOR_PROFILE)
						.append("UserAgentSuffixAuthGbaBsf").build(), "");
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
        Map headers = new HashMap<String, String>();
        String exts = mConfig.getStringValue(mConfig.getConfPathBuilder(Root.DEVICE_OPERATOR_PROFILE)
					.append("GbaBsfExtHeaders").build(), "");
        // The value is a ';'-separated list of "name:value" pairs. For example, "X-A:1;X-B:[IMEI]"
        // yields {X-A=1, X-B=expanded IMEI}. An empty setting splits to [""], which yields an
        // empty map.
        String[] extArray = exts.split(";");
        SLogger.dbg("[COMP]", mSlotId,
                    "getBootstrappingFunctionExtHeaders: " + Arrays.toString(extArray));

        for (String extHeader : extArray) {
            String[] pair = extHeader.split(":");
            if (pair.length == 2) {
                headers.put(pair[0], ProxyValueMacro.toValueString(mSlotId, mContext, pair[1]));
            }
        }
        return headers;
    }

    @Override
    public IUriResolver getContactUriHolder() {
        // If the proxy or registration chain throws NullPointerException, the empty list stays in
        // place, so every lookup on the resolver returns null or an empty list.
        List uris = Collections.EMPTY_LIST;

        try {
            uris = IRcsServiceProxy.getInstance(mSlotId).getCachedRegistrationInfo().getAssociatedUris();
        } catch (NullPointerException e) {
        }

        return new UriResolver(uris);
    }

    /**
     * Keeps the list reference it is given and locks on that list object during each scan. It
     * reads mSlotId and mContext from the enclosing rule.
     */
    class UriResolver implements IUriResolver {
        private static final String USER_PHONE_ATTRIBUTE = ";user=phone";
        private static final String SIP_URI_HEADER = "sip:";
        private static final String TEL_URI_HEADER = "tel:";
        private final List mAssociatedUris;
        /**
         * 15 is the largest digit count E.164 allows, counting the country code.
         */
        private final int E164_MAX_DIGIT = 15;

        UriResolver(List associatedUri) {
            mAssociatedUris = associatedUri;
        }

        @Override
        public String getE164SipUri() {
            String result = null;

            // Integer.parseInt throws NumberFormatException out of this method if the MCC or MNC
            // is null or not numeric.
            String mcc = TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(mSlotId).getMcc();
            String mnc = TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(mSlotId).getMnc();
            // SIP URI whose user part starts with the home country code, digits optionally separated by '-'
            String regexCC = "^sips?:\\+?"
                               + CountryCode.getCountyCodeFromMccMnc(mContext, Integer.parseInt(mcc), Integer.parseInt(mnc))
                               + "(-?[\\d]+)+(;.+(=.+)?)*@[\\w-.]+(;.+(=.+)?)*$";

            // Worked example with country code 1: "sip:+1-555-123-4567@host" matches regexCC.
            // Without dashes it has 11 digits, which is within 15, so the result is the original
            // dashed URI plus ";user=phone". The first match in list order wins.
            synchronized (mAssociatedUris) {
                for (String uri : (List<String>) mAssociatedUris) {
                     if (uri.matches(regexCC)) {
                         String withoutDashes = uri.replaceAll("-", "");
                         // The digit-count check runs on the dash-free copy, so dashes do not
                         // count toward the 15-digit limit. A 16-digit number fails here even
                         // though it passed regexCC.
                         if (withoutDashes.matches("^sips?:\\+?\\d{1," + E164_MAX_DIGIT + "}[@;].+$")) {
                             SLogger.dbg("[COMP]", mSlotId, "getE164SipUri: " + uri);
                             result = uri + USER_PHONE_ATTRIBUTE;
                             break;
                         }
                     }
                }

                if (result == null) {
                    SLogger.dbg("[COMP]", mSlotId, "getE164SipUri: E.164 based SIP URI not found");
                }
            }

            return result;
        }

        @Override
        public String getSipUri() {
            String result = null;

            synchronized (mAssociatedUris) {
                for (String uri : (List<String>) mAssociatedUris) {
                    // The prefix test is exact and case-sensitive, so "sips:" URIs are never
                    // returned here, unlike in getE164SipUri.
                    if (uri.startsWith(SIP_URI_HEADER)) {
                        SLogger.dbg("[COMP]", mSlotId, "getSipUri: " + uri);
                        result = uri;
                        break;
                    }
                }

                if (result == null) {
                    SLogger.dbg("[COMP]", mSlotId, "getSipUri: SIP URI not found");
                }
            }

            return result;
        }

        @Override
        public List getSipUris() {
            // Collects every "sip:" entry in list order and returns a new list, which is empty
            // (not null) when none match.
            List result = new ArrayList<String>();

            synchronized (mAssociatedUris) {
                for (String uri : (List<String>) mAssociatedUris) {
                    if (uri.startsWith(SIP_URI_HEADER)) {
                        SLogger.dbg("[COMP]", mSlotId, "getSipUri: " + uri);
                        result.add(uri);
                    }
                }

                if (result.isEmpty()) {
                    SLogger.dbg("[COMP]", mSlotId, "getSipUri: SIP URI not found");
                }
            }

            return result;
        }

        @Override
        public String getTelUri() {
            String result = null;

            synchronized (mAssociatedUris) {
                for (String uri : (List<String>) mAssociatedUris) {
                    // Accepts "tel:" with an optional '+', then 1 to 15 digits and optional
                    // ";name=value" parameters. "tel:+15551234567" matches; "tel:+1-555-1234" does
                    // not, because dashes are not allowed.
                    if (uri.matches("^" + TEL_URI_HEADER + "\\+?\\d{1," + E164_MAX_DIGIT + "}(;.+=.+)*$")) {
                        SLogger.dbg("[COMP]", mSlotId, "getTelUri: " + uri);
                        result = uri;
                        break;
                    }
                }

                if (result == null) {
                    SLogger.err("[COMP]", mSlotId, "getTelUri: TEL URI not found");
                }
            }

            return result;
        }

        @Override
        public String getDefaultUri() {
            // Prefers the tel URI, then the first sip: URI, and returns null when neither exists.
            String result = getTelUri();

            if (result == null) {
                result = getSipUri();
            }

            SLogger.dbg("[COMP]", mSlotId, "getDefaultUri: " + result);
            return result;
        }

        @Override
        public String getMsisdnFromUri() {
            String result = null;

            // The E.164 SIP URI, which carries the added ";user=phone", takes priority over the
            // tel URI as the source of the number.
            String e164SipUri = getE164SipUri();
            if (e164SipUri != null) {
                PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext, mSlotId, e164SipUri);
                result = phoneNumberUtil.convertUriToNumber();
            } else {
                String telUri = getTelUri();
                if (telUri != null) {
                    PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext, mSlotId, telUri);
                    result = phoneNumberUtil.convertUriToNumber();
                } else {
                    SLogger.dbg("[COMP]", mSlotId,
                                "getMsisdnFromUri: Unable to extract MSISDN from URI");
                }
            }

            return result;
        }

        @Override
        public boolean isMyContactUri(String uri) {
            synchronized (mAssociatedUris) {
                // This is an exact string comparison against the stored entries, so a URI with
                // different case or extra parameters is not treated as one of ours.
                boolean result = mAssociatedUris.contains(uri);
                SLogger.dbg("[COMP]", mSlotId,
                            "isMyContactUri: " + uri + " " + result);
                return result;
            }
        }
    }

    /**
     * Built without a Root. It is shared by the getter and the setter, so both address the same
     * entry.
     */
    static final ConfPath PATH_SHANNON_RCS_VERSION = new Builder()
        .append("ShannonRcsSolution").append("Version").build();

    @Override
    public String getShannonRcsVersion() {
        return mConfig.getStringValue(PATH_SHANNON_RCS_VERSION, "");
    }

    @Override
    public String getRcsProfileVersion() {
        // Built from the rule's own path builder with no explicit Root, unlike the User-Agent
        // lookups.
        ConfPath path = getConfPathBuilder().append("SERVICES")
                            .append("supportedRCSProfileVersions").build();
        return mConfig.getStringValue(path, "");
    }

    @Override
    public boolean setShannonRcsVersion(String val) {
        // Returns the configuration's result for the write.
        return mConfig.setValue(PATH_SHANNON_RCS_VERSION, val);
    }

    @Override
    public String[] getLboPcscfAddress() {
        // A non-empty test P-CSCF FQDN replaces the provisioned list with a single-element array.
        String lboPcscf = getTestLboPcscf();
        if (StringUtil.isEmpty(lboPcscf)) {
            return mConfig.getStringArrayValue(getConfPathBuilder().append("LBO_P-CSCF_Address")
                    .append("Address").build());
        } else {
            String[] addresses = { lboPcscf };
            SLogger.dbg("[COMP]", mSlotId, "test LBO PCSCF Address is set: " + lboPcscf);
            return addresses;
        }
    }

    @Override
    public String[] getLboPcscfAddressType() {
        // Repeats the same test as getLboPcscfAddress, so that whenever the test FQDN is used both
        // arrays hold one element and the type is "FQDN".
        if (StringUtil.isEmpty(getTestLboPcscf())) {
            return mConfig.getStringArrayValue(getConfPathBuilder().append("LBO_P-CSCF_Address")
                    .append("AddressType").build());
        } else {
            return new String[] { "FQDN" };
        }
    }

    /**
     * Reads the PCSCF_FQDN entry under the DEVICE_TEST root, built from its category path and its
     * own path.
     */
    private String getTestLboPcscf() {
        return mConfig.getStringValue(
            mConfig.getConfPathBuilder(Root.DEVICE_TEST)
            .append(DeviceProvisioning.PCSCF_FQDN.getCategoryPath())
            .append(DeviceProvisioning.PCSCF_FQDN.getPath()).build());
    }
}
