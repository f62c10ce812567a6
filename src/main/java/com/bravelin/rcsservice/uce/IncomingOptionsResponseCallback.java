/*
 * Answers an incoming OPTIONS capability query for one remote URI once the framework supplies our
 * own capabilities. Each recognised feature tag is mapped to a fixed value, the values are OR-ed
 * into one long, and the result is sent through the OPTIONS connection as an outgoing response
 * using the stored status and URI. On the error path it sends the framework's code and reason for
 * the same URI instead.
 */
package com.bravelin.rcsservice.uce;

import android.telephony.ims.RcsContactUceCapability;
import android.telephony.ims.stub.CapabilityExchangeEventListener;

import com.bravelin.rcsservice.datamodels.types.uce.OptionsMessageType;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.interfaces.uce.IOptionsConnection;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

class IncomingOptionsResponseCallback implements CapabilityExchangeEventListener.OptionsRequestCallback {

    private static final String TAG = "[UCE#][FRWK]";
    /**
     * Command status of the incoming request, reused only when replying with capabilities.
     */
    private final CmdStatus mStatus;
    private final String mRemoteUri;
    private final IOptionsConnection mOptionsConnection;

    IncomingOptionsResponseCallback(IOptionsConnection optionsConnection, CmdStatus status, String remoteUri) {
        mStatus = status;
        mRemoteUri = remoteUri;
        mOptionsConnection = optionsConnection;
    }


    @Override
    public void onRespondToCapabilityRequest(RcsContactUceCapability ourCapabilities,
            boolean isRequestForKnownCapabilities) {

        SLogger.dbg(TAG, -1, "onRespondToCapabilityRequest, ownCapabilities : " + ourCapabilities
                + ", isBlocked : " + isRequestForKnownCapabilities, LoggerTopic.MODULE);

        // Stays 0 when isRequestForKnownCapabilities is true or no tag matches; a response is
        // still sent with that zero value.
        long capabilities = 0;

        if (!isRequestForKnownCapabilities) {
            // Map each own feature tag to its OPTIONS capability bits
            for (String featureTag : ourCapabilities.getFeatureTags()) {
                // Matching is exact string equality, so a tag that differs in quoting, parameters
                // or order falls to default. Values accumulate with OR, so for example the rcse.ft
                // and rcs.fthttp tags together give 8 | 64 = 72, and a repeated tag changes
                // nothing.
                switch (featureTag) {
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.dp\"":
                        capabilities |= 4096L;
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel\"":
                        capabilities |= 8192L;
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel\";video":
                        capabilities |= 40960L;
                        break;
                    // Either of these two tags sets the same value, 2.
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.im\"":
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.session\"":
                        capabilities |= 2L;
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.ft\"":
                        capabilities |= 8L;
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.fthttp\"":
                        capabilities |= 64L;
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.ft,urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ftthumb\"":
                        capabilities |= 16L;
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.msg,urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.largemsg\"":
                        capabilities |= 1L;
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.geopush\"":
                        capabilities |= 1048576L;
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.geosms\"":
                        capabilities |= 2097152L;
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.chatbot\";+g.gsma.rcs.botversion=\"#=1\"":
                        capabilities |= 536870912L;
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.chatbot.sa\";+g.gsma.rcs.botversion=\"#=1\"":
                        capabilities |= 1073741824L;
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.callcomposer\"":
                        capabilities |= 6442450944L;
                        break;
                    case "+g.gsma.callcomposer":
                        capabilities |= 10737418240L;
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.gsma.callunanswered\"":
                        capabilities |= 19327352832L;
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.gsma.sharedsketch\"":
                        capabilities |= 70866960384L;
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.gsma.sharedmap\"":
                        capabilities |= 36507222016L;
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gppapplication.ims.iari.rcs.ftsms\"":
                        capabilities |= 139586437120L;
                        break;
                    default:
                        // Unrecognised tags are logged with the connection's slot and skipped,
                        // leaving the accumulated value unchanged.
                        SLogger.dbg(TAG, mOptionsConnection.getSlotId(), "Unexpected feature tag:"+ featureTag);
                }
            }
        }
        SLogger.dbg(TAG, -1, "onRespondToCapabilityRequest, capabilities to send : " + capabilities);
        // The response carries the stored status and remote URI with the OUTGOING_RESPONSE message
        // type and the accumulated capabilities.
        mOptionsConnection.respondWithUserCapability(mStatus,
                new UserOptionsCapabilityInfo(mRemoteUri,
                        OptionsMessageType.OUTGOING_RESPONSE, capabilities));
    }

    @Override
    public void onRespondToCapabilityRequestWithError(int code, String reason) {
        // Unlike the success path, this builds a fresh response command from the slot's current
        // session id instead of reusing mStatus.
        mOptionsConnection.respondWithError(CmdStatus.createOptionsResponseCommand(mOptionsConnection.getSlotId(),
                ISessionIdManager.getInstance(mOptionsConnection.getSlotId()).getSessionId()), mRemoteUri, code, reason);
    }
}
