/*
 * Static helpers for the MSRP layer: builders for header values and tags, an access-network string
 * built from the current service state and cell identity, and buffer-size and timeout values
 * picked by data network type. getTimeout supplies the delay for the transaction timers in
 * MsrpTransaction, and checkSessionIdentifiers compares the session part of two MSRP URIs. When no
 * Context is available, the telephony-based methods return a fallback (empty string or 0).
 * getBufferSize and getTimeout also return 0 without the READ_PRIVILEGED_PHONE_STATE permission.
 */
package com.bravelin.rcsservice.connection.msrp;

import android.content.Context;
import android.telephony.AccessNetworkConstants;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.ArrayList;
import java.util.Arrays;

public class MsrpUtil {

    private static final String TAG = "[CONN][MSRP]";

    public MsrpUtil() {
    }

    /**
     * Drops the two-character sequences backslash-n and backslash-r exactly as written in the
     * literals; trim() then removes leading and trailing whitespace, which includes real CR and LF
     * characters.
     */
    static String removeCRLF(String text) {
        return text.replace("\\n", "").replace("\\r", "").trim();
    }

    /**
     * Splits on colon-space and cleans the second token, so "Message-ID: abc\r\n" gives "abc"; a
     * value that contains another ": " keeps only the part before it, and a header without the
     * separator yields null.
     */
    public static String makeStringValue(String header) {
        String[] tokens = header.trim().split(": ");
        return tokens.length >= 2?removeCRLF(tokens[1]):null;
    }

