/*
 * Describes a user's capabilities as a set of service identifiers, and converts service-id URLs
 * into SIP feature-tag strings. from() checks each capability flag on a UserCapInfo and passes the
 * matching ServiceIndex id arrays to add(). It then continues in fromExtended() for call-composer,
 * post-call, sketch, map and SMS file-transfer services. The instance keeps one entry per simple
 * value, which toSimpleString and toString print with versions. convertToFeatureTag is static and
 * reads no instance state.
 */
package com.bravelin.rcsservice.uce;

import com.bravelin.rcsservice.log.SLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringJoiner;

public class ServiceIndicator {

    /**
     * Keyed by each ServiceId's simple value, with the ServiceId as the value; raw types mean
     * values are cast when read. Because it is a HashMap, the printed order follows hashing, not
     * the order in which ids were added.
     */
    private final Map mServiceIds = new HashMap();
    private static final String TAG = "[UCE#]";
    private static final String SERVICE_VERSION_1 = "1.0";

    /**
     * Switching on a null url throws NullPointerException. enableImsVoice and enableVideo are read
     * only for the mmtel case, and capabilityDiscoveryViaPresenceVersion only for call composer.
     * The result can be null, which happens only for mmtel without IMS voice.
     */
    public static String convertToFeatureTag(String url, boolean enableVideo, boolean enableImsVoice,
            String capabilityDiscoveryViaPresenceVersion) {
        String featureTag = null;
        switch (url) {
            case "org.openmobilealliance:StandaloneMsg":
                // Standalone messaging yields one icsi-ref whose quoted value lists two
                // comma-separated URNs, the plain and the large-message variants.
                featureTag = "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.msg," +
                        "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.largemsg\"";
                break;
            case "org.openmobilealliance:IM-session":
                featureTag = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.im\"";
                break;
            case "org.openmobilealliance:ChatSession":
                featureTag = "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.session\"";
                break;
            case "org.openmobilealliance:File-Transfer":
                featureTag = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.ft\"";
                break;
            case "org.openmobilealliance:File-Transfer-HTTP":
                featureTag = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.fthttp\"";
                break;
            case "org.openmobilealliance:File-Transfer-thumb":
                featureTag = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.ft,urn%3Aurn-7%3A3gpp" +
                        "-application.ims.iari.rcs.ftthumb\"";
                break;
            case "org.gsma.rcs.isbot":
                featureTag = "+g.gsma.rcs.isbot";
                break;
            // Both chatbot cases append a botversion parameter after a semicolon, so the returned
            // string carries two feature tags.
            case "org.3gpp.urn:urn-7:3gpp-application.ims.iari.rcs.chatbot":
                featureTag = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.chatbot\"" +
                        ";+g.gsma.rcs.botversion=\"#=1\"";
                break;
            case "org.3gpp.urn:urn-7:3gpp-application.ims.iari.rcs.chatbot.sa":
                featureTag = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.chatbot.sa\"" +
                        ";+g.gsma.rcs.botversion=\"#=1\"";
                break;
            case "org.3gpp.urn:urn-7:3gpp-service.ims.icsi.gsma.callunanswered":
                featureTag = "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.gsma.callunanswered\"";
                break;
            case "org.3gpp.urn:urn-7:3gpp-service.ims.icsi.gsma.sharedmap":
                featureTag = "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.gsma.sharedmap\"";
                break;
            case "org.3gpp.urn:urn-7:3gpp-service.ims.icsi.gsma.sharedsketch":
                featureTag = "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.gsma.sharedsketch\"";
                break;
            case "org.3gpp.urn:urn-7:3gpp-service.ims.icsi.mmtel":
                // Without IMS voice, featureTag stays null and null is returned. With it, video
                // only adds the ";video" suffix to the same icsi-ref.
                if (enableImsVoice) {
                    if (!enableVideo) {
                        featureTag = "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel\"";
                    } else {
                        featureTag = "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel\";video";
                    }
                }
                break;
            case "org.3gpp.urn:urn-7:3gpp-service.ims.icsi.gsma.callcomposer":
                // Compared case-insensitively with "1.0", so "1.0" gives the full icsi-ref and any
                // other version, such as "2.0", gives the short gsma tag. A null version throws
                // here.
                if (capabilityDiscoveryViaPresenceVersion.equalsIgnoreCase(SERVICE_VERSION_1)) {
                    featureTag = "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.callcomposer\"";
                } else {
                    featureTag = "+g.gsma.callcomposer";
                }
                break;
            case "org.3gpp.urn:urn-7:3gpp-application.ims.iari.rcs.ftsms":
                featureTag = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gppapplication.ims.iari.rcs.ftsms\"";
                break;
            default:
                // Unlisted 3GPP URNs are rewritten generically. For example,
                // "org.3gpp.urn:urn-7:3gpp-application.ims.iari.x" becomes
                // "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.x\"". Only the
                // prefix's colons are encoded, and iari-ref is used even for service-type URNs.
                if (url.startsWith("org.3gpp.urn:urn-7:")) {
                    featureTag = url.replace("org.3gpp.urn:urn-7:",
                            "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A") + "\"";
                } else {
                    // Unknown service id: returned unchanged
                    SLogger.err(TAG, Integer.valueOf(-1), "Can't covert " + url);
                    featureTag = url;
                }
        }
        return featureTag;
    }

