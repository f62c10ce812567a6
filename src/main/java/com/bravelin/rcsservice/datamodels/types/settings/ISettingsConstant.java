/*
 * Settings-key enums implement this to give a key path and a category path; two XML file names are
 * shared here.
 */
package com.bravelin.rcsservice.datamodels.types.settings;

public interface ISettingsConstant {
    String RCS_CONFIG_PRESETS = "rcs_settings_presets.xml";
    String TEST_PRESET_MAPPING = "cmw_test_preset_mapping.xml";

    String getCategoryPath();

    String getPath();
}
