package com.bravelin.rcsservice.gsma.history;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gives the history log members that write their own rows ids that clash with no other member's:
 * each provider id has its own range, and the last id given is kept across restarts.
 */
public class HistoryMemberBaseIdCreator {
    private static final String PREFERENCES = "history_member_base_id";
    /**
     * Ids of provider id n start at n << 32.
     */
    private static final int PROVIDER_ID_SHIFT = 32;

    public static synchronized long createUniqueId(Context context, int providerId) {
        SharedPreferences preferences =
                context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String key = String.valueOf(providerId);
        long id = preferences.getLong(key, (long) providerId << PROVIDER_ID_SHIFT) + 1;
        preferences.edit().putLong(key, id).commit();
        return id;
    }
}