    /**
     * Flags are checked independently, so any combination is possible. If two added arrays share a
     * simple value, the one added later replaces the earlier entry. No flags set gives an empty
     * indicator.
     */
    public static ServiceIndicator from(UserCapInfo ucInfo) {
        ServiceIndicator si = new ServiceIndicator();

        if(ucInfo.isIpVoiceSupported()) {
            si.add(ServiceIndex.IP_VOICE.getServiceIds());
        }
        if(ucInfo.isIpVideoSupported()) {
            si.add(ServiceIndex.IP_VIDEO.getServiceIds());
        }
        if(ucInfo.isCdViaPresenceSupported()) {
            si.add(ServiceIndex.CAPABILITY_DISCOVERY_VIA_PRESENCE.getServiceIds());
        }
        if(ucInfo.isSmSupported()) {
            si.add(ServiceIndex.STANDALONE_MESSAGING_52.getServiceIds());
        }
        if(ucInfo.isImSupported()) {
            si.add(ServiceIndex.CHAT_CPM.getServiceIds());
        }
        if(ucInfo.isFullSnFGroupChatSupported()) {
            si.add(ServiceIndex.FULL_STORE_AND_FORWARD_GROUP_CHAT.getServiceIds());
        }
        if(ucInfo.isFtSupported()) {
            si.add(ServiceIndex.FILETRANSFER.getServiceIds());
        }
        if(ucInfo.isFtThumbSupported()) {
            si.add(ServiceIndex.FILETRANSFER_THUMB.getServiceIds());
        }
        if(ucInfo.isFtSnFSupported()) {
            si.add(ServiceIndex.FILETRANSFER_STORE_AND_FORWARD.getServiceIds());
        }
        if(ucInfo.isFtHttpSupported()) {
            si.add(ServiceIndex.FILETRANSFER_VIA_HTTP.getServiceIds());
        }
        if(ucInfo.isGeoPullSupported()) {
            si.add(ServiceIndex.GEOLOCATION_PULL.getServiceIds());
        }
        if(ucInfo.isGeoPullFtSupported()) {
            si.add(ServiceIndex.GEOLOCATION_PULL_USING_FILETRANSFER.getServiceIds());
        }
        if(ucInfo.isGeoPushSupported()) {
            si.add(ServiceIndex.GEOLOCATION_PUSH.getServiceIds());
        }
        if(ucInfo.isGeoPushViaSmsSupported()) {
            si.add(ServiceIndex.GEOLOCATION_PUSH_VIA_SMS.getServiceIds());
        }
        if(ucInfo.isIsSupported()) {
            si.add(ServiceIndex.IMAGESHARE.getServiceIds());
        }
        if(ucInfo.isVsSupported()) {
            si.add(ServiceIndex.VIDEOSHARE_OUTSIDE_OF_A_VOICE_CALL.getServiceIds());
        }
        if(ucInfo.isVsDuringCSSupported()) {
            si.add(ServiceIndex.VIDEOSHARE_DURING_A_CALL.getServiceIds());
        }
        if(ucInfo.isChatbot()) {
            si.add(ServiceIndex.CHATBOT_COMMUNICATION_USING_SESSIONS.getServiceIds());
        }
        if(ucInfo.isChatbotSASupported()) {
            si.add(ServiceIndex.CHATBOT_COMMUNICATION_USING_STANDALONE_MESSAGING.getServiceIds());
        }
        return fromExtended(si, ucInfo);
    }

    /**
     * Mutates and returns the same instance that from() built, so callers receive one object
     * holding both groups of ids.
     */
    private static ServiceIndicator fromExtended(
            ServiceIndicator si, UserCapInfo ucInfo) {
        if(ucInfo.isCallComposerViaMmTELSupported()) {
            si.add(ServiceIndex.CALL_COMPOSER_VIA_MULTIMEDIA_TELEPHONY_SESSION.getServiceIds());
        }
        if(ucInfo.isCallComposerViaMSRPSupported()) {
            si.add(ServiceIndex.CALL_COMPOSER_VIA_ENRICHED_CALLING_SESSION.getServiceIds());
        }
        if (ucInfo.isPostCallSupported()) {
            si.add(ServiceIndex.POST_CALL.getServiceIds());
        }
        if (ucInfo.isSharedSketchSupported()) {
            si.add(ServiceIndex.SHARED_SKETCH.getServiceIds());
        }
        if (ucInfo.isSharedMapSupported()) {
            si.add(ServiceIndex.SHARED_MAP.getServiceIds());
        }
        if (ucInfo.isFtSmsSupported()) {
            si.add(ServiceIndex.FILETRANSFER_VIA_SMS.getServiceIds());
        }
        return si;
    }

    /**
     * put() replaces any stored id with the same simple value, so duplicates collapse to the last
     * one added. An empty array changes nothing, while a null array throws NullPointerException in
     * the loop.
     */
    public void add(ServiceId[] serviceIds) {
        for(ServiceId id: serviceIds) {
            mServiceIds.put(id.getSimpleValue(), id);
        }
    }

    /**
     * Joins "simpleValue/version" pairs with ", ", for example "a/1.0, b/2.0". An empty indicator
     * yields an empty string.
     */
    public String toSimpleString() {

        StringJoiner sj = new StringJoiner(", ");
        Iterator iterator = mServiceIds.values().iterator();
        while(iterator.hasNext()) {
            ServiceId serviceId = (ServiceId)iterator.next();
            sj.add(serviceId.getSimpleValue() + "/" + serviceId.getVersion());
        }
        return sj.toString();
    }

    @Override
    public String toString() {

        // Matches toSimpleString but prints getValue() instead of the simple value. For an
        // unchanged map it walks the same map in the same order.
        StringJoiner sj = new StringJoiner(", ");
        Iterator iterator = mServiceIds.values().iterator();
        while(iterator.hasNext()) {
            ServiceId serviceId = (ServiceId)iterator.next();
            sj.add(serviceId.getValue() + "/" + serviceId.getVersion());
        }
        return sj.toString();
    }
}
