/*
 * Chooses which GBA implementation handles a challenge from the user agent and the realm value,
 * and rewrites the challenge's realm to the exact form it matched.
 */
package com.bravelin.rcsservice.authentication.gba;

import com.bravelin.rcsservice.datamodels.gba.RealmParameterFirstPart;
import com.bravelin.rcsservice.datamodels.http.authentication.Authenticate;
import com.bravelin.rcsservice.datamodels.useragent.UserAgent;
import com.bravelin.rcsservice.interfaces.authentication.gba.GbaOperations;
import com.bravelin.rcsservice.log.SLogger;

public class ShannonGbaOperationsHelper extends GbaOperationsHelper {
    public ShannonGbaOperationsHelper(final int slotId) {
        super(slotId);
    }

    @Override
    public GbaOperations getOperations(final Authenticate authenticate, final String serverName,
            final UserAgent userAgent) {
        GbaOperations gba;

        // Each expected realm is a first-part string joined to serverName with "@". The server's
        // realm only has to contain it, so extra text around it still matches.
        final String realm = authenticate.getChallengeValue("realm");
        final String meRealm = RealmParameterFirstPart.ME_BASED_APPLICATION.getString()
                + "@" + serverName;
        final String uiccRealm = RealmParameterFirstPart.UICC_BASED_APPLICATION.getString()
                + "@" + serverName;
        final boolean uagentIsUiccBased = userAgent.toString().contains(
                "3gpp-gba-uicc");
        final boolean realmResultMe = realm.contains(meRealm);
        final boolean realmResultUicc = realm.contains(uiccRealm);

        // A user agent containing "3gpp-gba-uicc" always gets ShannonGbaUOperations, even for an
        // ME realm; only the realm rewrite depends on which form matched, checking the ME form
        // first.
        if (uagentIsUiccBased) {
            gba = ShannonGbaOperations.get(ShannonGbaUOperations.class);
            if (realmResultMe) {
                authenticate.putChallengeValue("realm", meRealm);
            } else if (realmResultUicc) {
                authenticate.putChallengeValue("realm", uiccRealm);
            } else {
                throw new IllegalArgumentException("Server does not require GBA");
            }
        } else {
            // Otherwise the realm decides, ME form first, so a realm containing both forms selects
            // ShannonGbaMeOperations.
            if (realmResultMe) {
                gba = ShannonGbaOperations.get(ShannonGbaMeOperations.class);
                authenticate.putChallengeValue("realm", meRealm);
            } else if (realmResultUicc) {
                gba = ShannonGbaOperations.get(ShannonGbaUOperations.class);
                authenticate.putChallengeValue("realm", uiccRealm);
            } else {
                // A realm containing neither form throws in both branches, so no implementation is
                // returned.
                throw new IllegalArgumentException("Server does not require GBA");
            }
        }

        // Logs which implementation was chosen before returning it.
        if (gba instanceof ShannonGbaUOperations) {
            SLogger.dbg("[AUTH][GBA#]", mSlotId, "getOperations, GbaU is selected");
        } else if (gba instanceof ShannonGbaMeOperations) {
            SLogger.dbg("[AUTH][GBA#]", mSlotId, "getOperations, GbaME is selected");
        }
        return gba;
    }
}
