package com.bravelin.rcsservice.datamodels.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bravelin.rcsservice.interfaces.database.IImsDbTable;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The base class representing the IMS table defined in the content provider. It contains the
 * most basic access interfaces to the IMS table.
 */
@SuppressWarnings("rawtypes")
public abstract class ImsDbTable implements IImsDbTable {
    /**
     * Every operation is delegated to per-kind operation objects, which all share this table's URI
     * and key field.
     */
    protected static final String TAG = "[DATB]";

    protected Context mContext;
    protected int mSlotId;
    protected String mTableName;
    protected Uri mTableUri;
    protected String mPkField;
    ImsDbInsertOperation insertOp;
    ImsDbUpdateOperation updateOp;
    ImsDbUpsertOperation upsertOp;
    ImsDbQueryOperation queryOp;
    ImsDbDeleteOperation deleteOp;

    /**
     * Constructor.
     * @param context the context instance.
     * @param slotId the slot ID.
     * @param tableName the table name.
     */
    protected ImsDbTable(Context context, int slotId, String tableName) {
        // getUri() and getPublicKey() run before mContext, mSlotId and mTableName are set, and
        // before any subclass constructor body runs. Implementations must not read those fields or
        // subclass state.
        mTableUri = getUri();
        mPkField = getPublicKey();
        mContext = context;
        mSlotId = slotId;
        mTableName = tableName;
        // The operation objects receive the URI and key field as they are now. Reassigning
        // mTableUri or mPkField later does not reach them.
        insertOp = new ImsDbInsertOperation(mContext, mSlotId, mTableUri, this.mPkField);
        updateOp = new ImsDbUpdateOperation(mContext, mSlotId, mTableUri, this.mPkField);
        upsertOp = new ImsDbUpsertOperation(mContext, mSlotId, mTableUri, this.mPkField);
        queryOp = new ImsDbQueryOperation(mContext, mSlotId, mTableUri, this.mPkField);
        deleteOp = new ImsDbDeleteOperation(mContext, mSlotId, mTableUri, this.mPkField);
    }

    /**
     * Create the Uri with the authority.
     * @param authority the authority.
     * @param tableName the table name.
     * @return the uri instance
     */
    public static Uri makeTableUri(String authority, String tableName) {
        String uriString = "content://" + authority;
        if (tableName != null) {
            uriString += "/" + tableName;
        }
        return Uri.parse(uriString);
    }

    /** @return table name */
    @Override
    public String getTableName() {
        return mTableName;
    }

    /** @return the Uri to access the table. */
    @Override
    public abstract Uri getUri();

    /** @return the primary key field of the table. */
    @Override
    public abstract String getPublicKey();

    /** @return the array to the database fields (except primary key) */
    @Override
    public abstract ColumnArray getColumnNames();

    /** update a single field with a string data type value with primary key */
    @Override
    public int updateSingleStringFieldWithPK(String pkValue, String fieldName, String insertValue) {
        return updateOp.updateSingleStringFieldWithPK(pkValue, fieldName, insertValue);
    }

    /** update a single field with a string data type value with non primary key */
    @Override
    public int updateSingleStringFieldWithNonPK(String nonPkFieldName, String nonPkFieldValue,
            String fieldToUpdate, String insertValue) {
        return updateOp.updateSingleStringFieldWithNonPK(nonPkFieldName,
                nonPkFieldValue,
                fieldToUpdate,
                insertValue);
    }

    @Override
    public Uri insertMultiFields(ContentValues contentValues) {
        return insertOp.insertMultiFields(contentValues);
    }

    /**
     * try to update if it succeeded, otherwise try to insert.
     * @param contentValues the content values
     * @param selection the selection
     * @param selectionArgs the selection arguments
     * @param ignoreNullFields true if you want to ignore insertion for null fields in contentValues
     * @return Count of rows updated or inserted
     */
    @Override
    public long upsert(String selection, String[] selectionArgs, ContentValues contentValues,
            boolean ignoreNullFields) {
        return upsertOp.upsert(selection, selectionArgs, contentValues, ignoreNullFields);
    }

    /**
     * Perform upsertMultipleRows of multiple rows which specified in the arrays
     * @param selectionContentValuesArray array of ContentValues, every field and value pair in the
     *                             ContentValues reflect the selection one-by-one
     *                             also can be set as null (not selection)
     * @param contentValuesArray array of ContentValues, every field and value pair in the
     *                             ContentValues reflect the contentValues one-by-one
     * @param ignoreNullFields true if you want to ignore insertion for null fields in contentValues
     * @return array of counts of rows updated or inserted
     */
    @Override
    public long[] upsertMultipleByKey(ContentValues[] selectionContentValuesArray,
                                      ContentValues[] contentValuesArray, boolean ignoreNullFields) {
        return upsertOp.upsertMultipleByKey(selectionContentValuesArray, contentValuesArray,
                ignoreNullFields);
    }

    @Override
    public int updateMultiFieldsWithPK(String pkValue, ContentValues contentValues) {
        return updateOp.updateMultiFieldsWithPK(pkValue, contentValues);
    }

