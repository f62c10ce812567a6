/*
 * Describes one RCS profile by a version and a canonical name, plus one getter per service area
 * that returns that area's rule object, so a single profile value bundles the compatibility rules
 * for general behaviour, provisioning, messaging, capability exchange, calling and content
 * sharing.
 */
package com.bravelin.rcsservice.interfaces.profile;

import com.bravelin.rcsservice.interfaces.compatibility.chat.IChatRule;
import com.bravelin.rcsservice.interfaces.compatibility.chatbot.IChatbotRule;
import com.bravelin.rcsservice.interfaces.compatibility.csh.ICshRule;
import com.bravelin.rcsservice.interfaces.compatibility.devprov.IDevProvRule;
import com.bravelin.rcsservice.interfaces.compatibility.general.IGeneralRule;
import com.bravelin.rcsservice.interfaces.compatibility.mmtel.IMmTelRule;
import com.bravelin.rcsservice.interfaces.compatibility.sipdelegate.ISipDelegateRule;
import com.bravelin.rcsservice.interfaces.compatibility.uce.IUserCapabilityRule;
import com.bravelin.rcsservice.interfaces.enrichedcalling.rules.IEnrichCallRule;
import com.bravelin.rcsservice.profile.RcsProfileVersion;

public interface IRcsProfile {

    /**
     * Version and canonical name identify the profile; the remaining getters return its
     * per-service rules.
     */
    RcsProfileVersion getProfileVersion();

    String getCanonicalName();

    IGeneralRule getGeneralRule();

    IDevProvRule getDeviceProvisioningRule();

    IChatRule getChatServiceRule();

    IChatbotRule getChatbotServiceRule();

    IUserCapabilityRule getUserCapabilityServiceRule();

    ISipDelegateRule getSipDelegateRule();

    IMmTelRule getMmTelRule();

    ICshRule getContentSharingServiceRule();

    IEnrichCallRule getEnrichCallServiceRule();
}
