/*
 * Defines the per-subscription rules for capability discovery: the provisioned discovery mode,
 * presence publish and subscribe settings, polling periods and expiry times for cached capability
 * information. init takes a subscription id and returns an int status, and the other methods read
 * or set values that an implementation holds. The two handlers pass publish responses and error
 * text to an implementation so it can react; error handling also gets the contact and its
 * capability table.
 */
package com.bravelin.rcsservice.interfaces.compatibility.uce;

import com.bravelin.rcsservice.interfaces.compatibility.IServiceRuleBase;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.uce.CmdStatus;
import com.bravelin.rcsservice.uce.PublicationInfo;
import com.bravelin.rcsservice.uce.Publisher;

public interface IUserCapabilityRule extends IServiceRuleBase {
    /**
     * Three distinct codes for the provisioned default discovery mode: OPTIONS-based,
     * presence-based or disabled.
     */
    static public final int PROVISIONED_VALUE_DEFAULT_DISCOVERY_OPTIONS = 0;
    static public final int PROVISIONED_VALUE_DEFAULT_DISCOVERY_PRESENCE = 1;
    static public final int PROVISIONED_VALUE_DEFAULT_DISCOVERY_DISABLED = 2;

    public int init(int subId);
    boolean isIr94AvailableWithConnectivity(IRegistrarConnection registrarConnection);
    int getDefaultDiscValue();
    boolean isCapDiscCommonStackEnabled();
    boolean isPresenceProfile();
    int getSourceThrottlePublish();
    int getMaxNumberOfSubscriptionsInPresenceList();
    String getPresencePublishingUri();
    /**
     * These take a contact URI and return it formatted for presence subscription or for OPTIONS
     * requests.
     */
    String formatPresenceSubscribingUri(String uri);
    String formatOptionsRemoteUri(String uri);
    int getFrameworkPollingPeriod();
    boolean isInitialBookScanDisabled();
    void resetPublisher();
    boolean isPublisherDisabled();
    boolean isPidfCompressingRequired();
    boolean isNetworkInfoDependentOnPublish();
    int getPublishTimer();
    int getProvisionedCapabilityInfoExpiry();
    int getServiceAvailabilityInfoExpiry();
    int getNonRcsCapabilityInfoExpiry();
    /**
     * Set value for NonRcsCapabilityInfoExpiry.
     */
    public void setNonRcsCapabilityInfoExpiry(int updatedCapabilityInfoExpiry);
    public int getFrameworkCapabilityInfoExpiry();
    public int getProvisionedPollingPeriod();
    public void handleErrorText(String contact, ICapabilityTable capabilityTable, String errorText);
    public void handlePublishResponse(int statusType, CmdStatus responseStatus, Publisher publisher, PublicationInfo pubInfo);
    boolean isMultiDeviceSupport();
}