    /**
     * Token "x" gives "<x>", and makeCloseTag("x") gives "</x>".
     */
    static String makeOpenTag(String token) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<").append(token).append(">");
        return stringBuilder.toString();
    }

    static String makeCloseTag(String token) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("</").append(token).append(">");
        return stringBuilder.toString();
    }

    /**
     * Returns "" when context is null. The access type comes first only for FDD or TDD duplex
     * modes. Next is utran-cell-id-3gpp= with MCC and MNC from the subscription profile, then a
     * 4-hex-digit area code and a 7-hex-digit cell ID for each PS-domain WWAN registration. Each
     * SecurityException is caught and printed, so whatever was built before it is still returned.
     */
    static String getPANIHeader(Context context, int slotId) {
        if(context == null) {
            SLogger.dbg("[CONN][MSRP]", Integer.valueOf(slotId), "Context is not ready");
            return "";
        } else {
            TelephonyManager telephonyManager =

                    (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            StringBuilder stringBuilder = new StringBuilder();

            ServiceState serviceState = null;

            try {

                if (telephonyManager != null) {

                    serviceState = telephonyManager.getServiceState();

                } else {

                    SLogger.dbg("[CONN][MSRP]", Integer.valueOf(slotId), "getPANIHeader telephonyManager is null");

                }

                if (serviceState != null) {

                    switch (serviceState.getDuplexMode()) {

                        case ServiceState.DUPLEX_MODE_FDD:

                            stringBuilder.append("MyFeatures.PANI: 3GPP-").append("E-UTRAN-FDD").append(";");

                            break;

                        case ServiceState.DUPLEX_MODE_TDD:

                            stringBuilder.append("MyFeatures.PANI: 3GPP-").append("E-UTRAN-TDD").append(";");

                            break;

                        default:

                            SLogger.dbg("[CONN][MSRP]", Integer.valueOf(slotId), "getPANIHeader serviceState is " +

                                    serviceState.getDuplexMode());

                    }

                } else {

                    SLogger.dbg("[CONN][MSRP]", Integer.valueOf(slotId), "getPANIHeader serviceState is null");

                }

            } catch (SecurityException e) {

                e.printStackTrace();

            }

            TelephonyInfo telephonyInfo =

                    TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(slotId);

            // Appended whether or not the service state could be read, so without a service state
            // the result ends with just MCC and MNC.
            stringBuilder.append("utran-cell-id-3gpp=");

            stringBuilder.append(telephonyInfo.getMcc()).append(telephonyInfo.getMnc());

            try {

                if (serviceState != null) {

                    // Each matching registration appends its own area and cell digits, so more
                    // than one PS WWAN entry produces concatenated groups.
                    for (final NetworkRegistrationInfo registrationInfo : serviceState

                            .getNetworkRegistrationInfoList()) {

                        // Serving PS domain.

                        if (registrationInfo.getDomain()

                                == NetworkRegistrationInfo.DOMAIN_PS

                                // Registered to WWAN.

                                && registrationInfo.getTransportType()

                                == AccessNetworkConstants.TRANSPORT_TYPE_WWAN) {

                            final CellIdentity cellIdentity = registrationInfo.getCellIdentity();

                            if (cellIdentity instanceof CellIdentityWcdma) {

                                CellIdentityWcdma identityWcdma = (CellIdentityWcdma) cellIdentity;

                                // WCDMA and GSM use LAC and CID, LTE uses TAC and CI; the 16 and
                                // 28 are bit widths, which appendZero turns into 4 and 7 hex
                                // digits.
                                stringBuilder.append(appendZero(slotId,

                                        Integer.toHexString(identityWcdma.getLac()), 16));

                                stringBuilder.append(appendZero(slotId,

                                        Integer.toHexString(identityWcdma.getCid()), 28));

                            } else if (cellIdentity instanceof CellIdentityLte) {

                                CellIdentityLte identityLte = (CellIdentityLte) cellIdentity;

                                stringBuilder.append(appendZero(slotId,

                                        Integer.toHexString(identityLte.getTac()), 16));

                                stringBuilder.append(appendZero(slotId,

                                        Integer.toHexString(identityLte.getCi()), 28));

                            } else if (cellIdentity instanceof CellIdentityGsm) {

                                CellIdentityGsm identityGsm = (CellIdentityGsm) cellIdentity;

                                stringBuilder.append(appendZero(slotId,

                                        Integer.toHexString(identityGsm.getLac()), 16));

                                stringBuilder.append(appendZero(slotId,

                                        Integer.toHexString(identityGsm.getCid()), 28));

                            } else {

                                // Any other cell identity type, including a null one, is written
                                // as zero digits of the same widths.
                                stringBuilder.append(appendZero(slotId, "0", 16));

                                stringBuilder.append(appendZero(slotId, "0", 28));

                            }

                        }

                    }

                }

            } catch (SecurityException e) {

                e.printStackTrace();

            }

            SLogger.dbg("[CONN][MSRP]", Integer.valueOf(slotId), "getPANIHeader: " + stringBuilder.toString());

            return stringBuilder.toString();
        }
    }

    /**
     * Returns a byte count: 1024 * 1024 = 1048576 on LTE, IWLAN or NR, and 500 * 1024 = 512000
     * otherwise, including when TelephonyManager is null. It returns 0 when there is no context or
     * when the permission check does not return PERMISSION_GRANTED (0).
     */
    static int getBufferSize(Context context, int slotId) {
        if(context == null) {
            SLogger.dbg("[CONN][MSRP]", Integer.valueOf(slotId), "Context is not ready");
            return 0;
        } else {
            TelephonyManager telephonyManager =

                    (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);


            if(ContextCompat.checkSelfPermission(context, "android.permission.READ_PRIVILEGED_PHONE_STATE") != 0) {
                SLogger.dbg("[CONN][MSRP]", Integer.valueOf(slotId), "getBufferSize, permission of READ_PRIVILEGED_PHONE_STATE is required");
                return 0;
            } else {
                int defaultMtu = 500;
                if(telephonyManager != null) {
                    int networkType = telephonyManager.getDataNetworkType();
                    switch (networkType) {

                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                        case TelephonyManager.NETWORK_TYPE_NR:
                            defaultMtu = 1024;
                            break;
                        default:
                            SLogger.err("[CONN][MSRP]", Integer.valueOf(slotId), "Unhandled network type: " + TelephonyManager.getNetworkTypeName(networkType));
                    }
                    SLogger.dbg("[CONN][MSRP]", Integer.valueOf(slotId), "getBufferSize, network type(" + TelephonyManager.getNetworkTypeName(networkType) + "): " + (defaultMtu * 1024));
                }
                return defaultMtu * 1024;
            }

        }
    }








    /**
     * Left-pads a hex string to max/4 digits by adding (max - length*4)/4 zeros. For max 16 and
     * "1f", (16 - 8)/4 = 2 gives "001f"; for max 28 and "abc", (28 - 12)/4 = 4 gives "0000abc". A
     * string already longer than that gets no padding and is not cut.
     */
    private static String appendZero(int slotId, String hexValue, int max) {
        SLogger.dbg("[CONN][MSRP]", Integer.valueOf(slotId), "appendZero, value: " + hexValue + ", size: " + max);
        int append = (max - hexValue.length() * 4) / 4;
        StringBuilder stringBuilder = new StringBuilder();

        while(append > 0) {
            stringBuilder.append("0");
            --append;
        }

        stringBuilder.append(hexValue);
        return stringBuilder.toString();
    }

    /**
     * Copies into an ArrayList so the result can grow, unlike the fixed-size list from
     * Arrays.asList; this is an instance method, so it needs a MsrpUtil object.
     */
    @SafeVarargs
    public final ArrayList aList(Object... values) {
        return new ArrayList(Arrays.asList(values));
    }

    /**
     * Milliseconds for the transaction timeout: 60000 on LTE, IWLAN or NR, and 120000 on other
     * types or when TelephonyManager is null. It returns 0 when there is no context or the
     * permission is missing, and MsrpTransaction passes the value straight to Timer.schedule.
     */
    static int getTimeout(Context context, int slotId) {
        if(context == null) {
            SLogger.dbg("[CONN][MSRP]", Integer.valueOf(slotId), "Context is not ready");
            return 0;
        } else {
            TelephonyManager telephonyManager =

                    (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            if(ContextCompat.checkSelfPermission(context, "android.permission.READ_PRIVILEGED_PHONE_STATE") != 0) {
                SLogger.dbg("[CONN][MSRP]", Integer.valueOf(slotId), "getTimeout, permission of READ_PRIVILEGED_PHONE_STATE is required");
                return 0;
            } else {
                int timeout = 120000;
                if(telephonyManager != null) {
                    int networkType = telephonyManager.getDataNetworkType();
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            timeout = 60000;
                            break;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            timeout = 60000;
                            break;
                        default: {
                            SLogger.err("[CONN][MSRP]", Integer.valueOf(slotId), "Unhandled network type: " + TelephonyManager.getNetworkTypeName(networkType));
                        }
                    }
                    SLogger.dbg("[CONN][MSRP]", Integer.valueOf(slotId), "getTimeout, network type(" + TelephonyManager.getNetworkTypeName(networkType) + "): " + timeout);
                }

                return timeout;
            }
        }
    }



    /**
     * True only when both URIs are non-null, both yield a session ID, and the IDs match after
     * trimming; the log messages call localUri fromUri and remoteUri toUri.
     */
    static boolean checkSessionIdentifiers(int slotId, String localUri, String remoteUri) {
        if(localUri == null) {
            SLogger.dbg("[CONN][MSRP]", Integer.valueOf(slotId), "fromUri is null");
            return false;
        } else if(remoteUri == null) {
            SLogger.dbg("[CONN][MSRP]", Integer.valueOf(slotId), "toUri is null ");
            return false;
        } else {
            // Session id is the part between the last '/' and the first ';'
            String localSessionId = getSessionId(localUri);
            String remoteSessionId = getSessionId(remoteUri);
            if(localSessionId == null || remoteSessionId == null) {
                SLogger.dbg("[CONN][MSRP]", Integer.valueOf(slotId), "checkSessionIdentifiers, malformed uri");
                return false;
            } else if(localSessionId.trim().equals(remoteSessionId.trim())) {
                return true;
            } else {
                SLogger.dbg("[CONN][MSRP]", Integer.valueOf(slotId), "checkSessionIdentifiers, Id1 " + localSessionId + " Id2 " + remoteSessionId);
                return false;
            }
        }
    }

    private static String getSessionId(String uri) {
        int begin = uri.lastIndexOf(47) + 1;
        int end = uri.indexOf(59);
        if(end < 0 || end < begin) {
            return null;
        }
        return uri.substring(begin, end);
    }
}
