package com.bravelin.rcsservice.network.adaptor.geolocation;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants$Status;
import com.bravelin.rcsservice.interfaces.network.adaptor.geolocation.IGeolocAdaptor;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RcsNetworkAdaptor$AdaptorChannel;

/**
 * Adaptor channel for one slot that turns a geolocation push or pull into a RIL request. It
 * registers no listeners and does nothing on connect or disconnect.
 */
public class GeolocAdaptor extends RcsNetworkAdaptor$AdaptorChannel implements IGeolocAdaptor {

    public GeolocAdaptor(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    protected void initListener() {}

    @Override
    public void onConnected() {}

    @Override
    public void onDisconnected() {}

    @Override
    public void setGeolocPush(int slotId,
        GeolocAdaptor$OperationType operationType, String userFreeText,
        String label, byte[] timeOffsetUntil,
        byte[] timeOffset, int accuracy, String contributionID, String conversationID,
        byte[] geopriv_data, String calledNumber){
        // Each call builds a new request object, so calls never share request state.
        RilReqGLGeoPush reqGeolocPush = new RilReqGLGeoPush(mSlotId, getLooper());
        // The response status is only logged and is not passed back to the caller.
        reqGeolocPush.setResponseConsumer((OemRilConstants$Status status) -> {
            SLogger.dbg("[NETW]", mSlotId, "RilReqGLGeoPush " + status);
        });

        reqGeolocPush.setOperationType(operationType);
        reqGeolocPush.setUserFreeText(userFreeText);
        reqGeolocPush.setLabel(label);
        reqGeolocPush.setmReqTimeOffsetUntil(timeOffsetUntil);
        reqGeolocPush.setTimeOffset(timeOffset);
        reqGeolocPush.setAccuracy(accuracy);
        reqGeolocPush.setContributionID(contributionID);
        reqGeolocPush.setConversationID(conversationID);
        reqGeolocPush.setGeopriv_data(geopriv_data);
        reqGeolocPush.setCalledNumber(calledNumber);

        SLogger.dbg("[NETW]", mSlotId, "Set RilReqGLGeoPush request");

        mNetwork.sendRequest(reqGeolocPush);
    }
}
