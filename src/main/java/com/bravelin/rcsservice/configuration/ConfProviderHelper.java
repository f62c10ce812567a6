/*
 * Stores RCS configuration values as rows of a content provider, keyed by slot, subscription, path
 * and configuration type, and keeps values in the plaintext column or in the ciphertext columns
 * depending on whether encryption is on and the path is in the private-data set. The constructor
 * starts a background worker thread. init registers the updaters and posts a load of the bundled
 * default profiles to that worker. Every typed getter builds the same selection arguments, reads
 * the first matching row through getValue and parses it, turning a missing row, a bad format or an
 * error into null. Writers query first, then insert a provisioned row or update the matches.
 */
package com.bravelin.rcsservice.configuration;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.HandlerThread;

import com.bravelin.rcsservice.configuration.ConfPath.Root;
import com.bravelin.rcsservice.crypto.AesCipher;
import com.bravelin.rcsservice.interfaces.compatibility.devprov.IDevProvRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.StringUtil;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/*
 * Reads and writes RCS configuration values through the configuration content provider.
 */
public class ConfProviderHelper extends ConfPersistHelper {

  /**
   * Columns returned by every lookup; getValue reads the plaintext column by name, and the cursor
   * also carries the ciphertext and IV columns to the encryption helper.
   */
  static final String[] PROJECTION = new String[] {
      "_id",
      "slot_id",
      "conf_type",
      "conf_path",
      "conf_value_plaintext",
      "conf_value_ciphertext",
      "conf_value_encryption_iv",
  };

  /**
   * Eight placeholders in two branches: device-level rows for this slot with subscription 0 and
   * type DEVICE_TEST or DEVICE_SOLUTION, or rows of any type for this slot and the current
   * subscription; either branch also requires the same path.
   */
  static final String SELECTION = String.format("(%s=? AND %s=? AND %s=? AND (%s=? OR %s=?)) OR "
          + "(%s=? AND %s=? AND %s=?)",
      "slot_id", "subscription_id", "conf_path",
      "conf_type", "conf_type", "slot_id",
      "subscription_id", "conf_path");

  /**
   * Set by the constructor or replaced through injectConfigBackgroundHandlerThread; init and
   * prepare post work to its handler and only log when it is null.
   */
  private HandlerThread mConfigBackgroundWorker;

  /**
   * The order must match the placeholders in SELECTION. For slot 1, subscription 5 and path p this
   * yields 1, 0, p, the DEVICE_TEST ordinal, the DEVICE_SOLUTION ordinal, 1, 5, p.
   */
  private String[] getSelectionArgs(ConfPath path) {
    return new String[]{
        String.valueOf(getSlotId()), // The first arguments of the SELECTION
        String.valueOf(0),
        path.getPath(),
        String.valueOf(Root.DEVICE_TEST.ordinal()), // The second arguments
        String.valueOf(Root.DEVICE_SOLUTION.ordinal()),
        String.valueOf(getSlotId()), // The third arguments
        String.valueOf(getSubscriptionId()),
        path.getPath()
    };
  }

  /**
   * Falls back to 0 when the telephony layer has no profile for the slot; the second SELECTION
   * branch then matches subscription 0, the same value the device-level branch uses.
   */
  protected int getSubscriptionId() {
    TelephonyInfo telephonyInfo = TelephonyProxy.get().getReceivable()
        .getTelephonySubscriptionProfile(mSlotId);
    if (telephonyInfo == null) {
      SLogger.dbg("[CONF]", mSlotId, "info is null", LoggerTopic.MODULE);
      return 0;
    }

    return telephonyInfo.getSubId();
  }

  ConfProviderHelper(Context context, int slotId) {
    // The device-protected storage context is usable before the user unlocks the device; assets
    // and the content resolver both come from it.
    super(context.createDeviceProtectedStorageContext(), slotId);
    mConfigBackgroundWorker = new HandlerThread("RcsConfigBackgroundWorker");
    // The thread is started here because getThreadHandler needs a running looper before init or
    // prepare can post to it.
    mConfigBackgroundWorker.start();
  }