    @Override
    public int updateMultiFieldsWithNonPK(String nonPkFieldName, String nonPkFieldValue,
                                          ContentValues contentValues) {
        return updateOp.updateMultiFieldsWithNonPK(nonPkFieldName,
                nonPkFieldValue,
                contentValues);
    }

    @Override
    public int updateSingleBooleanFieldWithPK(String pkValue,
            String fieldName,
            boolean insertValue) {
        return updateOp.updateSingleBooleanFieldWithPK(pkValue, fieldName, insertValue);
    }

    /** Updates a single field in a row specified by primary key.
     *
     * @param pkValue the primary key value
     * @param fieldName the column to update
     * @param insertValue the value to update it to
     *
     * @return Count of rows updated
     */
    @Override
    public int updateSingleIntegerFieldWithPK(String pkValue,
            String fieldName,
            int insertValue) {
        return updateOp.updateSingleIntegerFieldWithPK(pkValue, fieldName, insertValue);
    }

    /** update a single field with a long data type value with primary key */
    @Override
    public int updateSingleLongFieldWithPK(String pkValue, String fieldName, long insertValue) {
        return updateOp.updateSingleLongFieldWithPK(pkValue, fieldName, insertValue);
    }

    @Override
    public int updateSingleLongFieldWithNonPK(String nonPkFieldName,
                                              String nonPkValue,
                                              String fieldToUpdate,
                                              long insertValue) {
        return updateOp.updateSingleLongFieldWithNonPK(nonPkFieldName, nonPkValue, fieldToUpdate,
                insertValue);
    }

    @Override
    public int deleteSingleRowWithPK(String pk) {
        return deleteOp.deleteSingleRowWithPK(pk);
    }

    @Override
    public int deleteAllRows() {
        return deleteOp.deleteAllRows();
    }

    @Override
    public void deleteSingleRowWithNonPK(String nonPkField, String value) {
        deleteOp.deleteSingleRowWithNonPK(nonPkField, value);
    }

    @Override
    public void deleteRowsWithNonPk(String nonPkField, List selectionValues) {
        deleteOp.deleteRowsWithNonPk(nonPkField, selectionValues);
    }

    @Override
    public List queryStringListByNonPrimaryKey(String fieldValueToQuery,
                                               String nonPrimaryFiledName,
                                               String nonPrimaryFieldData) {
        return queryOp.queryStringListByNonPrimaryKey(fieldValueToQuery,
                nonPrimaryFiledName,
                nonPrimaryFieldData);
    }

    @Override
    public List queryStringListByNonPrimaryKey(String fieldValueToQuery,
                                               String nonPrimaryFiledName,
                                               String nonPrimaryFieldData,
                                               boolean distinct) {
        return queryOp.queryStringListByNonPrimaryKey(fieldValueToQuery,
                nonPrimaryFiledName,
                nonPrimaryFieldData,
                distinct);
    }

    /** get a single field value from non primary key*/
    @Override
    public String queryStringSingleFieldWithNonPK(String fieldValueToQuery,
            String nonPrimaryFiledName,
            String nonPrimaryFieldData) {
        return queryOp.queryStringSingleFieldWithNonPK(fieldValueToQuery, nonPrimaryFiledName,
                nonPrimaryFieldData);
    }

    @Override
    public int queryIntegerSingleFieldWithNonPK(String fieldValueToQuery,
            String nonPrimaryFiledName,
            String nonPrimaryFieldData) {
        return queryOp.queryIntegerSingleFieldWithNonPK(fieldValueToQuery, nonPrimaryFiledName,
                nonPrimaryFieldData);
    }

    /** get a single field value from primary key*/
    @Override
    public String queryStringSingleFieldWithPK(String pkValue, String pkString) {
        return queryOp.queryStringSingleFieldWithPK(pkValue, pkString);
    }

    /** queries data with a long data typed specified in the field */
    @Override
    public long queryLongSingleFieldWithPK(String pkValue, String pkString) {
        return queryOp.queryLongSingleFieldWithPK(pkValue, pkString);
    }

    /** Gets a single field of an integer data type */
    @Override
    public int queryIntegerSingleFieldWithPK(String pkValue, String pkString) {
        return queryOp.queryIntegerSingleFieldWithPK(pkValue, pkString);
    }

    @Override
    public boolean queryBooleanSingleFieldWithPK(String pkValue,
            final String pkString) {
        return queryOp.queryBooleanSingleFieldWithPK(pkValue, pkString);
    }

    @Override
    public boolean queryBooleanSingleFieldNullCheckWithPK(final String pkValue,
            final String pkString) {
        return queryOp.queryBooleanSingleFieldNullCheckWithPK(pkValue, pkString);
    }

    @Override
    public Cursor queryCursorSingleFieldWithPK(String pkValue) {
        return queryOp.queryCursorSingleFieldWithPK(pkValue);
    }

    @Override
    public List queryStringListAtALL(String fieldValueToQuery) {
        return queryOp.queryStringListAtALL(fieldValueToQuery);
    }

