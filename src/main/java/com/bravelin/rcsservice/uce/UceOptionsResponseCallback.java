/*
 * Delivers the network's answer to an outgoing capability OPTIONS request to the framework's
 * OptionsResponseCallback. For a 200 response, the capability bits are mapped to the same SIP
 * feature-tag strings used for incoming requests and reported with an empty reason. Any other code
 * is reported with its reason and no tags. Command errors are forwarded unchanged.
 */
package com.bravelin.rcsservice.uce;

import android.telephony.ims.ImsException;
import android.telephony.ims.stub.RcsCapabilityExchangeImplBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UceOptionsResponseCallback extends UceCallbackBase {

    public UceOptionsResponseCallback(RcsCapabilityExchangeImplBase.OptionsResponseCallback optionsResponseCallback) {
        super(optionsResponseCallback);
    }

    /**
     * Forwards the error code as is; an ImsException from the framework is printed and dropped.
     */
    public void onCommandError(int reason) {
        try {
            ((RcsCapabilityExchangeImplBase.OptionsResponseCallback) this.mListener).onCommandError(reason);
        } catch (ImsException e) {
            e.printStackTrace();
        }
    }

    public void onOptionsResponse(CmdStatus cmdStatus, UserOptionsCapabilityInfo userOptionsCapabilityInfo, int responseCode, String reason) {
        // Only exactly 200 counts as success; for example, 202 or 404 takes the else branch and
        // ignores the capability info.
        if (responseCode == 200) {
            // An ArrayList, so tags keep the order of the checks below and are not deduplicated.
            List<String> featureTags = new ArrayList<>();
            UserCapInfo userCapInfo = userOptionsCapabilityInfo.getCapabilityBitCapInfo();
            if (userCapInfo.isSmSupported()) {
                featureTags.add("+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.oma.cpm.msg,urn%3Aurn-7%3A3gppservice.ims.icsi.oma.cpm.largemsg,urn%3Aurn-7%3A3gppservice.ims.icsi.oma.cpm.deferred\";+g.gsma.rcs.cpm.pager-large");
            }
            if (userCapInfo.isImSupported()) {
                featureTags.add("+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.oma.cpm.session\"");
            }
            if (userCapInfo.isFtHttpSupported()) {
                featureTags.add("+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gppapplication.ims.iari.rcs.fthttp, urn%3Aurn-7%3A3gppapplication.ims.iari.rcs.ftsms\"");
            }
            if (userCapInfo.isCallComposerViaMSRPSupported()) {
                featureTags.add("+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.callcomposer\"");
            }
            if (userCapInfo.isCallComposerViaMmTELSupported()) {
                featureTags.add("+g.gsma.callcomposer");
            }
            if (userCapInfo.isPostCallSupported()) {
                featureTags.add("+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.gsma.callunanswered\"");
            }
            if (userCapInfo.isChatbotSASupported()) {
                featureTags.add("+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gppapplication.ims.iari.rcs.chatbot,urn%3Aurn-7%3A3gppapplication.ims.iari.rcs.chatbot.sa\";+g.gsma.rcs.botversion=\"#=1,#=2\"");
            }
            // Voice gates video. Voice plus video gives mmtel;video and voice alone gives plain
            // mmtel, each followed by smsip; video alone adds nothing.
            if (userCapInfo.isIpVoiceSupported()) {
                if (userCapInfo.isIpVideoSupported()) {
                    featureTags.add("+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel\";video");
                } else {
                    featureTags.add("+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel\"");
                }
                featureTags.add("+g.3gpp.smsip");
            }
            if (userCapInfo.isCdViaPresenceSupported()) {
                featureTags.add("+g.3gpp.iari-ref=\"urn:urn-7:3gpp-application.ims.iari.rcse.dp\"");
            }
            // On success, the reason string from the network is replaced by an empty one.
            try {
                ((RcsCapabilityExchangeImplBase.OptionsResponseCallback) this.mListener).onNetworkResponse(responseCode, "", featureTags);
            } catch (ImsException e) {
                e.printStackTrace();
            }
        } else {
            // A failure carries the network code and reason with the shared immutable empty list,
            // so no capabilities are reported.
            try {
                ((RcsCapabilityExchangeImplBase.OptionsResponseCallback) this.mListener).onNetworkResponse(responseCode, reason, Collections.EMPTY_LIST);
            } catch (ImsException e) {
                e.printStackTrace();
            }
        }
    }

}