  /**
   * Only affects work posted after the call, so it has to run before init to take over the default
   * load.
   */
  void injectConfigBackgroundHandlerThread(HandlerThread thread) {
    mConfigBackgroundWorker = thread;
  }

  @Override
  public void init() {
    // Updaters must be registered before updateByDevice runs, because it walks
    // getUpdatablesByDevice.
    initUpdaters();

    if (mConfigBackgroundWorker == null) {
      SLogger.dbg("[CONF]", mSlotId, "ConfigBackgroundWorker is not prepared",
          LoggerTopic.ABNORMAL_EVENT);

    } else {
      // Parsing the asset file and writing defaults happen on the worker, so super.init below may
      // run before the defaults are stored.
      mConfigBackgroundWorker.getThreadHandler().post(this::updateByDevice);
    }

    super.init();
  }

  /**
   * Registers three updaters under device roots and one network updater, all on the RCS
   * configuration URI, plus an IMS network updater on its own provider URI.
   */
  private void initUpdaters() {
    Uri persistentStorageUri = ConfContract.CONTENT_URI;
    ConfProviderUpdaterRcsSolution updaterSolution =
        new ConfProviderUpdaterRcsSolution(mContext, mSlotId, persistentStorageUri);
    addUpdatablesByDevice(Root.DEVICE_SOLUTION, updaterSolution);

    ConfProviderUpdaterRcsTestFeature updaterConfTestFeature =
        new ConfProviderUpdaterRcsTestFeature(mContext, mSlotId, persistentStorageUri);
    addUpdatablesByDevice(Root.DEVICE_TEST, updaterConfTestFeature);

    ConfProviderUpdaterRcsOperator updaterRcsOperator =
        new ConfProviderUpdaterRcsOperator(mContext, mSlotId, persistentStorageUri);
    addUpdatablesByDevice(Root.DEVICE_OPERATOR_PROFILE, updaterRcsOperator);

    ConfProviderUpdaterRcsByNetwork updaterRcsByNetwork =
        new ConfProviderUpdaterRcsByNetwork(mContext, mSlotId, persistentStorageUri);
    addUpdatablesByNetwork(Root.PROVISIONED_RCS, updaterRcsByNetwork);

    // The IMS updater works against a separate provider, not the RCS configuration table.
    Uri imsuri = Uri.parse("content://com.bravelin.imsservice.provider/sim_database");
    ConfProviderUpdaterIms updaterIms =
        new ConfProviderUpdaterIms(mContext, mSlotId, imsuri);
    addUpdatablesByNetwork(Root.PROVISIONED_IMS, updaterIms);
  }

