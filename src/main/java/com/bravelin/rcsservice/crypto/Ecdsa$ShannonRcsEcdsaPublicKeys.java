package com.bravelin.rcsservice.crypto;

/**
 * DER encoded Public keys.
 */
enum Ecdsa$ShannonRcsEcdsaPublicKeys {

    /**
     * The constant names are the lookup keys used by Ecdsa.getPublicKey(). Each value is Base64 of
     * a DER public key and is used as given.
     */
    VERSION_0_01(
            "MIGbMBAGByqGSM49AgEGBSuBBAAjA4GGAAQB3BAy/YTwphuda2rU3+SLNH5c+X7Xrhk" +
                    "LAKq7pYwVCiy7oHiZHVRmFKRZw0ErdoAIIlXMFJ5Bs5AwUCM3oU3M/vsA40o+wMnu8G" +
                    "JZCSmDVxCZ8Km3AA2ZjnjqOGOtxH8h8G53uHIoNO4Y6QH2q4XF3zv/xv6QHqCq3fop+" +
                    "zTkihfaU0A="),
    VERSION_0_02(
            "MIGbMBAGByqGSM49AgEGBSuBBAAjA4GGAAQAfgs+uyX030euwX2sRoPx2mvg8Vj2nFl" +
                    "e0WDDRLfBwBGlrL82buutI0JHLypans3AgnaN/vqwoKi1oif7I0fs+MMBq5bvljmu8x" +
                    "hjJwwd2t0QzH9kYaJmWbZeyV0o0Mu7uISv9GUwhg9PqaXD126a8SjYJ2AcfNsj9f2CW" +
                    "NYYzyDRgrw=");

    private final String mValue;

    Ecdsa$ShannonRcsEcdsaPublicKeys(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
