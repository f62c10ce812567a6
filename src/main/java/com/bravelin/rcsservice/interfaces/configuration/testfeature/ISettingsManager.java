/*
 * Exposes shared settings state: paired setters and getters for the active preset name, slot ID
 * and config file name; an IConfPersistAccessible from getCa; an Android ProvisioningManager from
 * getImsConfig; and savePresetSettings, which takes a Context and an XML DOM Element.
 */
package com.bravelin.rcsservice.interfaces.configuration.testfeature;

import android.content.Context;
import android.telephony.ims.ProvisioningManager;

import com.bravelin.rcsservice.configuration.IConfPersistAccessible;

import org.w3c.dom.Element;

public interface ISettingsManager {
  IConfPersistAccessible getCa();

  void savePresetSettings(Context context, Element element);

  void setActivePreset(String activePreset);

  String getActivePreset();

  void setActiveSlotId(int slotId);

  int getActiveSlot();

  void setConfigFile(String activeConfigFile);

  String getActiveConfigFile();

  ProvisioningManager getImsConfig();
}