  /**
   * Returns early without touching updaters if the context or its assets are unavailable.
   */
  private void updateByDevice() {
    if (mContext == null || mContext.getAssets() == null) {
      SLogger.dbg("[CONF]", mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
      return;
    }

    /*
     * This function loads the default values for RCS configuration parameters from the
     * bundled asset file and hands them to the device updaters.
     */
    try {
      final InputStream inputStream = mContext.getAssets().open("default_rcs_profiles.xml");

      // The asset is decoded once and the same document is handed to each device updater in
      // registration order; an exception from any updater skips the rest and is only logged.
      ConfDocument document = ConfDocumentDecoder.get().run(inputStream);
      for (IConfPersistManageable updater : getUpdatablesByDevice()) {
        updater.update(document);
      }

    } catch (Exception e) {
      SLogger.silent("[CONF]", mSlotId, "Exception on handling default rcs profile", e,
          LoggerTopic.ABNORMAL_EVENT);
    }
  }

  /**
   * Valid only when VERS/version exists and both version and validity are positive.
   */
  @Override
  public boolean isValid() {
    Integer version = getIntegerObjectValue(
        new ConfPath.Builder().append("VERS").append("version").build());
    long validityTime = getLongValue(
        new ConfPath.Builder().append("VERS").append("validity").build());

    if (version == null) {
      SLogger.dbg("[CONF]", mSlotId, "isValid, Device has not been provisioned yet",
          LoggerTopic.MODULE);
      return false;
    }

    // A missing validity reaches here as Long.MIN_VALUE from getLongValue, so it counts as
    // disabled. For example, version 3 with validity 0 also returns false.
    if (version <= 0 || validityTime <= 0L) {
      SLogger.dbg("[CONF]", mSlotId, "isValid, Service provider disables RCS service for this "
          + "device", LoggerTopic.MODULE);
      return false;
    }

    return true;
  }

  /**
   * Operator profile paths get the current mcc and mnc appended; other roots leave the builder as
   * given.
   */
  @Override
  protected void postCreateConfPathBuilder(Root conftype, ConfPath.Builder builder) {
    if (conftype == Root.DEVICE_OPERATOR_PROFILE) {
      // Retrieve mcc and mnc from TelephonyInfo
      TelephonyInfo telephonyInfo = TelephonyProxy.get().getReceivable()
          .getTelephonySubscriptionProfile(getSlotId());
      if (telephonyInfo == null) {
        SLogger.dbg("[CONF]", getSlotId(), "postCreateConfPathBuilder, TelephonyInfo is null",
            LoggerTopic.ABNORMAL_EVENT);
        return;
      }

      String mcc = telephonyInfo.getMcc();
      String mnc = telephonyInfo.getMnc();
      // A null mcc or mnc leaves the builder without the operator segments, and no log is written.
      if (mcc == null || mnc == null) {
        return;
      }

      // Empty strings are only logged; they are still appended below.
      if (StringUtil.isEmpty(mcc) || StringUtil.isEmpty(mnc)) {
        SLogger.silent("[CONF]", mSlotId, "empty mcc:" + mcc + " mnc:" + mnc,
            LoggerTopic.ABNORMAL_EVENT);
      }

      builder.append(mcc).append(mnc);
    }
  }

  /*
   * @param defVal The value to return if this preference does not exist
   */
  @Override
  public Boolean getBooleanObjectValue(ConfPath path, Boolean defVal) {
    // The default replaces null, which covers a missing row, an unparsable value and a query error
    // alike.
    Boolean ret = getBooleanObjectValue(path);
    if (ret == null) {
      return defVal;
    }

    return ret;
  }

  @Override
  public Boolean getBooleanObjectValue(ConfPath confPath) {
    Boolean result = null;
    // try-with-resources skips close for a null cursor, so the null check inside stays reachable.
    try (Cursor cursor = getValue(getSelectionArgs(confPath))) {

      if (cursor != null) {
        if (cursor.moveToFirst()) {
          // Only the first row is read. A stored "1" gives true, "0" or any other integer gives
          // false, and a non-integer such as "true" throws NumberFormatException, which yields
          // null.
          result = (Integer.parseInt(getValue(cursor, confPath)) == 1);
        } else {
          SLogger.err("[CONF]", mSlotId, "getBooleanValue, not exist " + confPath.getPath());
        }
      } else {
        SLogger.err("[CONF]", mSlotId, "getBooleanValue, cannot find " + confPath.getPath());
      }

    } catch (NumberFormatException e) {
      SLogger.dbg("[CONF]", mSlotId,
          "getBooleanValue, invalid format of value. check format of the parameter:"
              + confPath.getPath() + " This method return null.",
          LoggerTopic.ABNORMAL_EVENT);
    } catch (Exception e) {
      SLogger.dbg("[CONF]", mSlotId, "getBooleanValue, exception while get " + confPath.getPath()
          + " This method return null.", LoggerTopic.ABNORMAL_EVENT);
    }
    return result;
  }

  /*
   * @param defVal The value to return if this preference does not exist
   */
  @Override
  public Integer getIntegerObjectValue(ConfPath path, Integer defVal) {
    Integer ret = getIntegerObjectValue(path);
    if (ret == null) {
      return defVal;
    }

    return ret;
  }

  @Override
  public Integer getIntegerObjectValue(ConfPath confPath) {
    Integer result = null;
    try (Cursor cursor = getValue(getSelectionArgs(confPath))) {

      if (cursor != null) {
        if (cursor.moveToFirst()) {
          // A stored "42" gives 42, while "4.2" or an empty string from a missing column fails
          // parsing and yields null.
          result = Integer.parseInt(getValue(cursor, confPath));
        } else {
          SLogger.err("[CONF]", mSlotId, "getIntegerValue, not exist " + confPath.getPath());
        }
      } else {
        SLogger.err("[CONF]", mSlotId, "getIntegerValue, cannot find " + confPath.getPath());
      }

    } catch (NumberFormatException e) {
      SLogger.dbg("[CONF]", mSlotId,
          "getIntegerValue, invalid format of value. check format of the parameter:"
              + confPath.getPath() + " This method return null.",
          LoggerTopic.ABNORMAL_EVENT);
    } catch (Exception e) {
      SLogger.dbg("[CONF]", mSlotId, "getIntegerValue, exception while get " + confPath.getPath()
          + " Reason:" + e.getMessage() + " This method return null.", LoggerTopic.ABNORMAL_EVENT);
    }
    return result;
  }

  /*
   * @param defVal The value to return if this preference does not exist
   */
  @Override
  public Long getLongObjectValue(ConfPath path, Long defVal) {
    Long ret = getLongObjectValue(path);
    if (ret == null) {
      return defVal;
    }

    return ret;
  }

  @Override
  public Long getLongObjectValue(ConfPath confPath) {
    Long result = null;
    try (Cursor cursor = getValue(getSelectionArgs(confPath))) {
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          // Parsing follows Long.parseLong, so a value outside the long range also yields null.
          result = Long.parseLong(getValue(cursor, confPath));
        } else {
          SLogger.err("[CONF]", mSlotId, "getLongValue, not exist " + confPath.getPath());
        }
      } else {
        SLogger.err("[CONF]", mSlotId, "getLongValue, cannot find " + confPath.getPath());
      }
    } catch (NumberFormatException e) {
      SLogger.dbg("[CONF]", mSlotId,
          "getLongValue, invalid format of value. check format of the parameter:"
              + confPath.getPath() + " This method return null.",
          LoggerTopic.ABNORMAL_EVENT);
    } catch (Exception e) {
      SLogger.dbg("[CONF]", mSlotId, "getLongValue, exception while get " + confPath.getPath()
          + " Reason:" + e.getMessage() + " This method return null.", LoggerTopic.ABNORMAL_EVENT);
    }
    return result;
  }

  /**
   * This method is common method to get config value considering slot.
   *
   * @param path The config path
   * @param defValue The default value
   *
   * @return The config value for path or default value if there is no value.
   */
  @Override
  public String getStringValue(ConfPath path, String defValue) {
    String ret = getStringValue(path);
    if (ret == null) {
      return defValue;
    }

    return ret;
  }

  @Override
  public String getStringValue(ConfPath confPath) {
    String result = null;

    try (Cursor cursor = getValue(getSelectionArgs(confPath))) {

      // A null cursor here means the query failed or the context was not ready in
      // getValue(String[]).
      if (cursor == null) {
        SLogger.err("[CONF]", mSlotId,
            "getStringValue, cannot find:" + confPath.getPath(), LoggerTopic.ABNORMAL_EVENT);
        /*
         * This is an error. The setting does not exist for this node.
         * The node path has not been pinpointed correctly
         */

      } else if (!cursor.moveToFirst()) {
        SLogger.err("[CONF]", mSlotId,
            "getStringValue, not exist " + confPath.getPath());
        /* This is an error. The setting does not exist for this node or the path is not correct */

      } else {
        String value = getValue(cursor, confPath);
        // A stored "null" in any letter case is reported as absent. Returning from inside the try
        // still closes the cursor.
        if (hasNodeNullValue(value)) {
          SLogger.dbg("[CONF]", mSlotId, "getStringValue, received value is \"null\"");
          return null;
        }

        result = value;
      }
    } catch (Exception e) {
      SLogger.dbg("[CONF]", mSlotId, "getStringValue, exception while get " + confPath.getPath()
          + " Reason:" + e.getMessage() + " This method return null.", LoggerTopic.ABNORMAL_EVENT);

    }
    return result;
  }

  /**
   * This method is common method to get config value from List of String type considering slot.
   *
   * @param path The config path
   * @param defValue The default value
   *
   * @return The config value for path or default value if there is no value.
   */
  @Override
  public String[] getStringArrayValue(ConfPath path, String[] defValue) {
    String[] ret = getStringArrayValue(path);
    if (ret == null) {
      return defValue;
    }

    return ret;
  }

  @Override
  public String[] getStringArrayValue(ConfPath confPath) {
    String[] result = null;

    try (Cursor cursor = getValue(getSelectionArgs(confPath))) {

      if (cursor == null) {
        SLogger.dbg("[CONF]", mSlotId,
            "getStringArrayValue, cannot find " + confPath.getPath(),
            LoggerTopic.ABNORMAL_EVENT);
        /*
         * This is error. The setting does not exist for this node.
         * The node path has not been pinpointed correctly
         */

      } else if (!cursor.moveToFirst()) {
        SLogger.err("[CONF]", mSlotId,
            "getStringArrayValue, not exist " + confPath.getPath());
        /* This is error. The setting does not exist for this node. */

      } else {

        // Unlike the scalar getters, every matching row is collected, device-level and
        // subscription rows together, in provider order since no sort is given.
        List<String> list = new ArrayList<>();
        do {
          String value = getValue(cursor, confPath);
          // A "null" entry becomes a null element instead of being dropped, so the array length
          // equals the row count.
          if (hasNodeNullValue(value)) {
            SLogger.dbg("[CONF]", mSlotId, "getStringArrayValue, received value is \"null\"");
            value = null;
          }
          list.add(value);
        } while (cursor.moveToNext());

        result = new String[list.size()];
        result = list.toArray(result);
      }
    } catch (Exception e) {
      SLogger.dbg("[CONF]", mSlotId, "getStringArrayValue, exception while get "
          + confPath.getPath() + " Reason:" + e.getMessage() + " This method return null.",
          LoggerTopic.ABNORMAL_EVENT);
    }
    return result;
  }

  /**
   * Get boolean value for the path, or false if there is no valid value.
   */
  @Override
  public boolean getBooleanValue(ConfPath path) {
    Boolean value = getBooleanObjectValue(path);
    // Absent or unparsable values read as false.
    return value == null ? Boolean.FALSE : value;
  }

  @Override
  public int getIntValue(ConfPath path) {
    Integer value = getIntegerObjectValue(path);
    // Integer.MIN_VALUE marks an absent value, so a stored MIN_VALUE cannot be told apart from a
    // missing one.
    return value == null ? Integer.MIN_VALUE : value;
  }

  @Override
  public long getLongValue(ConfPath path) {
    Long value = getLongObjectValue(path);
    return value == null ? Long.MIN_VALUE : value;
  }

  /**
   * Reads plaintext unless encryption is enabled for this slot and the path is in the private-data
   * set; the same rule decides the columns in putValues, so reads and writes line up.
   */
  private String getValue(Cursor cursor, ConfPath path) {
    if (!ConfEncryptionHelper.isEncryptionEnabled(mContext,mSlotId)
        || !getPrivateDataPathSet().contains(path)) {
      try {
        return cursor.getString(
            cursor.getColumnIndexOrThrow("conf_value_plaintext"));
      } catch (IllegalArgumentException e) {
        // A missing plaintext column gives an empty string, which numeric getters then fail to
        // parse and turn into null.
        SLogger.err("[CONF]", mSlotId, e);
        return "";
      }
    }

    return ConfEncryptionHelper.getValueFromCiphertext(AesCipher.getInstance(), cursor);
  }

  /**
   * Any exception from the provider becomes a null cursor, which callers log as "cannot find".
   */
  private Cursor getValue(String[] selectionArgs) {
    if (mContext == null || mContext.getContentResolver() == null) {
      SLogger.dbg("[CONF]", mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
      return null;
    }

    try {
      return mContext.getContentResolver()
          .query(ConfContract.CONTENT_URI, PROJECTION, SELECTION, selectionArgs, null);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * matches("null") needs the whole lowercased string to equal "null"; Locale.US keeps the
   * lowercasing independent of the device locale.
   */
  private boolean hasNodeNullValue(String value) {
    return value != null
        && value.toLowerCase(Locale.US).matches("null");
  }

  /* Input Value Functions */

  /*
   * @param value The new value for the preference
   * @return True if the value was set, false otherwise.
   */
  @Override
  public boolean setValue(ConfPath confPath, Boolean value) {
    ContentValues values = new ContentValues();
    values.put("conf_path", confPath.getPath());
    // true is stored as "1" and false as "0", matching getBooleanObjectValue. A null value throws
    // on unboxing.
    putValues(confPath, values, String.valueOf(value ? 1 : 0));

    String[] selectionArgs = getSelectionArgs(confPath);
    return setValue(values, selectionArgs);
  }

  @Override
  public boolean setValue(ConfPath confPath, Integer value) {
    ContentValues values = new ContentValues();
    values.put("conf_path", confPath.getPath());
    // A null Integer is written as the string "null"; reading it back yields null, because parsing
    // fails.
    putValues(confPath, values, String.valueOf(value));

    String[] selectionArgs = getSelectionArgs(confPath);
    return setValue(values, selectionArgs);
  }

  @Override
  public boolean setValue(ConfPath confPath, Long value) {
    ContentValues values = new ContentValues();
    values.put("conf_path", confPath.getPath());
    putValues(confPath, values, String.valueOf(value));

    String[] selectionArgs = getSelectionArgs(confPath);
    return setValue(values, selectionArgs);
  }

  @Override
  public boolean setValue(ConfPath confPath, String value) {
    ContentValues values = new ContentValues();
    values.put("conf_path", confPath.getPath());
    putValues(confPath, values, value);

    String[] selectionArgs = getSelectionArgs(confPath);
    return setValue(values, selectionArgs);
  }

  /**
   * Returns false when the context is not ready, when an insert returns no URI, or when an update
   * changes no row.
   */
  private boolean setValue(ContentValues values, String[] selectionArgs) {
    if (mContext == null || mContext.getContentResolver() == null) {
      SLogger.dbg("[CONF]", mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
      return false;
    }

    ContentResolver contentResolver = mContext.getContentResolver();
    Uri uri = ConfContract.CONTENT_URI;
    try (Cursor cursor = contentResolver.query(uri, PROJECTION, SELECTION,
        selectionArgs, null)) {

      // With no matching row, a new row is inserted as PROVISIONED_RCS for this slot and the
      // current subscription, so later reads find it through the second SELECTION branch.
      if (cursor == null || !cursor.moveToFirst()) {
        /* Insert a New Entry */
        values.put("slot_id", getSlotId());
        values.put("subscription_id", getSubscriptionId());
        values.put("conf_type", Root.PROVISIONED_RCS.ordinal());
        return contentResolver.insert(uri, values) != null;
      }

      // With matches present, the update uses the same SELECTION, so every matching row is
      // rewritten, including device-level rows from the first branch.
      if (contentResolver.update(uri, values, SELECTION, selectionArgs) <= 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * Puts the value only into the plaintext column or only into the ciphertext columns; on update
   * the other columns keep their earlier contents.
   */
  private void putValues(ConfPath path, ContentValues values, String inputValue) {
    Set<ConfPath> privateDataPathSet = getPrivateDataPathSet();
    if (!ConfEncryptionHelper.isEncryptionEnabled(mContext,mSlotId) || !privateDataPathSet.contains(path)) {
      values.put("conf_value_plaintext", inputValue);
      return;
    }

    ConfEncryptionHelper.putCiphertextValues(AesCipher.getInstance(), values, inputValue);
  }

  @Override
  protected void prepare() {
    if (mConfigBackgroundWorker == null) {
      SLogger.dbg("[CONF]", mSlotId, "ConfigBackgroundWorker is not prepared", LoggerTopic.ABNORMAL_EVENT);
    } else {
      // Reload the device defaults and the private data paths on the background worker.
      mConfigBackgroundWorker.getThreadHandler().post(() -> {
        updateByDevice();
        try {
          IDevProvRule rule = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
              .getDeviceProvisioningRule();
          if (rule == null) {
            SLogger.dbg("[CONF]", mSlotId, "rule is not prepared", LoggerTopic.ABNORMAL_EVENT);
          } else {
            addAllPrivateDataPaths(rule.getTargetPrivateDataSet());
          }
        } catch (RcsProfileIllegalStateException e) {
          SLogger.dbg("[CONF]", mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
        }
      });
    }
  }

  /**
   * Invalidates device updaters first, then network updaters; an exception stops the remaining
   * invalidations and is only printed.
   */
  @Override
  protected void release() {
    try {
      for (IConfPersistManageable updater : getUpdatablesByDevice()) {
        updater.invalidate();
      }
      for (IConfPersistManageable updater : getUpdatablesByNetwork()) {
        updater.invalidate();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public Document exportProvisionedAsDocument() {
    // The XML comes from exportProvisionedAsString, so only provisioned RCS rows for the current
    // slot and subscription end up in the document.
    String xmlString = exportProvisionedAsString();
    DocumentBuilder dBuilder = null;
    Document document = null;

    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    // Reject DTDs so no external entities get resolved
    try {
      // If the parser does not support this feature, entity expansion is turned off instead.
      dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    } catch (ParserConfigurationException e) {
      dbFactory.setExpandEntityReferences(false);
    }
    try {
      dBuilder = dbFactory.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      e.printStackTrace();
    }
    if (dBuilder != null) {
      try {
        // Parse or read failures leave document null, so callers get null rather than an
        // exception.
        document = dBuilder.parse(new InputSource(new StringReader(xmlString)));
      } catch (IOException | SAXException e) {
        e.printStackTrace();
      }
    }

    return document;
  }

  @Override
  public String exportProvisionedAsString() {
    String configData = null;

    try {
      Uri uri = ConfContract.CONTENT_URI;
      String[] projection = new String[] {
          "conf_path",
          "conf_value_plaintext",
          "conf_value_ciphertext",
          "conf_value_encryption_iv",
      };

      // Unlike SELECTION, this ignores path and the device-level rows, selecting every
      // PROVISIONED_RCS row for this slot and subscription.
      String selection = String.format("(%s=? AND %s=? AND %s=?)",
          "slot_id", "subscription_id", "conf_type");

      String[] selectionArgs = new String[] {
          String.valueOf(getSlotId()),
          String.valueOf(getSubscriptionId()),
          String.valueOf(Root.PROVISIONED_RCS.ordinal())
      };

      // Request a query of the database
      if (mContext == null || mContext.getContentResolver() == null) {
        SLogger.dbg("[CONF]", mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
        return null;
      }
      try (Cursor cursor = mContext.getContentResolver()
          .query(uri, projection, selection, selectionArgs, null)) {
        if (cursor == null) {
          return null;
        }
        // The encoder receives plaintext and ciphertext columns for each row; a null cursor or an
        // IOException returns null.
        configData = new ConfigurationXmlEncoder(mContext, mSlotId).fromCursor(cursor);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return configData;
  }
}
