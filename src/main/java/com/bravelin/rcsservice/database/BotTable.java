/*
 * Defines the "bot" table schema, which holds one row per bot: identity, organization details,
 * media, styling, cache headers and subscription and update fields. It keeps one instance per slot
 * id and gives ImsDbTable the schema, the provider Uri and the "id" key column.
 * insertBotTableSyncData passes a caller-built row straight to insertMultiFields.
 */
package com.bravelin.rcsservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.log.SLogger;

/**
 * Bot Table
 */
public class BotTable extends ImsDbTable {

    /**
     * The name of the table in data base
     */
    public static final String TABLE_NAME = "bot";

    /**
     * Table columns
     */
    public static final String COLUMN_ID = "_id";
    public static final String ID = "id";
    public static final String PCC_TYPE = "pcc_type";
    public static final String DISPLAY_NAME = "display_name";
    public static final String BOT_TYPE = "bot_type";
    public static final String CONTACT_ID = "contact_id";
    public static final String ORG_NAME_TYPE = "org_name_type";
    public static final String COMM_ADDR_LIST = "comm_addr_list";
    public static final String COMM_ADDR_TEL = "comm_addr_tel";
    public static final String MEDIA_LIST = "media_list";
    public static final String VERIFIED = "verified";
    public static final String CATEGORY_LIST = "category_list";
    public static final String WEB_RESOURCE = "web_resource";
    public static final String ORGANIZATION_DESCRIPTION = "organization_description";
    /**
     * The constant is named BOT_VERSION, but the column itself is "version".
     */
    public static final String BOT_VERSION = "version";
    public static final String PROVIDER = "provider";
    public static final String BACKGROUND_COLOR = "background_color";
    public static final String BACKGROUND_IMAGE_LOCATION = "background_image_location";
    public static final String BACKGROUND_IMAGE = "background_image";
    public static final String ICON_LOCATION = "icon_location";
    public static final String ICON = "icon";
    /**
     * e_tag and cache_control are plain TEXT columns; this class does not read or interpret them.
     */
    public static final String E_TAG = "e_tag";
    public static final String CACHE_CONTROL = "cache_control";
    public static final String SUBSCRIBED_CONTACT = "subscribed_contact";
    public static final String LAST_UPDATED_TIME = "last_updated_time";

    /**
     * Cache of instances keyed by slot id, filled lazily by getInstance.
     */
    public static final SparseArray<BotTable> sMe = new SparseArray<BotTable>();

    /**
     * BotTable Content Uri
     */
    public static final Uri BOT_TABLE_CONTENT_URI =
            makeTableUri("com.bravelin.rcsservice.database.contentprovider",
                    TABLE_NAME);

    /**
     * the public key for TABLE_NAME
     */
    @Override
    public String getPublicKey() {
        return publicKey();
    }

    /**
     * The key column is "id", not the auto-increment _id.
     */
    public static String publicKey() {
        return ID;
    }

    /**
     * The Constructor of Bot Model
     */
    private BotTable(Context context, int slotId) {
        super(context, slotId, TABLE_NAME);
    }

    /**
     * the singleton
     */
    public static synchronized BotTable getInstance(Context context, int slotId) {
        // Synchronized so that concurrent first calls for one slot create one instance; later
        // calls ignore the context argument.
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new BotTable(context, slotId));
        }
        return sMe.get(slotId);
    }

    /**
     * Define the SQL columns for the database creation
     */
    @Override
    public ColumnArray getColumnNames() {
        ColumnArray columnNames = new ColumnArray();
        // Most columns are TEXT. version and subscribed_contact are INTEGER, and last_updated_time
        // is declared with the type name "LONG".
        columnNames.addColumn(COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        columnNames.addColumn(ID, "TEXT");
        columnNames.addColumn(PCC_TYPE, "TEXT");
        columnNames.addColumn(DISPLAY_NAME, "TEXT");
        columnNames.addColumn(BOT_TYPE, "TEXT");
        columnNames.addColumn(CONTACT_ID, "TEXT");
        columnNames.addColumn(ORG_NAME_TYPE, "TEXT");
        columnNames.addColumn(COMM_ADDR_LIST, "TEXT");
        columnNames.addColumn(COMM_ADDR_TEL, "TEXT");
        columnNames.addColumn(MEDIA_LIST, "TEXT");
        columnNames.addColumn(VERIFIED, "TEXT");
        columnNames.addColumn(CATEGORY_LIST, "TEXT");
        columnNames.addColumn(WEB_RESOURCE, "TEXT");
        columnNames.addColumn(ORGANIZATION_DESCRIPTION, "TEXT");
        columnNames.addColumn(BOT_VERSION, "INTEGER");
        columnNames.addColumn(PROVIDER, "TEXT");
        columnNames.addColumn(BACKGROUND_COLOR, "TEXT");
        columnNames.addColumn(BACKGROUND_IMAGE_LOCATION, "TEXT");
        columnNames.addColumn(BACKGROUND_IMAGE, "TEXT");
        columnNames.addColumn(ICON_LOCATION, "TEXT");
        columnNames.addColumn(ICON, "TEXT");
        columnNames.addColumn(E_TAG, "TEXT");
        columnNames.addColumn(CACHE_CONTROL, "TEXT");
        columnNames.addColumn(SUBSCRIBED_CONTACT, "INTEGER");
        columnNames.addColumn(LAST_UPDATED_TIME, "LONG");
        return columnNames;
    }

    /**
     * return the URI of the provider.
     */
    @Override
    public Uri getUri() {
        return BOT_TABLE_CONTENT_URI;
    }

    /**
     * The values go in unchanged, so their keys must match the column constants above.
     */
    public void insertBotTableSyncData(ContentValues values) {
        SLogger.dbg("[DATB]", mSlotId, "insertBotTableSyncData");
        insertMultiFields(values);
    }
}
