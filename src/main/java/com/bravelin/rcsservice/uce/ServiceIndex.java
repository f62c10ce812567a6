package com.bravelin.rcsservice.uce;

import com.bravelin.rcsservice.datamodels.useragent.FeatureTag;

/**
 * An index used to map a service to its feature tag(s) and service id(s).
 */
public enum ServiceIndex {
    /**  5.1 */
    STANDALONE_MESSAGING_51(
            new FeatureTag[]{FeatureTag.OMA_CPM_PAGER_MODE_CPM_MESSAGE,
                    FeatureTag.OMA_CPM_LARGE_MODE_CPM_MESSAGE},
            new ServiceId[]{ServiceId.STANDALONE_MESSAGING_V1}),
    /** 5.2  */
    STANDALONE_MESSAGING_52(
            new FeatureTag[]{FeatureTag.OMA_CPM_PAGER_MODE_CPM_MESSAGE,
                    FeatureTag.OMA_CPM_LARGE_MODE_CPM_MESSAGE},
            new ServiceId[]{ServiceId.STANDALONE_MESSAGING_V2}),
    /** 9.0  */
    STANDALONE_MESSAGING_90(
            new FeatureTag[]{FeatureTag.OMA_CPM_PAGER_MODE_CPM_MESSAGE,
                    FeatureTag.OMA_CPM_LARGE_MODE_CPM_MESSAGE,
                    FeatureTag.OMA_CPM_DEFERRED_MESSAGE,
                    FeatureTag.OMA_CPM_LARGE_PAGER_MODE_CPM_MESSAGE },
            new ServiceId[]{ServiceId.STANDALONE_MESSAGING_V2}),

    /** Service Availability : Chat (IM) */
    CHAT_IM(
            new FeatureTag[]{FeatureTag.OMA_SIMPLE_IM},
            new ServiceId[]{ServiceId.OMA_SIMPLE_IM_CHAT }),

    /** Service Availability : File Transfer*/
    FILETRANSFER(
            new FeatureTag[]{FeatureTag.OMA_SIMPLE_FILETRANSFER},
            new ServiceId[]{ServiceId.FILETRANSFER_V1 }),
    /** Service Availability : Image Sharing (IME) */
    IMAGESHARE(
            new FeatureTag[]{FeatureTag.IMAGE_SHARE},
            new ServiceId[]{ServiceId.IMAGESHARE }),

    /** Service Availability : Video Sharing during a CS call */
    VIDEOSHARE_DURING_A_CALL(
            new FeatureTag[]{FeatureTag.CS_VOICE_AND_IM_SESSION},
            new ServiceId[]{ServiceId.VIDEOSHARE_V1 }),

    /** Service Availability : Video Sharing (IME) outside of a voice call */
    VIDEOSHARE_OUTSIDE_OF_A_VOICE_CALL(
            new FeatureTag[]{FeatureTag.VIDEO_SHARE},
            new ServiceId[]{ServiceId.VIDEOSHARE_V2}),

    /** Service Availability : Social Presence Information (SPI) */
    SOCIAL_PRESENCE_INFORMATION(
            new FeatureTag[]{FeatureTag.SOCIAL_PRESENCE_INFORMATION},
            new ServiceId[]{ServiceId.SOCIAL_PRESENCE_INFORMATION}),
    /** Service Availability : Capability Discovery via Presence */
    CAPABILITY_DISCOVERY_VIA_PRESENCE(
            new FeatureTag[]{FeatureTag.OMA_SIMPLE_PRESENCE},
            new ServiceId[]{ServiceId.OMA_SIMPLE_PRESENCE}),
    /** Service Availability : IP Voice */
    IP_VOICE(
            new FeatureTag[]{FeatureTag.MULTIMEDIA_TELEPHONY},
            new ServiceId[]{ServiceId.MULTIMEDIA_TELEPHONY}),
    /** Service Availability : IP Video */
    IP_VIDEO(
            new FeatureTag[]{FeatureTag.MULTIMEDIA_TELEPHONY, FeatureTag.SIP_VIDEO},
            new ServiceId[]{ServiceId.MULTIMEDIA_TELEPHONY}),
    /** Service Availability : Geolocation pull */
    GEOLOCATION_PULL(
            new FeatureTag[]{FeatureTag.GEOLOCATION_PULL},
            new ServiceId[]{ServiceId.GEOLOCATION_PULL}),
    /** Service Availability : Geolocation push */
    GEOLOCATION_PUSH(
            new FeatureTag[]{FeatureTag.GEOLOCATION_PUSH},
            new ServiceId[]{ServiceId.GEOLOCATION_PUSH}),
    /** Service Availability : CPM Chat (CPMC) */
    CHAT_CPM(
            new FeatureTag[]{FeatureTag.OMA_CPM_CHAT},
            new ServiceId[]{ServiceId.OMA_CPM_CHAT}),
    /** Service Availability : Full Store And Forward Group Chat */
    FULL_STORE_AND_FORWARD_GROUP_CHAT(
            new FeatureTag[]{FeatureTag.FULL_STORE_AND_FORWARD_GROUP_CHAT},
            new ServiceId[]{ServiceId.FULL_STORE_AND_FORWARD_GROUP_CHAT}),
    /** Service Availability : File Transfer thumbnail */
    FILETRANSFER_THUMB(
            new FeatureTag[]{FeatureTag.FILETRANSFER_THUMBNAIL},
            new ServiceId[]{ServiceId.FILETRANSFER_THUMB}),
    /** Service Availability : File Transfer Store and Forward */
    FILETRANSFER_STORE_AND_FORWARD(
            new FeatureTag[]{FeatureTag.FILETRANSFER_STORE_AND_FORWARD},
            new ServiceId[]{ServiceId.FILETRANSFER_V2}),

