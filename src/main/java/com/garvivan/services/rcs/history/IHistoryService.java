package com.garvivan.services.rcs.history;

import android.net.Uri;
import android.os.IInterface;

import java.util.Map;

/**
 * Binder contract with the history service; each method is one blocking transaction.
 */
public interface IHistoryService extends IInterface {
    long createUniqueId(int providerId);

    void registerExtraHistoryLogMember(int providerId, Uri providerUri, Uri databaseUri, String table, Map columnMapping);

    void unRegisterExtraHistoryLogMember(int providerId);
}
