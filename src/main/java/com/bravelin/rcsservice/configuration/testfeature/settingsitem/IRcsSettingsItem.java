/*
 * Contract for an item that pairs a View with one setting: callers take the view from getView,
 * load stored values with refreshUi, persist edits with setValue, and check a preset element with
 * comparePresetValueToDb, which also appends a summary to the caller's builder.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsitem;

import android.content.Context;
import android.view.View;

import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.ComparisonResult;

import org.w3c.dom.Element;

public interface IRcsSettingsItem {
    String TAG = "[CONF][TEST]";


    /**
     * Declared as Object so implementations can narrow it, as EditTextRcsSettingsItem does with
     * ISettingsConstant.
     */
    Object getSettingsConstant();

    View getView();

    void setValue(Context context, IConfPersistAccessible confPersistAccessor);

    void refreshUi(Context context, IConfPersistAccessible confPersistAccessor);

    ComparisonResult comparePresetValueToDb(Context context, Element element,
                                            IConfPersistAccessible confPersistAccessor,
                                            StringBuilder comparedItems);

    // Toggles items whose state depends on this item
    void toggleDependentItems();
}
