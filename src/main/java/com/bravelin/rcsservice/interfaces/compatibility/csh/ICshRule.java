/*
 * Reports which sharing and IP call services are authorized: video share, image share, IP voice
 * calls and IP video calls.
 */
package com.bravelin.rcsservice.interfaces.compatibility.csh;

import com.bravelin.rcsservice.interfaces.compatibility.IServiceRuleBase;

public interface ICshRule extends IServiceRuleBase {
    boolean isVideoShareAuthorized();

    boolean isImageShareAuthorized();

    boolean isIPVoiceCallAuthorized();

    boolean isIPVideoCallAuthorized();
}
