package com.bravelin.rcsservice.gsma.history;

import android.util.SparseArray;

import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the history log query: one sub-query per member, each giving the columns of
 * HistoryLogProvider.FULL_PROJECTION from the member's attached table, and their union.
 */
public class QueryHelper {
    private static final String TAG = "[GSMA][HIST]";
    private static final String PROVIDER_ID = "provider_id";

    private final int mSlotId;
    private final SparseArray<String> mSubQueries = new SparseArray<>();

    public QueryHelper(int slotId) {
        mSlotId = slotId;
    }

    /**
     * The schema name under which HistoryLogDatabaseHelper attaches a member's database.
     */
    static String getAttachedDatabaseName(int providerId) {
        return "history_member_" + providerId;
    }

    /**
     * Each column of the full projection is taken from the member's column of the mapping, or is
     * NULL where the mapping has none; provider_id is the member's provider id.
     */
    public void generateSubQuery(int providerId, Map<String, String> columnMapping, String table) {
        StringBuilder subQuery = new StringBuilder("SELECT ");
        String[] columns = HistoryLogProvider.FULL_PROJECTION;
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                subQuery.append(", ");
            }
            String column = columns[i];
            String memberColumn = columnMapping == null ? null : columnMapping.get(column);
            if (PROVIDER_ID.equals(column)) {
                subQuery.append(providerId);
            } else if (memberColumn == null) {
                subQuery.append("NULL");
            } else {
                subQuery.append(memberColumn);
            }
            subQuery.append(" AS ").append(column);
        }
        subQuery.append(" FROM ").append(getAttachedDatabaseName(providerId)).append('.').append(table);
        SLogger.dbg(TAG, mSlotId, "generateSubQuery, providerId: " + providerId + ", " + subQuery);
        mSubQueries.put(providerId, subQuery.toString());
    }

    /**
     * The union of the sub-queries of the given provider ids, or of every member when none is
     * given. The selection and its arguments are applied by the caller over the union.
     */
    public String generateUnionQuery(List providerIds, String[] args, String selection) {
        List<String> subQueries = new ArrayList<>();
        if (providerIds == null || providerIds.isEmpty()) {
            for (int i = 0; i < mSubQueries.size(); i++) {
                subQueries.add(mSubQueries.valueAt(i));
            }
        } else {
            for (Object providerId : providerIds) {
                String subQuery = mSubQueries.get(Integer.parseInt(String.valueOf(providerId)));
                if (subQuery != null) {
                    subQueries.add(subQuery);
                }
            }
        }
        if (subQueries.isEmpty()) {
            SLogger.dbg(TAG, mSlotId, "generateUnionQuery, no member for " + providerIds);
            // No member: a query of the full projection that gives no row.
            generateEmptyQuery(subQueries);
        }
        String unionQuery = String.join(" UNION ALL ", subQueries);
        SLogger.dbg(TAG, mSlotId, "generateUnionQuery, selection: " + selection + ", " + unionQuery);
        return unionQuery;
    }

    private static void generateEmptyQuery(List<String> subQueries) {
        StringBuilder query = new StringBuilder("SELECT ");
        String[] columns = HistoryLogProvider.FULL_PROJECTION;
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                query.append(", ");
            }
            query.append("NULL AS ").append(columns[i]);
        }
        subQueries.add(query.append(" WHERE 0").toString());
    }

    public void clear() {
        mSubQueries.clear();
    }

    public void clearProvider(int providerId) {
        mSubQueries.remove(providerId);
    }
}
