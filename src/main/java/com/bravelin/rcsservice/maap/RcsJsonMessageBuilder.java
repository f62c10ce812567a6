/*
 * Builds one JSON text for chatbot traffic through a single RcsJsonWriter, and each call appends
 * to the same document. Callers open the top object with startWriting, add a response and/or the
 * sharedData object, close it with stopWriting, then read the text with getFinalJsonData. Calls
 * out of that order leave objects unbalanced. sharedData draws on the device operator profile
 * configuration, build properties and the battery service, with a fallback for each missing value.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;

import com.bravelin.rcsservice.configuration.ConfPath.Root;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.connection.json.RcsJsonWriter;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.configuration.ConfPath;

public class RcsJsonMessageBuilder {
    private static final String TAG =
            "[MAAP][JSON]" + RcsJsonMessageBuilder.class.getSimpleName() + "]";
    private final int mSlotId;
    /**
     * Holds the one document across all calls; no method here clears it, so one builder yields one
     * JSON text.
     */
    private final RcsJsonWriter mJsonWriter;

    public RcsJsonMessageBuilder(int mSlotId) {

        SLogger.dbg(TAG, mSlotId, "RcsJsonMessageBuilder constructor");
        this.mSlotId = mSlotId;
        mJsonWriter = new RcsJsonWriter(mSlotId);
    }

    public void startWriting() {
        mJsonWriter.addObject();
    }

    public void stopWriting() {
        mJsonWriter.closeObject();
    }

    /**
     * Writes "response": {"reply"|"action": {"displayText": ..., "postback": {"data": ...}}}. Only
     * REPLY and ACTION write a value after the name, with the response's own postback text.
     */
    public void buildJsonForResponse(SuggestedResponse suggestedResponse) {
        SLogger.dbg(TAG, mSlotId, "buildJsonForResponse");
        mJsonWriter.addName("response");

        if (suggestedResponse.getType() == SuggestedResponse.Type.REPLY) {
            buildJsonForReply(suggestedResponse.getDisplayText(),
                    suggestedResponse.getPostbackString());
        } else if (suggestedResponse.getType() == SuggestedResponse.Type.ACTION) {
            buildJsonForAction(suggestedResponse.getDisplayText(),
                    suggestedResponse.getPostbackString());
        }
    }

    public void buildJsonForSharedData(Context context) {
        SLogger.dbg(TAG, mSlotId, "buildJsonForSharedData");

        IConfPersistAccessible accessInterface =
                IConfPersistManager.getInstance(context, mSlotId).getAccessInterface();
        // A missing ClientVendor entry reads as "" and is then replaced by "SLSI" below.
        String clientVendor = accessInterface.getStringValue(
                accessInterface.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE).append(
                        "ClientVendor").build(), "");

        if (clientVendor.isEmpty()) {
            SLogger.dbg(TAG, mSlotId, "clientVendor is empty");
            clientVendor = "SLSI";
        }

        // both values are cut to at most 9 characters
        String deviceModel = Build.MODEL.replaceAll(" ", "");
        // Spaces are removed before cutting, and Math.min keeps the end index in range for short
        // values: "AB CD EFGH IJ" becomes "ABCDEFGHIJ" and then "ABCDEFGHI", while "XY" stays
        // whole.
        deviceModel = deviceModel.substring(0, Math.min(9, deviceModel.length()));
        String platformVersion = Build.VERSION.INCREMENTAL.replaceAll(" ", "");
        platformVersion = platformVersion.substring(0, Math.min(9, platformVersion.length()));

        String clientVersion = accessInterface.getStringValue(
                accessInterface.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE).append(
                        "ClientVersion").build(), "");

        if (clientVersion.isEmpty()) {
            SLogger.dbg(TAG, mSlotId, "clientVersion is empty");
            // ClientVersion gets the same empty-string check, with "RCSAndrd-1.0" as the fallback.
            clientVersion = "RCSAndrd-1.0";
        }

        BatteryManager bm = null;
        // A null context means no battery manager, so minutes stays -1.
        if (context != null) {
            bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        }

        int minutes = -1;

        if (null != bm) {
            try {
                // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage, not a time.
                // An exception leaves minutes at -1.
                minutes = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The percentage times 60 fills batteryRemainingMinutes: 45 percent gives 2700, and a
        // missing reading of -1 gives -60.
        minutes = minutes * 60;

        SLogger.dbg(TAG, mSlotId,
                "Details are " + clientVersion + " ," + clientVendor + ", " + deviceModel + ", "
                        + platformVersion + ", " + minutes);

        // Opens "sharedData" and "deviceSpecifics" inside it; both objects are closed below, so
        // nesting returns to the caller's level.
        mJsonWriter.addName("sharedData");
        mJsonWriter.addObject();

        mJsonWriter.addName("deviceSpecifics");
        mJsonWriter.addObject();

        mJsonWriter.addField("deviceModel", deviceModel);
        mJsonWriter.addField("platformVersion", platformVersion);
        mJsonWriter.addField("clientVendor", clientVendor);
        mJsonWriter.addField("clientVersion", clientVersion);
        mJsonWriter.addField("batteryRemainingMinutes", minutes);

        mJsonWriter.closeObject();

        mJsonWriter.closeObject();
    }

    private void buildJsonForAction(String displayText, String postbackString) {
        SLogger.dbg(TAG, mSlotId, " buildJsonForAction");
        // Opens the object that is the value of "response", then "action" inside it and "postback"
        // inside that. Three opens match the three closes, so the writer ends at the caller's
        // level.
        mJsonWriter.addObject();
        mJsonWriter.addName("action");
        mJsonWriter.addObject();
        mJsonWriter.addField("displayText", displayText);
        mJsonWriter.addName("postback");
        mJsonWriter.addObject();
        mJsonWriter.addField("data", postbackString);
        mJsonWriter.closeObject();
        mJsonWriter.closeObject();
        mJsonWriter.closeObject();
    }

    private void buildJsonForReply(String displayText, String postbackString) {
        SLogger.dbg(TAG, mSlotId, "buildJsonForReply");
        // Same shape as buildJsonForAction, keyed "reply" instead of "action".
        mJsonWriter.addObject();
        mJsonWriter.addName("reply");
        mJsonWriter.addObject();
        mJsonWriter.addField("displayText", displayText);
        mJsonWriter.addName("postback");
        mJsonWriter.addObject();
        mJsonWriter.addField("data", postbackString);
        mJsonWriter.closeObject();
        mJsonWriter.closeObject();
        mJsonWriter.closeObject();
    }

    public String getFinalJsonData() {
        // Reads the writer's text twice, once to log and once to return. Nothing is closed here,
        // so stopWriting must come first for a complete object.
        SLogger.dbg(TAG, mSlotId, "getFinalJsonData" + mJsonWriter.getJsonDataInString());
        return mJsonWriter.getJsonDataInString();
    }
}
