/*
 * Answers an incoming capability OPTIONS request by turning the requester's capability bits into
 * SIP feature-tag strings. It passes these, with the request uri, to the framework's
 * CapabilityExchangeEventListener. An IncomingOptionsResponseCallback built from the options
 * connection, the command status and the uri goes along, so the framework's reply can be routed
 * back through that connection.
 */
package com.bravelin.rcsservice.uce;

import android.net.Uri;
import android.telephony.ims.ImsException;
import android.telephony.ims.stub.CapabilityExchangeEventListener;

import com.bravelin.rcsservice.interfaces.uce.IOptionsConnection;

import java.util.HashSet;
import java.util.Set;

public class UceOptionsRequestListener extends UceCallbackBase {

    private final IOptionsConnection mOptionsConnection;

    public UceOptionsRequestListener(IOptionsConnection optionsConnection, CapabilityExchangeEventListener capabilityExchangeEventListener) {
        super(capabilityExchangeEventListener);
        this.mOptionsConnection = optionsConnection;
    }

    /**
     * Command errors are ignored; nothing reaches the event listener.
     */
    public void onCommandError(int reason) {
    }

    public void onOptionsIncomingRequestReceived(long listenerValidator, CmdStatus cmdStatus, String uri, UserOptionsCapabilityInfo userOptionsCapabilityInfo) {
        // A HashSet, so the tags carry no order and an identical tag added twice is kept once.
        Set<String> featureTags = new HashSet<>();
        // Every tag below depends only on this bit set; nothing else in the options info is read.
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
        // Video is checked only under voice. Voice plus video gives the mmtel tag with ;video,
        // voice alone gives the plain mmtel tag, and both add smsip; video without voice adds
        // neither.
        if (userCapInfo.isIpVoiceSupported()) {
            if (userCapInfo.isIpVideoSupported()) {
                featureTags.add("+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel\";video");
                featureTags.add("+g.3gpp.smsip");
            } else {
                featureTags.add("+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel\"");
                featureTags.add("+g.3gpp.smsip");
            }
        }
        if (userCapInfo.isCdViaPresenceSupported()) {
            featureTags.add("+g.3gpp.iari-ref=\"urn:urn-7:3gpp-application.ims.iari.rcse.dp\"");
        }


        // Uri.parse builds the Uri from the raw string. If the listener throws ImsException, it is
        // only printed and nothing else happens.
        try {
            ((CapabilityExchangeEventListener) this.mListener).onRemoteCapabilityRequest(Uri.parse(uri), featureTags, new IncomingOptionsResponseCallback(this.mOptionsConnection, cmdStatus, uri));
        } catch (ImsException e) {
            e.printStackTrace();
        }
    }

}
