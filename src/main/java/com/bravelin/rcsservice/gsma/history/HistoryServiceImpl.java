/*
 * Exposes a per-slot binder history service that lets clients register extra history-log members,
 * unregister them by provider ID, and obtain unique IDs for them. Registration and unregistration
 * go to a HistoryLogProvider. That provider is looked up in this process on first use and cached
 * in mHistoryProvider. Column maps are checked for String keys and values before registration, and
 * failures there are printed rather than returned. createUniqueId refuses internal provider IDs
 * and IDs above MAX_ATTACHED_PROVIDERS, and passes any other ID to HistoryMemberBaseIdCreator.
 */
package com.bravelin.rcsservice.gsma.history;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import com.garvivan.services.rcs.history.IHistoryService;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Map;
import java.util.Objects;

/**
 * This class implements the history service API.
 *
 * @see IHistoryService
 */
public class HistoryServiceImpl extends IHistoryService.Stub {
    private final static String TAG = "[GSMA][HIST]";

    private final Context mContext;
    private final int mSlotId;

    /**
     * Cached provider, null until the first lookup in retrieveHistoryLogProvider succeeds; it is
     * reused by every later call.
     */
    private HistoryLogProvider mHistoryProvider = null;

    public HistoryServiceImpl(Context ctx, int slotId) {
        SLogger.info(TAG, slotId, "Constructor");
        mContext = ctx;
        mSlotId = slotId;
    }

    private HistoryLogProvider retrieveHistoryLogProvider() {
        SLogger.dbg(TAG, mSlotId, "retrieveHistoryLogProvider");
        if (mHistoryProvider == null) {
            // Returns null without caching, so a later call retries the lookup once the context
            // and resolver are available.
            if (mContext == null || mContext.getContentResolver() == null) {
                SLogger.dbg(TAG, mSlotId, "Context is not ready");
                return null;
            }
            // Acquires a client for the authority of HistoryLogData.CONTENT_URI and takes its
            // in-process provider object; requireNonNull throws if that URI has no authority.
            mHistoryProvider = (HistoryLogProvider) mContext.getContentResolver()
                    .acquireContentProviderClient(Objects.requireNonNull(HistoryLogData.CONTENT_URI.getAuthority()))
                    .getLocalContentProvider();
        }
        return mHistoryProvider;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtraHistoryLogMember(final int providerId, final Uri providerUri, final Uri database, final String table,
            final Map columnMapping) {
        SLogger.dbg(TAG, mSlotId,
                "registerExtraHistoryLogMember, providerId: " + providerId + ", providerUri: " + providerUri + ", database: " + database
                + ", table: " + table + ", columnMapping: " + columnMapping.toString());
        // The catch covers both the validation RemoteException and a null or failing provider, so
        // the binder caller never sees an error from registration.
        try {
            assertMapTypeOfString(mSlotId, columnMapping);
            retrieveHistoryLogProvider().registerDatabase(providerId, providerUri, database, table, columnMapping);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unRegisterExtraHistoryLogMember(final int providerId) {
        SLogger.dbg(TAG, mSlotId, "unRegisterExtraHistoryLogMember, providerId: " + providerId);
        retrieveHistoryLogProvider().unregisterDatabaseByProviderId(providerId);
    }

    private static void assertMapTypeOfString(int slotId, Map column) throws RemoteException {
        SLogger.dbg(TAG, slotId, "assertMapTypeOfString");
        // Every entry must have a String key and a String value. For example, a map holding key
        // "a" with an Integer value throws and names key a. An empty map passes.
        for (Object obj : column.keySet()) {
            if (!(obj instanceof String) || !(column.get(obj) instanceof String)) {
                throw new RemoteException("Map not valid when registering provider with key: " + obj);
            }
        }
    }

    @Override
    public long createUniqueId(int providerId) throws RemoteException {
        SLogger.dbg(TAG, mSlotId, "createUniqueId, providerId: " + providerId);
        // Rejects internal member IDs and any ID greater than MAX_ATTACHED_PROVIDERS; an ID equal
        // to that maximum is allowed through.
        if (HistoryLogProvider.INTERNAL_MEMBER_IDS.contains(providerId) || providerId > HistoryLogProvider.MAX_ATTACHED_PROVIDERS) {
            throw new RemoteException("Cannot create ID (not allowed) for internal provider " + providerId);
        }
        long retval = HistoryMemberBaseIdCreator.createUniqueId(mContext, providerId);
        SLogger.dbg(TAG, mSlotId, "createUniqueId, providerId: " + providerId + ", createUniqueId: " + retval);
        return retval;
    }
}