    @Override
    public List queryStringListAtALL(String fieldValueToQuery,
                                     boolean distinct) {
        return queryOp.queryStringListAtALL(fieldValueToQuery, distinct);
    }

    /**
     * Returns null if the context is not ready, if the resolver returns null, or if the query
     * throws. Otherwise the caller owns the cursor and must close it.
     */
    @Override
    public Cursor getCursorEntireRowInTable() {
        if (!checkContext()) {
            return null;
        }

        try {
            Cursor cursor = mContext.getContentResolver().query(mTableUri,
                                                                null,
                                                                null,
                                                                null,
                                                                null);
            if (cursor != null) {
                return cursor;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        SLogger.dbg(TAG, mSlotId, mTableUri.toString());
        return null;
    }

    /**
     * Fetch single row from database by using primary key
     * @param pk primary key
     * @return Fetched cursor. null - Failed to fetch cursor
     */
    @Override
    public Cursor getCursorSingleRowByPrimaryKey(String pk) {
        if (!checkContext()) {
            return null;
        }

        try {
            // The key value is bound as an argument, not concatenated into the clause.
            Cursor cursor = mContext.getContentResolver().query(mTableUri,
                    null,
                    mPkField + " = ?",
                    new String[]{pk},
                    null);

            if (cursor == null) {
                throw new Exception("Failed to query single row of " + mTableUri);
            }

            // The cursor is returned already positioned on the first row. No matching row gives
            // null.
            if (cursor.moveToFirst()) {
                return cursor;
            }
            cursor.close();
            SLogger.dbg(TAG, mSlotId, mPkField + " is not configured for: " + pk);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SLogger.dbg(TAG, mSlotId, mTableUri + ", pkField: " + mPkField + ", primaryKey: " + pk);
        return null;
    }

    /**
     * Check if the given value exists in the table using the field parameter
     * @param field Table field. It will be used for the "SELECT" part of the query
     * @param value the value to find in the table
     * @return true if found the value in the table, false otherwise
     */
    @Override
    public boolean checkIfValueExist(String field, String value) {
        // The map starts with the value mapped to false and is flipped to true only when a row
        // matches. Autoboxing stores true as Boolean.TRUE, so the identity comparison below holds.
        Map<String, Boolean> values = new HashMap<>();
        values.put(value, false);
        // check if value exists in the table
        checkIfValuesExist(field, values);
        // get the result
        return values.get(value) == Boolean.TRUE;
    }

    /**
     * Check if the values of the map are existed in the table
     * @param field Table field. It will be used for the "SELECT" part of the query
     * @param values the values to find in the table; each found value is set to true in the map
     */
    @Override
    public void checkIfValuesExist(String field, Map values) {
        // Keys must be Strings, because they are cast to String and become query arguments. Values
        // are overwritten with true for keys found. Keys not found keep their previous value.
        if (!checkContext()) {
            return;
        }

        // Builds one placeholder per key. For example, two keys give "f = ? OR f = ? OR ", and the
        // trailing " OR " is cut below, leaving "f = ? OR f = ?". An empty map leaves an empty
        // where clause.
        StringBuilder whereClause = new StringBuilder();
        for (String value : (Set<String>) values.keySet()) {
            whereClause.append(field).append(" = ? OR ");
        }

        String where = whereClause.toString();
        final String orOperator = " OR ";
        int orIndex = where.lastIndexOf(orOperator);
        if (orIndex != -1) {
            where = where.substring(0, orIndex);
        }

        // check if value exists in the table
        String[] whereArgs = (String[]) values.keySet().toArray(new String[0]);

        // Every placeholder compares the same field, so the order of the key set does not matter.
        // The cursor is closed by try-with-resources. An exception is logged, and the map keeps
        // the flags set so far.
        try (Cursor cursor = mContext.getContentResolver().query(mTableUri,
                new String[]{field},
                where,
                whereArgs,
                null)) {
            if (cursor == null) {
                SLogger.warn(TAG, mSlotId, "failed to retrieve the info from tableUri: "
                        + mTableUri + ","
                        + "field: " + field);
                return;
            }

            int columnIndex = cursor.getColumnIndexOrThrow(field);

            while (cursor.moveToNext()) {
                String value = cursor.getString(columnIndex);
                // replace only touches keys already in the map and never adds returned values as
                // new keys.
                if (values.replace(value, true) == null) {
                    SLogger.dbg(TAG, mSlotId, value + " is not present in the map!");
                }
            }
        } catch (Exception e) {
            SLogger.err(TAG, mSlotId, e);
        }
    }

    /** Returns a list of primary keys for the table. */
    @Override
    public List getPrimaryKeys() {
        // Returns an immutable empty list, so callers must not add to it. Tables that expose keys
        // override this.
        return Collections.EMPTY_LIST;
    }

    /**
     * Every query helper here returns early when this is false, without touching the resolver.
     */
    protected boolean checkContext() {
        if ((mContext == null) || (mContext.getContentResolver() == null)) {
            SLogger.dbg(TAG, mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            return false;
        }

        return true;
    }
}
