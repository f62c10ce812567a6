/*
 * Turns a contact's presence tuples into a single capability value and sends it to the
 * application, with one notifier per SIM slot. getInstance creates a notifier for a slot on first
 * use and caches it in a shared static map. sendCapaViaIntent calls buildCapabilities, which
 * checks each tuple's feature tag against a fixed table of strings and values. It then passes the
 * contact and the resulting value to RcsUceIntents.sendCapsUpdate.
 */
package com.bravelin.rcsservice.uce;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.types.uce.RcsUceIntents;
import com.bravelin.rcsservice.log.SLogger;

import java.util.List;

/**
 * This notifier class is used to send the update to the Application
 * when a notify event is received for the available feature tags,
 * to directly use notification body to update the capabilities
 *
 */
public class RcsCapaNotifier {

    private static final String TAG = "[UCE#]";

    /**
     * Cache of notifiers keyed by slot id; only getInstance adds entries, and nothing here removes
     * them.
     */
    public static final SparseArray sMe = new SparseArray();

    private final Context mContext;
    private final int mSlotId;

    private RcsCapaNotifier(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
    }

    /**
     * Synchronized so that two threads asking for the same slot at once get a single instance. The
     * context is kept only from the first call for a slot; later calls with a different context
     * still return the cached notifier.
     */
    public static synchronized RcsCapaNotifier getInstance(Context context, int slotId) {
        // indexOfKey is negative when the slot has no entry yet.
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new RcsCapaNotifier(context, slotId));
        }
        return (RcsCapaNotifier) sMe.get(slotId);
    }

    /**
     * Send the capabilities found in the tuple infos to the application
     * @param contactNumber : The phone number
     * @param tupleInfos : The List of tuple info
     */
    public void sendCapaViaIntent(String contactNumber, List<PresTupleInfo> tupleInfos) {
        SLogger.dbg(TAG, mSlotId, "sendCapaViaIntent");
        // tupleInfos must not be null, because buildCapabilities iterates over it directly.
        int capabilities = buildCapabilities(contactNumber, tupleInfos);
        SLogger.dbg(TAG, mSlotId,
                "sendCapaViaIntent, contact : " + contactNumber + "capabilities : " + capabilities);
        // The contact number is sent exactly as given; no normalization happens here.
        RcsUceIntents.sendCapsUpdate(mContext, contactNumber, capabilities);
    }

    /**
     * The RcsContactUceCapability mask of the capabilities found in the tuple infos.
     */
    public int buildCapabilities(String contactNumber, List<PresTupleInfo> tupleInfos) {
        // The builder is tied to the contact, and the result is whatever build() returns after all
        // add calls. An empty list, or one holding only unknown tags, gives the builder's value
        // with nothing added.
        RcsContactUceCapability.CapabilityBuilder capabilityBuilder
                = new RcsContactUceCapability.CapabilityBuilder(contactNumber);
        for (PresTupleInfo tupleInfo : tupleInfos) {
            String featureTag = tupleInfo.getFeatureTag();
            // Tuples without a feature tag are skipped instead of failing the whole build.
            if (featureTag != null) {
                SLogger.dbg(TAG, mSlotId,
                        "sendCapaViaIntent, feature tag: " + featureTag);
                // Matching is exact string equality on the whole tag, including quotes and
                // trailing parameters. A tag that differs in case, spacing or parameter order
                // falls to default and adds nothing.
                switch (featureTag) {
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.dp\"":
                        capabilityBuilder.add(4096);
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.geosms\"":
                        capabilityBuilder.add(65536);
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.im\"":
                    // The im tag and the cpm.session tag fall through to the same add(2), so
                    // either one alone yields that value.
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.session\"":
                        capabilityBuilder.add(2);
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.ft\"":
                        capabilityBuilder.add(8);
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.fthttp\"":
                        capabilityBuilder.add(64);
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gppapplication.ims.iari.rcs.ftsms\"":
                        capabilityBuilder.add(128);
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.geopush\"":
                        capabilityBuilder.add(32768);
                        break;
                    // The chatbot tags match only when the botversion parameter is exactly as
                    // written; any other bot version adds nothing.
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.chatbot\";+g.gsma.rcs.botversion=\"#=1\"":
                        capabilityBuilder.add(4194304);
                        break;
                    case "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.chatbot.sa\";+g.gsma.rcs.botversion=\"#=1\"":
                        capabilityBuilder.add(8388608);
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.msg,urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.largemsg\"":
                        capabilityBuilder.add(1);
                        break;
                    case "+g.gsma.callcomposer":
                        capabilityBuilder.add(16777216);
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.callcomposer\"":
                        capabilityBuilder.add(33554432);
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel\";video":
                        capabilityBuilder.add(16384);
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.gsma.sharedmap\"":
                        capabilityBuilder.add(134217728);
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.gsma.callunanswered\"":
                        capabilityBuilder.add(268435456);
                        break;
                    case "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gppservice.ims.icsi.gsma.sharedsketch\"":
                        capabilityBuilder.add(67108864);
                        break;
                    // Unrecognized tags are dropped silently; only the earlier debug log line
                    // records them.
                    default:
                        break;
                }
            }
        }
        return capabilityBuilder.build();
    }
}
