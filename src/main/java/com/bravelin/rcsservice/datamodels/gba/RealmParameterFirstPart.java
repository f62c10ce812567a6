/*
 * Pairs each GBA bootstrapping variant with its fixed realm prefix string, so getString writes it
 * out and the static lookup parses it back.
 */
package com.bravelin.rcsservice.datamodels.gba;

public enum RealmParameterFirstPart {
    ME_BASED_APPLICATION("3GPP-bootstrapping"),
    UICC_BASED_APPLICATION("3GPP-bootstrapping-uicc"),
    GBA_DIGEST("3GPP-bootstrapping-digest");

    private final String mString;

    RealmParameterFirstPart(String string) {
        this.mString = string;
    }

    public String getString() {
        return mString;
    }

    /**
     * Linear scan with exact, case-sensitive equals; unknown text or null input yields null rather
     * than an exception, so callers must check.
     */
    public static RealmParameterFirstPart getRealmParameterFirstPartByString(String userInformation) {
        for (RealmParameterFirstPart realmParameterFirstPart : RealmParameterFirstPart.values()) {
            if (realmParameterFirstPart.mString.equals(userInformation)) {
                return realmParameterFirstPart;
            }
        }

        return null;
    }
}
