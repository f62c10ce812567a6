/*
 * Reads test-feature settings for a SIM slot from the configuration store under the device-test
 * root, and offers small helpers for the settings screens. Each read builds a ConfPath from the
 * root, then the constant's category path, then its own path, and asks an IConfPersistAccessible
 * for a typed value. The slot-based methods fetch the per-slot access interface themselves and
 * return a fixed default when nothing is stored. The getXFromTestFeature methods take the access
 * interface from the caller and also fall back to their default when the read throws a
 * NullPointerException. The remaining helpers turn text, spinner selections and the build type
 * into plain values.
 */
package com.bravelin.rcsservice.configuration.testfeature;

import android.content.Context;
import android.os.Build;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.datamodels.types.settings.FakeCapab;
import com.bravelin.rcsservice.datamodels.types.settings.General;
import com.bravelin.rcsservice.datamodels.types.settings.ISettingsConstant;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.List;

public class SettingsUtil {
  private static final String TAG = "[CONF][TEST]";

  // RCS Settings Util

  public static boolean isUsingFakeCapab(@NonNull Context context, int slotId) {
    // Each slot gets its own access interface from IConfPersistManager, so the same key can hold
    // different values per slotId. A missing entry reads as false. Unlike the getXFromTestFeature
    // helpers below, a NullPointerException from the store is not caught here.
    IConfPersistAccessible accessInterface =
        IConfPersistManager.getInstance(context, slotId).getAccessInterface();
    return accessInterface.getBooleanObjectValue(
        buildTestFeatureConfPath(accessInterface, FakeCapab.IS_USING_FAKE_CAPAB),
        Boolean.valueOf(false));
  }

  public static boolean isFakeCapabEnabled(
      @NonNull Context context, int slotId, @NonNull FakeCapab capab) {
    IConfPersistAccessible accessInterface =
        IConfPersistManager.getInstance(context, slotId).getAccessInterface();
    // The FakeCapab constant itself is the key, so each capability has its own on/off flag; an
    // unset flag reads as false.
    return accessInterface.getBooleanObjectValue(
        buildTestFeatureConfPath(accessInterface, capab), Boolean.valueOf(false));
  }

  public static boolean isUsingManualMaxAdhocGroupSize(@NonNull Context context, int slotId) {
    IConfPersistAccessible accessInterface =
        IConfPersistManager.getInstance(context, slotId).getAccessInterface();
    return accessInterface.getBooleanObjectValue(
        buildTestFeatureConfPath(accessInterface, General.USE_MANUAL_MAX_ADHOC_GROUP_SIZE),
        Boolean.valueOf(false));
  }

  public static int getMaxAdhocGroupSize(@NonNull Context context, int slotId) {
    IConfPersistAccessible accessInterface =
        IConfPersistManager.getInstance(context, slotId).getAccessInterface();
    // Returns 0 when no size is stored, so a caller cannot tell an unset value from a stored 0.
    return accessInterface.getIntegerObjectValue(
        buildTestFeatureConfPath(accessInterface, General.MAX_ADHOC_GROUP_SIZE),
        Integer.valueOf(0));
  }

  public static boolean isUsingManualMaxSizeFileTr(@NonNull Context context, int slotId) {
    IConfPersistAccessible accessInterface =
        IConfPersistManager.getInstance(context, slotId).getAccessInterface();
    return accessInterface.getBooleanObjectValue(
        buildTestFeatureConfPath(accessInterface, General.USE_MANUAL_MAX_SIZE_FILE_TR),
        Boolean.valueOf(false));
  }

  public static long getMaxSizeFileTr(@NonNull Context context, int slotId) {
    IConfPersistAccessible accessInterface =
        IConfPersistManager.getInstance(context, slotId).getAccessInterface();
    // Falls back to 20480 when nothing is stored; the value is read as a long.
    return accessInterface.getLongObjectValue(
        buildTestFeatureConfPath(accessInterface, General.MAX_SIZE_FILE_TR), Long.valueOf(20480L));
  }

  // Generic utils

  public static ConfPath buildTestFeatureConfPath(
      @NonNull IConfPersistAccessible accessInterface, @NonNull ISettingsConstant constant) {
    // Splits the constant into its category path and leaf path, the same two parts the typed
    // getters below append inline.
    return buildTestFeatureConfPath(
        accessInterface, constant.getCategoryPath(), constant.getPath());
  }

  private static ConfPath buildTestFeatureConfPath(
      @NonNull IConfPersistAccessible accessInterface,
      @NonNull String categoryPath,
      @NonNull String path) {
    // Order matters: the DEVICE_TEST root comes first, then the category, then the leaf. For
    // example, a constant with category C and path P yields root, C, P in that order.
    return accessInterface
        .getConfPathBuilder(ConfPath.Root.DEVICE_TEST)
        .append(categoryPath)
        .append(path)
        .build();
  }

  @NonNull
  public static String getStringFromTestFeature(
      @NonNull IConfPersistAccessible accessInterface,
      @NonNull ISettingsConstant constant,
      @NonNull String defaultValue) {
    // Only a NullPointerException during building or reading is caught; any other exception
    // reaches the caller.
    try {
      @Nullable
      String value =
          accessInterface.getStringValue(
              accessInterface
                  .getConfPathBuilder(ConfPath.Root.DEVICE_TEST)
                  .append(constant.getCategoryPath())
                  .append(constant.getPath())
                  .build());
      // A null value means nothing is stored, so it falls through to the default just like the
      // catch branch does.
      if (value != null) {
        return value;
      }
    } catch (NullPointerException e) {
      SLogger.warn(
          TAG,
          -1,
          "getStringFromTestFeature, "
              + "Failed to read from ConfPersistAccessible. Returning default value ("
              + defaultValue
              + ")");
    }
    return defaultValue;
  }

