/*
 * Selects the GBA operations implementation, U or ME, that serves an authentication, using the
 * user agent and the realm. With a NAF challenge, the realm must contain an ME- or
 * UICC-application prefix followed by "@" and the NAF FQDN, and the challenge's realm is rewritten
 * to exactly that value. Without a challenge, the RealmParameterFirstPart value decides. Both
 * paths end in the same boolean selector, which throws when no GBA variant applies.
 */
package com.bravelin.rcsservice.authentication.gba;

import android.net.Uri;

import com.bravelin.rcsservice.datamodels.gba.GbaSessionData;
import com.bravelin.rcsservice.datamodels.gba.RealmParameterFirstPart;
import com.bravelin.rcsservice.datamodels.http.authentication.Authenticate;
import com.bravelin.rcsservice.datamodels.useragent.UserAgent;
import com.bravelin.rcsservice.interfaces.authentication.gba.GbaOperations;
import com.bravelin.rcsservice.log.SLogger;

public class SingleRegiGbaOperationsHelper extends GbaOperationsHelper {

    public SingleRegiGbaOperationsHelper(int slotId) {
        super(slotId);
    }

    @Override
    public GbaOperations getOperations(Authenticate authenticate, String fqdn, UserAgent userAgent) {
        String realm = authenticate.getChallengeValue("realm");

        // UICC capability is inferred only from the user agent string containing the token
        // "3gpp-gba-uicc".
        boolean isUiccCapable = userAgent.toString().contains("3gpp-gba-uicc");
        boolean isMeBasedApp = realm
                .contains(RealmParameterFirstPart.ME_BASED_APPLICATION.getString() + "@" + fqdn);
        boolean isUiccBasedApp = realm
                .contains(RealmParameterFirstPart.UICC_BASED_APPLICATION.getString() + "@" + fqdn);

        if (isMeBasedApp) {
            authenticate.putChallengeValue("realm",
                    RealmParameterFirstPart.ME_BASED_APPLICATION.getString() + "@" + fqdn);
        } else if (isUiccBasedApp) {
            authenticate.putChallengeValue("realm",
                    RealmParameterFirstPart.UICC_BASED_APPLICATION.getString() + "@" + fqdn);
        } else {
            throw new IllegalArgumentException("Server does not require GBA");
        }

        return getOperations(isUiccCapable, isMeBasedApp, isUiccBasedApp);
    }

    /**
     * Used when no challenge was received, so the realm comes from the enum rather than from
     * server text.
     */
    private GbaOperations getOperations(UserAgent uaSecProtocolId, RealmParameterFirstPart realm) {
        boolean isUiccCapable = uaSecProtocolId.toString().contains("3gpp-gba-uicc");
        boolean isMeBasedApp = realm == RealmParameterFirstPart.ME_BASED_APPLICATION;
        boolean isUiccBasedApp = realm == RealmParameterFirstPart.UICC_BASED_APPLICATION;

        return getOperations(isUiccCapable, isMeBasedApp, isUiccBasedApp);
    }

    public GbaOperations getOperations(Authenticate authenticate, UserAgent userAgent,
            GbaSessionData gbaSessionData) {
        // The expected realm suffix is the NAF authority when the realm names it, port included,
        // and otherwise the NAF host alone.
        Uri nafUri = gbaSessionData.getNafUri();
        // A null challenge selects the enum-based path.
        return authenticate != null ?
                getOperations(authenticate, authenticate.getChallengeValue("realm")
                        .contains("@" + nafUri.getAuthority()) ? nafUri.getAuthority()
                        : nafUri.getHost(), userAgent)
                : getOperations(userAgent, gbaSessionData.getRealmParameterFirstPart());
    }

    // U is the preferred. When U is not supported, use ME.
    private GbaOperations getOperations(boolean isUiccCapable, boolean isMeBasedApp, boolean isUiccBasedApp) {
        ShannonGbaOperations operations = null;
        // A UICC-capable user agent always gets U operations, even for an ME-based realm, but a
        // realm naming neither application is still rejected.
        if (isUiccCapable) {
            operations = ShannonGbaOperations.get(ShannonGbaUOperations.class);
            if (!isMeBasedApp && !isUiccBasedApp) {
                throw new IllegalArgumentException("Server does not require GBA");
            }
        } else if (isMeBasedApp) {
            operations = ShannonGbaOperations.get(ShannonGbaMeOperations.class);
        } else if (isUiccBasedApp) {
            operations = ShannonGbaOperations.get(ShannonGbaUOperations.class);
        } else {
            throw new IllegalArgumentException("Server does not require GBA");
        }

        if (operations instanceof ShannonGbaUOperations) {
            SLogger.dbg("[AUTH][GBA#]", mSlotId, "getOperations, GBA_U is selected");
        } else if (operations instanceof ShannonGbaMeOperations) {
            SLogger.dbg("[AUTH][GBA#]", mSlotId, "getOperations, GBA_ME is selected");
        }
        return operations;
    }
}
