package com.bravelin.rcsservice.uce;

import android.telephony.ims.RcsContactUceCapability;
import android.telephony.ims.stub.CapabilityExchangeEventListener;

import com.bravelin.rcsservice.datamodels.types.uce.OptionsMessageType;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.interfaces.uce.IOptionsConnection;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

/**
 * Turns the framework's answer to an incoming OPTIONS request into the capability bitmask returned
 * on that OPTIONS connection.
 */
class IncomingOptionsResponseCallback implements CapabilityExchangeEventListener.OptionsRequestCallback {

    private static final String TAG = "[UCE#][FRWK]";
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

        // Built with OR, so a repeated tag changes nothing. Several masks exceed 32 bits, which is
        // why this is a long.
        long b = 0;

        // When the flag is true, no tags are mapped and the response is still sent, with a mask of
        // 0.
        if (!isRequestForKnownCapabilities) {
            // Map each own feature tag to its OPTIONS capability bits
            for (String s : ourCapabilities.getFeatureTags()) {
                // Exact, case-sensitive matching: a tag with different parameters or quoting falls
                // through to default and adds no bits.
                switch (s) {
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.dp\"":
                        b |= 4096L;
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel\"":
                        b |= 8192L;
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel\";video":
                        // 40960 is 32768 | 8192, so the video tag also sets the bit of the plain
                        // mmtel tag.
                        b |= 40960L;
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.im\"":
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.session\"":
                        b |= 2L;
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.ft\"":
                        b |= 8L;
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.fthttp\"":
                        b |= 64L;
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.ft,urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ftthumb\"":
                        b |= 16L;
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.msg,urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.largemsg\"":
                        b |= 1L;
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.geopush\"":
                        b |= 1048576L;
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.geosms\"":
                        b |= 2097152L;
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.chatbot\";+g.gsma.rcs.botversion=\"#=1\"":
                        b |= 536870912L;
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.chatbot.sa\";+g.gsma.rcs.botversion=\"#=1\"":
                        b |= 1073741824L;
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.callcomposer\"":
                        // 6442450944 is 2^32 | 2^31. Every mask from here to the end of the switch
                        // includes bit 2^31, plus one bit from 2^32 up to 2^37.
                        b |= 6442450944L;
                        break;
                    case "+g.gsma.callcomposer":
                        b |= 10737418240L;
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.gsma.callunanswered\"":
                        b |= 19327352832L;
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.gsma.sharedsketch\"":
                        b |= 70866960384L;
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.gsma.sharedmap\"":
                        b |= 36507222016L;
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gppapplication.ims.iari.rcs.ftsms\"":
                        b |= 139586437120L;
                        break;
                    default:
                        // Unknown tags are only logged, so the response is built from the
                        // recognised tags alone.
                        SLogger.dbg(TAG, mOptionsConnection.getSlotId(), "Unexpected feature tag:"+ s);
                }
            }
        }
        SLogger.dbg(TAG, -1, "onRespondToCapabilityRequest, capabilities to send : " + b);
        mOptionsConnection.respondWithUserCapability(mStatus,
                new UserOptionsCapabilityInfo(mRemoteUri,
                        OptionsMessageType.OUTGOING_RESPONSE, b));
    }

    @Override
    public void onRespondToCapabilityRequestWithError(int code, String reason) {
        // Builds a new response command from the slot's current session id. mStatus is used only
        // on the success path.
        mOptionsConnection.respondWithError(CmdStatus.createOptionsResponseCommand(mOptionsConnection.getSlotId(),
                ISessionIdManager.getInstance(mOptionsConnection.getSlotId()).getSessionId()), mRemoteUri, code, reason);
    }
}