    /** Service Availability : File Transfer via HTTP */
    FILETRANSFER_VIA_HTTP(
        new FeatureTag[]{FeatureTag.FILETRANSFER_VIA_HTTP},
        new ServiceId[]{ServiceId.FILETRANSFER_VIA_HTTP}),

    /** Service Availability : RCS ip voice */
    RCS_IP_VOICE(
            new FeatureTag[]{FeatureTag.RCS_IP_CALL},
            new ServiceId[]{ServiceId.RCS_IP_CALL}),
    /** Service Availability : RCS IP Video */
    RCS_IP_VIDEO(
            new FeatureTag[]{FeatureTag.RCS_IP_CALL, FeatureTag.SIP_VIDEO},
            new ServiceId[]{ServiceId.RCS_IP_CALL}),

    /** Service Availability : RCS IP Video Only call*/
    RCS_IP_VIDEO_ONLY(
            new FeatureTag[]{FeatureTag.RCS_IP_VIDEO_CALL_ONLY},
            new ServiceId[]{ServiceId.RCS_IP_VIDEO_CALL_ONLY }),

    /** Service Availability : Geolocation pull using File Transfer */
    GEOLOCATION_PULL_USING_FILETRANSFER(
            new FeatureTag[]{FeatureTag.GEOLOCATION_PULL_USING_FILETRANSFER},
            new ServiceId[]{ServiceId.GEOLOCATION_PULL_USING_FILETRANSFER }),

    /** Service Availability : FILETRANSFER_VIA_MSRP */
    /** MSRP IM */
    FILETRANSFER_VIA_MSRP_IM(
            new FeatureTag[]{FeatureTag.OMA_SIMPLE_FILETRANSFER,
                    FeatureTag.FILETRANSFER_THUMBNAIL},
            new ServiceId[]{ServiceId.FILETRANSFER_V1, ServiceId.FILETRANSFER_THUMB }),
    /** MSRP CPM */
    FILETRANSFER_VIA_MSRP_CPM(
            new FeatureTag[]{FeatureTag.OMA_SIMPLE_FILETRANSFER,
                    FeatureTag.FILETRANSFER_THUMBNAIL,
                    FeatureTag.FILETRANSFER_STORE_AND_FORWARD},
            new ServiceId[]{ServiceId.FILETRANSFER_V2, ServiceId.FILETRANSFER_THUMB }),
    /** Service Availability : File Transfer via SMS */
    FILETRANSFER_VIA_SMS(
            new FeatureTag[]{FeatureTag.FILETRANSFER_VIA_SMS},
            new ServiceId[]{ServiceId.FILETRANSFER_VIA_SMS}),
    /** Service Availability : Geolocation via SMS */
    GEOLOCATION_PUSH_VIA_SMS(
        new FeatureTag[]{FeatureTag.GEOLOCATION_PUSH_VIA_SMS},
        new ServiceId[]{ServiceId.GEOLOCATION_PUSH_VIA_SMS}),
    /** Service Availability : Chatbot role*/
    CHATBOT_ROLE(
            new FeatureTag[]{FeatureTag.CHATBOT_ROLE},
            new ServiceId[]{ServiceId.CHATBOT_ROLE }),

