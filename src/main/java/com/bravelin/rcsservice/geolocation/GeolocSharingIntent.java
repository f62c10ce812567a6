package com.bravelin.rcsservice.geolocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.net.URI;

/**
 * Sends the geoloc sharing intent
 */
public final class GeolocSharingIntent {
    private static final String TAG = "[GEOL]";
    private static final String ACTION_NEW_GEOLOC_SHARING =
            "com.garvivan.services.rcs.gsh.action.NEW_GEOLOC_SHARING";
    private static final String EXTRA_SHARING_ID = "sharingId";
    private static final String EXTRA_CONVERSATION_ID = "conversationId";
    private static final String EXTRA_GEOLOC_DATA =
            "geoLocData";
    private static final String EXTRA_CONTACT_ID = "contactId";

    private GeolocSharingIntent() {}

    /**
     * Sends broadcast for GSMA GeolocSharing
     * @param context Application context
     * @param sharingId Unique ID of geoloc sharing
     * @param conversationId Unique ID of messaging conversation
     * @param geoInfoXML Additional geoloc info
     */
    @SuppressLint("WrongConstant")
    public static void sendNewGeoMessageBroadCast(Context context, String sharingId, String conversationId, String geoInfoXML) {
        SLogger.dbg(TAG, -1, "sendNewGeoMessageBroadCast, message: " + sharingId);
        if (context == null) {
            SLogger.err(TAG, -1, "context is null!", LoggerTopic.ABNORMAL_EVENT);
            return;
        }
        Intent intent = new Intent(ACTION_NEW_GEOLOC_SHARING);
        intent.putExtra(EXTRA_SHARING_ID, sharingId);
        intent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        intent.addFlags(0x1000000 /*Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND*/);
        GeolocInfoDecoder decoder = new GeolocInfoDecoder(geoInfoXML.getBytes());
        GeolocInfo geolocinfo = decoder.getGeolocInfo();

        // The geoloc data extra is a URI built from the encoded geoloc info
        GeolocInfoEncoder geolocInfoEncoder = new GeolocInfoEncoder();
        String encoded = geolocInfoEncoder.encodeGeoSMS(geolocinfo);
        if (encoded != null)
        {
            intent.putExtra(EXTRA_GEOLOC_DATA,URI.create(encoded));
        }

        intent.putExtra(EXTRA_CONTACT_ID, geolocinfo == null ? null : geolocinfo.getEntity());
        context.sendBroadcastAsUser(intent, new UserHandle(-2 /*UserHandle.USER_CURRENT*/),
                "com.garvivan.services.permission.RCS");
    }

}
