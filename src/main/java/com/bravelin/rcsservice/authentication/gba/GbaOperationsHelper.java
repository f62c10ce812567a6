/*
 * Derives GBA bootstrapping values for a SIM slot from its telephony subscription profile: the BSF
 * host name, the BSF URI built from it, an initial digest Authorization, and a NAF identifier made
 * by joining two byte arrays. Subclasses supply the GbaOperations for a challenge, and getDefault
 * returns a ShannonGbaOperationsHelper.
 */
package com.bravelin.rcsservice.authentication.gba;

import com.bravelin.rcsservice.datamodels.gba.GbaSessionData;
import com.bravelin.rcsservice.datamodels.http.authentication.Authenticate;
import com.bravelin.rcsservice.datamodels.http.authentication.Authorization;
import com.bravelin.rcsservice.datamodels.http.authentication.AuthorizationDigest;
import com.bravelin.rcsservice.datamodels.useragent.UserAgent;
import com.bravelin.rcsservice.interfaces.authentication.gba.GbaOperations;
import com.bravelin.rcsservice.util.StringUtil;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.nio.ByteBuffer;

public abstract class GbaOperationsHelper {
    static final String TAG = "[AUTH][GBA#]";

    protected int mSlotId;

    public GbaOperationsHelper(int slotId) {
        mSlotId = slotId;
    }

    /**
     * Each call builds a new instance; no helper is cached per slot.
     */
    public static GbaOperationsHelper getDefault(int slotId) {
        return new ShannonGbaOperationsHelper(slotId);
    }

    public abstract GbaOperations getOperations(Authenticate authenticate,
                                                String nonce, UserAgent userAgent);

    public String getBsfFqdn(int slotId) {
        String bsfFqdn = getDomain(slotId);

        // Example: domain "example.net" gives "bsf.example.net", while an empty domain with MNC
        // "01" and MCC "310" gives "bsf.mnc01.mcc310.pub.3gppnetwork.org".
        if (StringUtil.isEmpty(bsfFqdn)) {
            // Domain is not available, so fall back to the default BSF host.
            String mnc = getMnc(slotId);
            String mcc = getMcc(slotId);
            // MNC and MCC are inserted exactly as the profile returns them, with no padding added
            // here.
            bsfFqdn = "bsf.mnc" + mnc + ".mcc" + mcc + ".pub.3gppnetwork.org";
        } else {
            bsfFqdn = "bsf." + bsfFqdn;
        }

        return bsfFqdn;
    }

    public Authorization getInitialBootstrappingAuthorization(
            int slotId, GbaSessionData gbaSessionData) {
        AuthorizationDigest authParam = new AuthorizationDigest();

        authParam.putChallengeValue(
                "username", gbaSessionData.getPrivateUserIdentity());
        authParam.putChallengeValue("realm", getBsfFqdn(slotId));
        // Nonce and response stay empty in this first request, while realm and uri each resolve
        // the BSF host through getBsfFqdn.
        authParam.putChallengeValue("nonce", "");
        authParam.putChallengeValue("uri", getBsfUri(slotId));
        authParam.putChallengeValue("response", "");
        return authParam;
    }

    public String getBsfUri(int slotId) {
        return "https://" + getBsfFqdn(slotId) + "/";
    }

    public byte[] getNafId(byte[] naf, byte[] ip) {
        // The buffer is sized exactly to both inputs, so array() returns the naf bytes followed by
        // the ip bytes with no separator; a null input throws.
        ByteBuffer buf = ByteBuffer.allocate(naf.length + ip.length);
        buf.put(naf);
        buf.put(ip);
        return buf.array();
    }

    /**
     * These getters read the profile afresh on each call, for the slot passed in rather than
     * mSlotId.
     */
    public String getDomain(int slotId) {
        return TelephonyProxy.get()
                .getReceivable().getTelephonySubscriptionProfile(slotId).getDomain();
    }

    public String getMnc(int slotId) {
        return TelephonyProxy.get()
                .getReceivable().getTelephonySubscriptionProfile(slotId).getMnc();
    }

    public String getMcc(int slotId) {
        return TelephonyProxy.get()
                .getReceivable().getTelephonySubscriptionProfile(slotId).getMcc();
    }
}
