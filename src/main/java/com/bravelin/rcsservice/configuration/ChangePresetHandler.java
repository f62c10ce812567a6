/*
 * Switches the active preset from an intent. The "ClassName" extra is mapped to a preset name,
 * which is set as active in the settings manager. If an XML element exists for that preset, its
 * settings are then saved.
 */
package com.bravelin.rcsservice.configuration;

import android.content.Context;
import android.content.Intent;

import com.bravelin.rcsservice.configuration.testfeature.PresetParser;
import com.bravelin.rcsservice.configuration.testfeature.SettingsManager;
import com.bravelin.rcsservice.interfaces.configuration.testfeature.ISettingsManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import org.w3c.dom.Element;

class ChangePresetHandler {

    private static final String CLASS_NAME = "ClassName";

    private ChangePresetHandler() {
    }

    static void startChangePresetAction(Context context, Intent intent) {
        // With a null context it only logs, and nothing changes.
        if (context == null) {
            SLogger.dbg("[CONF]", -1, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            return;
        }

        // Every call below gets the application context, not the caller's context.
        context = context.getApplicationContext();

        // Resolve the preset mapped to the class name given in the intent
        String changePresetType = PresetParser.getPresetFromMapping(context, intent.getStringExtra(CLASS_NAME));

        ISettingsManager settingsManager = SettingsManager.getInstance(context);
        settingsManager.setActivePreset(changePresetType);

        // If no element matches the preset name, the active preset has already changed but no
        // settings are saved.
        Element element = PresetParser.getElementByPresetName(context, changePresetType);
        if (element != null) {
            settingsManager.savePresetSettings(context, element);
        }
    }


}
