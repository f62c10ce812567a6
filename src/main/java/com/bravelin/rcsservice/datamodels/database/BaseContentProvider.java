/*
 * A base content provider that turns each request URI into a table, a DISTINCT flag and an
 * optional WHERE clause, then runs SQLite query, insert, delete and update against the database
 * helper a subclass supplies. Subclasses implement getQueryData, usually through queryDataFrom and
 * a UriFormat, and getDatabaseHelper. When the URI yields a selection it replaces the caller's;
 * otherwise the caller's selection is used. call() adds two upsert operations, one row or a keyed
 * batch, that update first and insert only when nothing changed, inside a transaction. Changes are
 * announced on the request URI when a context exists.
 */
package com.bravelin.rcsservice.datamodels.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This base class provides the methods to access the databases.
 */
public abstract class BaseContentProvider extends ContentProvider {
    protected static final String TAG = "[DATB]";

    public static final String UPSERT_CALL = "upsert";
    public static final String UPSERT_MULTIPLE_BY_KEY_CALL = "upsertMultipleByKey";
    public static final String DISTINCT = "DISTINCT";
    /**
     * Passed to every log call in call() and the upsert paths; it stays -1 unless a subclass sets
     * it.
     */
    protected int mSlotId = -1;

    /** A table that a provider serves: its authority, its name (the URI's first path segment) and
     * the column that the single-row URIs select on. */
    public interface Table {
        String authority();
        String tableName();
        String publicKey();
    }

    /**
     * A URI resolved for one request; a null selection means query, delete and update fall back to
     * the caller's selection and arguments.
     */
    public static class QueryData {
        protected Table table;
        protected boolean distinct;
        protected Selection selection;
    }

    /**
     * A WHERE clause with ? placeholders and the arguments bound to them in order.
     */
    protected static class Selection {
        protected String selection;
        protected String[] selectionArgs;
    }

    /** To define the format of the passed Uri with pre-defined table names and arguments. */
    public static class UriFormat {
        private final Table table;
        private final String path;
        private final String format;

        private boolean distinct;
        private String selection;
        /**
         * Zero-based URI path segment positions that queryDataFrom reads, one per ? in the
         * selection and in the same order.
         */
        private final ArrayList<Integer> argIndexes = new ArrayList<Integer>();

        /**
         * The constructor with the table, the UriMatcher path and the selection. A path holding
         * "/DISTINCT" is distinct; a selection takes its one argument from the URI's last path
         * segment.
         */
        public UriFormat(Table table, String path, String selection) {
            this.table = table;
            this.path = path;
            // replacing '*' with some word, since '{' and '}' is not allowed in the uri.
            this.format = path.replace("*", "MORE");
            if (path.contains("/" + DISTINCT)) {
                withDistinct();
            }
            if (selection != null) {
                withSelection(selection, path.split("/").length - 1);
            }
        }

        /** To check if this table name is matching with this format. */
        public boolean match(String tableName) {
            if (tableName == null) return false;
            // String.matches needs the whole name to match the format as a regex, so a prefix
            // alone does not match.
            return tableName.matches(format);
        }

        /** To make selection, it can be used when the UriFormat is used for query. */
        public UriFormat withSelection(String selection, int... argIndexes) {
            this.selection = selection;
            for (int argIndex : argIndexes) {
                this.argIndexes.add(argIndex);
            }
            return this;
        }

        /** To make UriFormat to be distinct, it can be used when the UriFormat is used for query. */
        public UriFormat withDistinct() {
            this.distinct = true;
            return this;
        }

        public Table table() {
            return table;
        }

        public String path() {
            return path;
        }

        protected boolean distinct() {
            return distinct;
        }

        protected String selection() {
            return selection;
        }

        protected List<Integer> argsIndexes() {
            return argIndexes;
        }
    }

    public static QueryData queryDataFrom(UriFormat format, Uri uri) {
        QueryData data = new QueryData();
        data.table = format.table();
        data.distinct = format.distinct();
        if (format.selection() != null) {
            data.selection = new Selection();
            data.selection.selection = format.selection();
            int argsNum = format.argsIndexes().size();
            data.selection.selectionArgs = new String[argsNum];
            List<String> pathSegments = uri.getPathSegments();
            for (int i = 0; i < argsNum; ++i) {
                int argIndex = format.argsIndexes().get(i);
                data.selection.selectionArgs[i] = pathSegments.get(argIndex);
            }
        }
        return data;
    }

