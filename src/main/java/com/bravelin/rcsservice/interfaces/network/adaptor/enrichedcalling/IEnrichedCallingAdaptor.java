/*
 * Contract for the per-slot enriched calling adaptor. getInstance keeps one EnrichedCallingAdaptor
 * per slot id in sMe. Callers register session listeners and call composer listeners keyed by
 * session id. The remaining methods start, answer, report MSRP status for, end or send call
 * composer data for an enriched call session, addressed by app session id.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.enrichedcalling;

import android.content.Context;
import android.util.SparseArray;

import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.interfaces.network.adaptor.IAdaptorChannel;
import com.bravelin.rcsservice.network.adaptor.enrichedcalling.EnrichedCallingAdaptor;

public interface IEnrichedCallingAdaptor extends IAdaptorChannel {
    /**
     * Map from slot id to adaptor, used only by this interface. getInstance synchronizes on it, so
     * the check and the insert happen as one step.
     */
    static SparseArray sMe    = new SparseArray();
    static IEnrichedCallingAdaptor getInstance(Context context, int slotId) {
        synchronized (sMe) {
            // An adaptor is built only for a missing slot, so the context passed in later calls
            // for the same slot is not used.
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new EnrichedCallingAdaptor(context, slotId));
            }

            return (IEnrichedCallingAdaptor) sMe.get(slotId);
        }
    }

    /**
     * Listeners are stored by session id, so the add, get and remove calls must all use the same
     * id.
     */
    void addSessionEnrichCallListeners(int sessionId, ISessionEnrichCallListener listener);
    void removeSessionEnrichCallListeners(int sessionId);
    ISessionEnrichCallListener getSessionEnrichCallListeners(int sessionId);

    void addMmtelCallComposerListeners(int sessionId, IMmtelCallComposer listener);
    void removeMmtelCallComposerListeners(int sessionId);
    IMmtelCallComposer getMmtelCallComposerListeners(int sessionId);

    void onConnected();

    void onDisconnected();

    /**
     * The session type is passed as a byte, and the local MSRP info is supplied when the session
     * starts.
     */
    void initEnrichCallSession(int appSessionId, byte sessionType, MsrpInfo localMsrpInfo, ContactId contactId, String contributionId);
    void sendInviteResponse(int appSessionId, MsrpInfo localMsrpInfo, SipResponseCode responseCode);
    void sendEnrichCallMsrpStatus(int msrpStatus, int appSessionId);

    void terminateEnrichCallSession(int appSessionId, String reasonText);

    /**
     * Sends the call composer fields for the contact: subject, location, picture info and an
     * importance flag.
     */
    void sendMmtelCallComposer(int appSessionId, String subject, String location, ContactId contactId,
                               String pictureInfo, boolean isImportant);

}