    /** Service Availability : Plug-ins */
    PLUG_INS(
            new FeatureTag[]{FeatureTag.PLUG_INS},
            new ServiceId[]{ServiceId.PLUG_INS }),

    /** Service Availability : CHATBOT_COMMUNICATION_USING_SESSIONS */
    CHATBOT_COMMUNICATION_USING_SESSIONS(
            new FeatureTag[]{FeatureTag.CHATBOT_COMMUNICATION_USING_SESSION,
                                    FeatureTag.CHATBOT_VERSION_SUPPORT },
            new ServiceId[]{ServiceId.CHATBOT_COMMUNICATION_USING_SESSIONS }),

    /** Service Availability : CHATBOT_COMM_USING_STANDALONE_MESSAGING */
    CHATBOT_COMMUNICATION_USING_STANDALONE_MESSAGING(
            new FeatureTag[]{FeatureTag.CHATBOT_COMMUNICATION_USING_STANDALONE_MESSAGING,
                    FeatureTag.CHATBOT_VERSION_SUPPORT},
            new ServiceId[]{ServiceId.CHATBOT_COMMUNICATION_USING_STANDALONE_MESSAGING }),

    /** Service Availability : CHATBOT_PRIVACY_COMMAND */
    CHATBOT_PRIVACY_COMMAND(
            new FeatureTag[]{FeatureTag.CHATBOT_PRIVACY_COMMAND},
            new ServiceId[]{ServiceId.CHATBOT_PRIVACY_COMMAND }),

    /** Service Availability : CallComposer via calling session */
    CALL_COMPOSER_VIA_ENRICHED_CALLING_SESSION(
            new FeatureTag[]{FeatureTag.CALL_COMPOSER_VIA_ENRICHED_CALLING_SESSION},
            new ServiceId[]{ServiceId.CALL_COMPOSER_V1 }),

    /** Service Availability : CallComposer via multimedia telephony session */
    CALL_COMPOSER_VIA_MULTIMEDIA_TELEPHONY_SESSION(
            new FeatureTag[]{FeatureTag.CALL_COMPOSER_VIA_MULTIMEDIA_TELEPHONY_SESSION},
            new ServiceId[]{ServiceId.CALL_COMPOSER_V2 }),

    /** Service Availability : Post-call */
    POST_CALL(
            new FeatureTag[]{FeatureTag.POST_CALL},
            new ServiceId[]{ServiceId.POST_CALL }),

    /** Service Availability : Shared Map */
    SHARED_MAP(
            new FeatureTag[]{FeatureTag.SHARED_MAP},
            new ServiceId[]{ServiceId.SHARED_MAP }),

    /** Service Availability : Shared Sketch */
    SHARED_SKETCH(
            new FeatureTag[]{FeatureTag.SHARED_SKETCH},
            new ServiceId[]{ServiceId.SHARED_SKETCH });

    /**
     * Tags a peer must advertise for this service. Every constant passes at least one. The sets
     * overlap between constants: STANDALONE_MESSAGING_51 and STANDALONE_MESSAGING_52 carry the
     * same two tags and differ only by service id. IP_VIDEO is IP_VOICE's tag plus SIP_VIDEO, so a
     * tag set alone does not pick out a single constant.
     */
    private final FeatureTag[] mFeatureTags;
    /**
     * Service ids for this service. Every constant passes at least one. An id can belong to more
     * than one constant: MULTIMEDIA_TELEPHONY is shared by IP_VOICE and IP_VIDEO,
     * FILETRANSFER_THUMB by three constants, and FILETRANSFER_V1 by two. A lookup from id to
     * constant can therefore match several entries.
     */
    private final ServiceId[] mServiceIds;

    /**
     * Both arrays are kept as passed, with no check or copy. The two lengths need not match, so
     * position i in one array does not pair with position i in the other. For example,
     * FILETRANSFER_VIA_MSRP_CPM passes three tags but two service ids. Each constant builds its
     * own arrays inline, so no other code holds them.
     */
    ServiceIndex(FeatureTag[] featureTags, ServiceId[] serviceIds) {
        mFeatureTags = featureTags;
        mServiceIds = serviceIds;

    }

    /**
     * Returns the stored array itself, not a copy. Enum constants exist once per process, so a
     * write into this array changes the tags of this service for every caller. Callers must treat
     * it as read-only.
     */
    public FeatureTag[] getFeatureTags() {
        return mFeatureTags;
    }

    /**
     * Returns the stored array itself, like getFeatureTags. A write into it changes this constant
     * for all callers.
     */
    public ServiceId[] getServiceIds() {
        return mServiceIds;
    }
}