    /**
     * Must return a non-null result with a table, since every operation dereferences it. query,
     * delete and update fill in its selection when it is null, so a shared instance would carry
     * one call's selection into the next.
     */
    public abstract QueryData getQueryData(Uri uri);
    public abstract SQLiteOpenHelper getDatabaseHelper();

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {

        SQLiteQueryBuilder qb = createNewSQLiteQueryBuilder();
        // Strict mode makes the builder check the selection on its own first, rejecting one that
        // would reach outside the WHERE clause.
        qb.setStrict(true);
        QueryData queryData = getQueryData(uri);
        // A URI-derived selection wins; the caller's selection and arguments are then ignored.
        if (queryData.selection == null) {
            queryData.selection = new Selection();
            queryData.selection.selection = selection;
            queryData.selection.selectionArgs = selectionArgs;
        }
        qb.setTables(queryData.table.tableName());
        qb.setDistinct(queryData.distinct);
        Cursor cursor = qb.query(getDatabaseHelper().getReadableDatabase(),
                projection,
                queryData.selection.selection,
                queryData.selection.selectionArgs,
                null,
                null,
                sortOrder);

        Context context = getContext();
        if (context != null) {
            // Lets cursor observers hear the notifyChange calls that insert, update and delete
            // make on the same URI.
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * A factory that a subclass can override to supply its own query builder.
     */
    public SQLiteQueryBuilder createNewSQLiteQueryBuilder() {
        return new SQLiteQueryBuilder();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

        QueryData queryData = getQueryData(uri);
        // Any selection in the query data is ignored here. With no null-column hack, empty values
        // make the insert fail and return -1.
        long id = db.insert(queryData.table.tableName(),
                null,
                values);

        Context context = getContext();
        if (context != null) {
            // Unlike delete and update, this notifies even when the insert failed.
            context.getContentResolver().notifyChange(uri, null);
        }

        // SQLiteDatabase.insert returns -1 on failure, so the returned URI then ends in "/-1". It
        // is built from the Table's string form, not from the request URI.
        return Uri.parse(queryData.table + "/" + id);
    }

    @Override
    public int delete(Uri uri,
                      String selection,
                      String[] selectionArgs) {
        QueryData queryData = getQueryData(uri);
        if (queryData.selection == null) {
            queryData.selection = new Selection();
            queryData.selection.selection = selection;
            queryData.selection.selectionArgs = selectionArgs;
        }
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        int count;

        // A null or empty selection deletes every row in the table, and the count returned is the
        // number removed.
        if ((queryData.selection.selection != null) && (!queryData.selection.selection.isEmpty())) {
            count = db.delete(queryData.table.tableName(),
                    queryData.selection.selection,
                    queryData.selection.selectionArgs);
        } else {
            count = db.delete(queryData.table.tableName(), null, null);
        }

        Context context = getContext();
        // Observers are told only when at least one row was removed.
        if (count != 0 && context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    @Override
    public int update(Uri uri,
                      ContentValues values,
                      String selection,
                      String[] selectionArgs) {

        QueryData queryData = getQueryData(uri);
        if (queryData.selection == null) {
            queryData.selection = new Selection();
            queryData.selection.selection = selection;
            queryData.selection.selectionArgs = selectionArgs;
        }
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        // A null selection updates every row in the table.
        int count = db.update(queryData.table.tableName(),
                values,
                queryData.selection.selection,
                queryData.selection.selectionArgs);
        Context context = getContext();
        if (context != null) {
            if (count > 0) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
        return count;
    }

    /**
     * The first argument carries the table URI and arg names the operation; values come in extras
     * under fixed keys. Any other operation falls through to ContentProvider.call, which returns
     * null by default.
     */
    @Override
    public Bundle call(String uriStr, String arg, Bundle extras) {

        Uri uri = Uri.parse(uriStr);
        if (arg == null) {
            SLogger.warn(TAG, mSlotId, "arg is null, return", LoggerTopic.ABNORMAL_EVENT);
            return super.call(uriStr, null, extras);
        }
        if (extras == null) {
            SLogger.warn(TAG, mSlotId, "extras is null, return", LoggerTopic.ABNORMAL_EVENT);
            return super.call(uriStr, arg, null);
        }

        Bundle bundle = null;
        switch (arg) {
            case UPSERT_CALL: {
                bundle = new Bundle();
                ContentValues values = extras.getParcelable("CONTENT_VALUES");
                if (values == null) {
                    SLogger.warn(TAG, mSlotId, "insertValues is null, return", LoggerTopic.ABNORMAL_EVENT);
                    // On this path COUNT holds an empty long array, while success stores a single
                    // long under the same key.
                    bundle.putLongArray("COUNT", new long[0]);
                    return bundle;
                }
                long resultLong = upsert(uri,
                        extras.getString("SELECTION"),
                        extras.getStringArray("SELECTION_ARGS"),
                        values,
                        extras.getBoolean("IGNORE_NULL_FIELDS"));
                bundle.putLong("COUNT", resultLong);
                return bundle;
            }
            case UPSERT_MULTIPLE_BY_KEY_CALL: {
                // Both arrays are paired by position: element i of the selection array picks the
                // row that element i of the values array writes.
                Parcelable[] contentValuesList =
                        extras.getParcelableArray("SELECTION_CONTENT_VALUES");
                Parcelable[] insertContentValuesList =
                        extras.getParcelableArray("CONTENT_VALUES");

                if (insertContentValuesList == null) {
                    SLogger.warn(TAG, mSlotId, "insertValuesParcelable is null, return", LoggerTopic.ABNORMAL_EVENT);
                    bundle = new Bundle();
                    bundle.putLongArray("COUNT", new long[0]);
                    return bundle;
                }

                if (contentValuesList == null) {
                    SLogger.warn(TAG, mSlotId, "selectionValuesParcelable is null, return", LoggerTopic.ABNORMAL_EVENT);
                    bundle = new Bundle();
                    bundle.putLongArray("COUNT", new long[0]);
                    return bundle;
                }

                // Arrays.copyOf retypes the Parcelable arrays; an element that is not
                // ContentValues throws ArrayStoreException.
                long[] resultLong = upsertMultipleByKey(uri,
                        Arrays.copyOf(contentValuesList,
                                contentValuesList.length,
                                ContentValues[].class),
                        Arrays.copyOf(insertContentValuesList,
                                insertContentValuesList.length,
                                ContentValues[].class),
                        extras.getBoolean("IGNORE_NULL_FIELDS"));

                bundle = new Bundle();
                bundle.putLongArray("COUNT", resultLong);
                return bundle;
            }
        }
        return super.call(uriStr, arg, extras);
    }

    /**
     * Returns the rows updated, 1 for an insert, or 0. With ignoreNullFields, {name: null} becomes
     * empty and returns 0 without touching the database.
     */
    private long upsert(Uri uri,
                        String selection,
                        String[] selectionArgs,
                        ContentValues insertValues,
                        boolean ignoreNullFields) {
        long resultLong = 0;
        QueryData queryData = getQueryData(uri);
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

        if (ignoreNullFields) {
            // Removing through valueSet() edits insertValues itself, which the size check below
            // relies on.
            insertValues.valueSet().removeIf(entry -> entry.getValue() == null);
        }

        if (insertValues.size() == 0) {
            SLogger.warn(TAG, mSlotId, "values are empty, return", LoggerTopic.ABNORMAL_EVENT);
            return resultLong;
        }

        try {
            // Update and insert run as one unit; if an exception skips setTransactionSuccessful,
            // endTransaction rolls both back.
            db.beginTransaction();

            resultLong = upsert(db, queryData.table.tableName(), insertValues, selection, selectionArgs);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        Context context = getContext();
        if (context != null && resultLong > 0) {
            context.getContentResolver().notifyChange(uri, null);
        }
        return resultLong;
    }

    /**
     * The update returns the number of rows changed. Only when that is 0 is an insert tried, with
     * conflicts ignored. A selection matching 3 rows gives 3; no match followed by a successful
     * insert gives 1; an insert ignored on conflict returns -1, reported as 0. A null selection
     * updates every row.
     */
    private static long upsert(SQLiteDatabase db,
                               String tableName,
                               ContentValues insertValues,
                               String selection,
                               String[] selectionArgs) {

        long id;
        id = db.updateWithOnConflict(tableName, insertValues,
                selection, selectionArgs,
                SQLiteDatabase.CONFLICT_ABORT);
        if (id == 0) {
            id = db.insertWithOnConflict(tableName, "",
                    insertValues, SQLiteDatabase.CONFLICT_IGNORE);
            if (id != -1) {
                id = 1;
            } else {
                id = 0;
            }
        }
        return id;
    }

    /**
     * All pairs share one transaction, so an exception in any row rolls back every earlier row.
     * The result array lines up with the inputs, one count per pair.
     */
    private long[] upsertMultipleByKey(Uri uri,
                                      ContentValues[] selectionValuesArray,
                                      ContentValues[] insertValuesArray,
                                      boolean ignoreNullFields) {
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        QueryData queryData = getQueryData(uri);

        if (selectionValuesArray.length == 0) {
            SLogger.warn(TAG, mSlotId, "Passed empty selectionValuesArray array, return", LoggerTopic.ABNORMAL_EVENT);
            return new long[0];
        }

        if (insertValuesArray.length == 0) {
            SLogger.warn(TAG, mSlotId, "Passed empty insertValuesArray array, return", LoggerTopic.ABNORMAL_EVENT);
            return new long[0];
        }

        // Both arrays must be non-empty and of equal length, or nothing is written.
        if (selectionValuesArray.length != insertValuesArray.length) {
            SLogger.warn(TAG, mSlotId,
                    "selectionValuesArray and insertValuesArray arrays has different size, return",
                    LoggerTopic.ABNORMAL_EVENT);
            return new long[0];
        }

        if (ignoreNullFields) {
            for (ContentValues values : insertValuesArray) {
                if (values != null) {
                    values.valueSet().removeIf(entry -> entry.getValue() == null);
                }
            }
        }

        long[] result = new long[insertValuesArray.length];
        try {
            db.beginTransaction();
            for (int i = 0; i < insertValuesArray.length; ++i) {
                ContentValues selectionValues = selectionValuesArray[i];
                ContentValues insertValues = insertValuesArray[i];

                // A null or empty values entry gets a 0 count and is skipped, leaving the rest of
                // the batch to run.
                if (insertValues == null || insertValues.isEmpty()) {
                    result[i] = 0;
                    SLogger.warn(TAG, mSlotId, "insertValues is empty, ignore and continue");
                    continue;
                }

                // A null selection entry yields a null clause, so that pair's update applies to
                // every row.
                Selection selection = createSelection(selectionValues);
                long count = upsert(db, queryData.table.tableName(),
                        insertValues, selection.selection, selection.selectionArgs);
                result[i] = count;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * Joins one test per key with AND. {number: "123", type: null} gives "(number = ?) AND (type
     * IS NULL)" with arguments ["123"]. Clause and arguments grow in the same loop, so the
     * placeholders stay aligned whatever order the keys come in.
     */
    private static Selection createSelection(ContentValues selectionValues) {
        Selection currentSelection = new Selection();

        List<String> selectionArgs = new ArrayList<>();

        if (selectionValues == null) {
            // A null input returns a null clause and null arguments; a non-null but empty input
            // gives a null clause and an empty argument array.
            return currentSelection;
        }

        for (Map.Entry<String, Object> valueEntry : selectionValues.valueSet()) {
            Object value = valueEntry.getValue();
            String key = valueEntry.getKey();
            String whereClause = currentSelection.selection;

            if (value != null) {
                String criteria = key + " = ?";
                currentSelection.selection = DatabaseUtils.concatenateWhere(whereClause, criteria);

                // Every value is bound as its string form, so numbers are compared as text
                // parameters.
                selectionArgs.add(value.toString());
            } else {
                String criteria = key + " IS NULL";
                currentSelection.selection = DatabaseUtils.concatenateWhere(whereClause, criteria);
            }
        }

        currentSelection.selectionArgs = selectionArgs.toArray(new String[0]);
        return currentSelection;
    }
}