  @NonNull
  public static Integer getIntegerFromTestFeature(
      @NonNull IConfPersistAccessible accessInterface,
      @NonNull ISettingsConstant constant,
      int defaultValue) {
    Integer returnValue;
    try {
      @Nullable
      Integer value =
          accessInterface.getIntegerObjectValue(
              accessInterface
                  .getConfPathBuilder(ConfPath.Root.DEVICE_TEST)
                  .append(constant.getCategoryPath())
                  .append(constant.getPath())
                  .build());
      // The stored Integer is returned when present, otherwise defaultValue is boxed. For example,
      // with nothing stored and a default of 5, the result is 5.
      returnValue = value == null ? defaultValue : value;
    } catch (NullPointerException e) {
      SLogger.warn(
          TAG,
          -1,
          "getIntegerFromTestFeature, "
              + "Failed to read from ConfPersistAccessible. Returning default value ("
              + defaultValue
              + ")");
      returnValue = defaultValue;
    }
    return returnValue;
  }

  @NonNull
  public static Long getLongFromTestFeature(
      @NonNull IConfPersistAccessible accessInterface,
      @NonNull ISettingsConstant constant,
      @NonNull Long defaultValue) {
    try {
      @Nullable
      Long value =
          accessInterface.getLongObjectValue(
              accessInterface
                  .getConfPathBuilder(ConfPath.Root.DEVICE_TEST)
                  .append(constant.getCategoryPath())
                  .append(constant.getPath())
                  .build());
      // Logs both the stored value, which may be null, and the default before choosing between
      // them.
      SLogger.dbg(TAG, -1, "getLongFromTestFeature : " + value + ", defaultValue : " +
          defaultValue);
      if (value != null) {
        return value;
      }
    } catch (NullPointerException e) {
      SLogger.warn(
          TAG,
          -1,
          "Failed to read from ConfPersistAccessible. Returning default value ("
              + defaultValue
              + ")");
    }
    return defaultValue;
  }

  @NonNull
  public static Boolean getBooleanFromTestFeature(
      @NonNull IConfPersistAccessible accessInterface,
      @NonNull ISettingsConstant constant,
      boolean defaultValue) {
    Boolean returnValue;
    try {
      @Nullable
      Boolean value =
          accessInterface.getBooleanObjectValue(
              accessInterface
                  .getConfPathBuilder(ConfPath.Root.DEVICE_TEST)
                  .append(constant.getCategoryPath())
                  .append(constant.getPath())
                  .build());
      // Same fallback as the integer getter: a null value or a caught NullPointerException both
      // give defaultValue.
      returnValue = value == null ? defaultValue : value;
    } catch (NullPointerException e) {
      SLogger.warn(
          TAG,
          -1,
          "Failed to read from ConfPersistAccessible. Returning default value ("
              + defaultValue
              + ")");
      returnValue = defaultValue;
    }
    return returnValue;
  }

  /**
   * An empty or non-numeric field gives -1. For example, "42" returns 42 and "" returns -1.
   */
  public static int getIntValueFromView(@NonNull EditText editText) {
    String editTextString = editText.getText().toString();
    int defaultReturnValue = -1;
    return parseIntOrReturnDefault(editTextString, defaultReturnValue);
  }

  /**
   * The parameter is overwritten only when parsing succeeds, so the catch branch logs and returns
   * the untouched default. For example, " 7" with a leading space fails to parse and returns the
   * default.
   */
  public static int parseIntOrReturnDefault(@NonNull String text, int defaultReturnValue) {
    try {
      defaultReturnValue = Integer.parseInt(text);
    } catch (Exception e) {
      SLogger.warn(
          TAG,
          -1,
          "Error while parsing String to int. Returning default value ("
              + defaultReturnValue
              + ").");
    }
    return defaultReturnValue;
  }

  public static int getSelectedItemOrReturnDefault(
      @NonNull List<String> list, @NonNull Spinner spinner, int defaultReturnValue) {
    try {
      // indexOf returns -1 when the selected text is not in the list. The default only comes back
      // when an exception is thrown, such as when nothing is selected and getSelectedItem() yields
      // null.
      defaultReturnValue = list.indexOf(spinner.getSelectedItem().toString());
    } catch (Exception e) {
      SLogger.warn(
          TAG,
          -1,
          "Error while getting selected item. Returning default value ("
              + defaultReturnValue
              + ").");
    }
    return defaultReturnValue;
  }

  public static int getSelectedItemOrReturnDefault(
      @NonNull List<String> list, @NonNull String item, int defaultReturnValue) {
    try {
      // An item that is not in the list gives -1 from indexOf, not defaultReturnValue; the default
      // is returned only if indexOf throws.
      defaultReturnValue = list.indexOf(item);
    } catch (Exception e) {
      SLogger.warn(
          TAG,
          -1,
          "Error while getting selected item. Returning default value ("
              + defaultReturnValue
              + ").");
    }
    return defaultReturnValue;
  }

  public static boolean isProductionBuild() {
    final String buildType = Build.TYPE;
    // Only a non-empty build type other than "eng" and "userdebug" counts as production, such as
    // "user". An empty Build.TYPE counts as non-production.
    return !StringUtil.isEmpty(buildType)
        && !buildType.equals("eng")
        && !buildType.equals("userdebug");
  }
}
