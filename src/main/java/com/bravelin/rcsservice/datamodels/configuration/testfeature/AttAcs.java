package com.bravelin.rcsservice.datamodels.configuration.testfeature;

public class AttAcs {
    public static final String NOT_RECEIVED_ERROR_MESSAGE = "Not received in Configuration Document";

    /**
     * It is a predefined Acs Url
     */
    public enum AcsUrlPreset {
        FREE_FORM_URL("Free form URL"),
        DEFAULT_URL("Default URL"),
        XDMAR("xdmar.lab.example"),
        XDMBR("xdmbr.lab.example"),
        RCSCATT("rcsc.lab.example");

        String mPresetValue;

        AcsUrlPreset(String presetValue) {
            this.mPresetValue = presetValue;
        }

        /**
         * Looks up a preset by its display string, not the constant name, using an exact
         * case-sensitive match. Returns null when nothing matches, including for a null presetValue.
         */
        public static AcsUrlPreset getEnumByString(String presetValue) {
            for (AcsUrlPreset acsUrl : AcsUrlPreset.values()) {
                if (acsUrl.getPresetValue().equals(presetValue)) {
                    return acsUrl;
                }
            }
            return null;
        }

        public String getPresetValue() {
            return mPresetValue;
        }
    }
}
