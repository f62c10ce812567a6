package com.bravelin.rcsservice.configuration;

import android.content.Context;
import android.database.Cursor;

import com.bravelin.rcsservice.crypto.AesCipher;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Rebuilds a wap-provisioningdoc XML string from stored configuration rows.
 */
public class ConfigurationXmlEncoder {
    private static final String TAG = "[CONF]";
    private final Context mContext;
    private final int mSlotId;

    public ConfigurationXmlEncoder(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
    }

    /**
     * Encode configuration to xml file from cursor
     * Steps:
     * 1. Get configuration from cursor
     * 2. Get all element from conf_path and build xml file through element
     * @param cursor
     * @return xml data
     * @throws IOException
     */
    public String fromCursor(final Cursor cursor) throws IOException {
        // output stream for pfw xml
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // list for last conf path at the moment
        List<String> lastConfPath = new ArrayList<>();

        String configPath;
        String configValue;

        // the real execution start here
        byteArrayOutputStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes());
        byteArrayOutputStream.write("<wap-provisioningdoc version=\"1.1\">\n".getBytes());

        final IConfPersistManager confPersistManager = IConfPersistManager.getInstance(mContext, mSlotId);
        final Set<ConfPath> privateDataPathSet = confPersistManager.getManageInterface().getPrivateDataPathSet();
        // Nesting is tracked only against the previous row's path, so rows with a shared prefix
        // must be adjacent. A prefix that reappears later opens a second characteristic.
        while (cursor.moveToNext()) {
            // get configuration path and configuration value from cursor
            configPath = getConfigPath(cursor);
            configValue = getConfigValue(cursor, configPath, privateDataPathSet);

            // handle configuration path is / or null
            if (StringUtil.isEmpty(configPath) || configPath.equals("/")) {
                SLogger.dbg(TAG, mSlotId, "config_path is missing", LoggerTopic.MODULE);
                continue;
            } else if (StringUtil.isEmpty(configValue)) {
                // Rows without a value are skipped, including "xDevProv/doc" paths, for which
                // getConfigValue always returns null.
                SLogger.dbg(TAG, mSlotId, "config_value is missing", LoggerTopic.MODULE);
                continue;
            }

            // values of private paths are not written to the log
            String loggedValue = privateDataPathSet != null && privateDataPathSet.contains(new ConfPath(configPath))
                    ? "******" : configValue;
            SLogger.dbg(TAG, mSlotId, "config_path: [" + configPath + "] config_value: [" + loggedValue + "]", LoggerTopic.MODULE);

            // parse the information, separate one element into different row
            // The leading '/' of a stored path is dropped, so the first element is the AppID.
            String[] eleItems = (configPath.charAt(0) == '/' ? configPath.substring(1) : configPath)
                    .split("/");
            int eleItemsLen = eleItems.length;
            // Example: path "ap2001/im/max" after stack ["ap2001","ft"]. "ap2001" matches; "im"
            // differs, so one close tag ends "ft" and type "im" opens. "max" becomes a parm,
            // leaving the stack ["ap2001","im"].
            for (int i = 0; i < eleItemsLen; i++) {
                int lastConfLen = lastConfPath.size();
                // for no last element
                if (i < (eleItemsLen - 1)) {
                    if (lastConfLen <= i) {
                        // for the no last conf path
                        lastConfPath.add(eleItems[i]);
                        // "ap2001" and "ap2002" become type "APPLICATION"; other segments are used
                        // as the type verbatim.
                        String type = eleItems[i].equals("ap2001") ||
                                eleItems[i].equals("ap2002") ?
                                "APPLICATION" : eleItems[i];
                        byteArrayOutputStream.write(("<characteristic type=\"" + type + "\">\n").getBytes());
                    } else if (!eleItems[i].equals(lastConfPath.get(i))) {
                        // different characteristic needs end tag "</characteristic>"
                        for (int indexChar = i; indexChar < lastConfLen; indexChar++) {
                            byteArrayOutputStream.write("</characteristic>\n".getBytes());
                        }

                        // remove no use conf path
                        lastConfPath.subList(i, lastConfLen).clear();

                        // new characteristic
                        lastConfPath.add(eleItems[i]);
                        String type = eleItems[i].equals("ap2001") ||
                                eleItems[i].equals("ap2002") ?
                                "APPLICATION" : eleItems[i];
                        byteArrayOutputStream.write(("<characteristic type=\"" + type + "\">\n").getBytes());
                    }
                } else {
                    // for the last element
                    // different characteristic needs end tag "</characteristic>"
                    for (int indexChar = i; indexChar < lastConfLen; indexChar++) {
                        byteArrayOutputStream.write("</characteristic>\n".getBytes());
                    }

                    // remove no use conf path
                    lastConfPath.subList(i, lastConfLen).clear();
                    // parm
                    byteArrayOutputStream.write(("<parm name=\"" + eleItems[i] + "\" value=\""
                            + escapeXmlAttribute(configValue) + "\"/>\n").getBytes());
                }
            }
        }

        // end tag for each characteristic tag
        for (int i = 0; i < lastConfPath.size(); i++) {
            byteArrayOutputStream.write("</characteristic>\n".getBytes());
        }

        // end tag for root
        byteArrayOutputStream.write("</wap-provisioningdoc>".getBytes());

        return byteArrayOutputStream.toString();
    }

    // escapes characters that would break a double-quoted XML attribute
    private static String escapeXmlAttribute(String value) {
        // "&" is replaced first so the entities added afterwards are not escaped again. For
        // example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Returns null when the column is missing, and the caller then skips the row.
     */
    private String getConfigPath(final Cursor cursor) {
        String ret = null;
        try {
            ret = cursor.getString(cursor.getColumnIndexOrThrow("conf_path"));
        } catch (IllegalArgumentException e) {
            SLogger.err(TAG, mSlotId, e);
        }
        return ret;
    }

    private String getConfigValue(final Cursor cursor, final String path, final Set<ConfPath> pathHASH) {
        if (StringUtil.isEmpty(path)) return null;
        // return if config path contain 'doc'
        if (path.contains("xDevProv/doc")) {
            SLogger.dbg(TAG, mSlotId, "config path contains \"xDevProv\\doc\", returning null");
            return null;
        }
        // Plaintext is read when encryption is off or the path is not private. With encryption on,
        // pathHASH is dereferenced, so it must not be null then.
        if (!ConfEncryptionHelper.isEncryptionEnabled(mContext, mSlotId) || !pathHASH.contains(new ConfPath(path))) {
            try {
                return cursor.getString(cursor.getColumnIndexOrThrow("conf_value_plaintext"));
            } catch (IllegalArgumentException e) {
                SLogger.err(TAG, mSlotId, e);
                return null;
            }
        }

        // encrypted data should be hosted only in ciphertext for optimizing performance
        return ConfEncryptionHelper.getValueFromCiphertext(AesCipher.getInstance(), cursor);
    }

}
