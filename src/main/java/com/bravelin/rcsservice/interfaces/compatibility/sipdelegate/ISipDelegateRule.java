/*
 * Extends IServiceRuleBase with an int wait timeout for the SIP delegate and two lookups, each
 * taking a long and returning a cached long capability value.
 */
package com.bravelin.rcsservice.interfaces.compatibility.sipdelegate;

import com.bravelin.rcsservice.interfaces.compatibility.IServiceRuleBase;

public interface ISipDelegateRule  extends IServiceRuleBase {

  int getSipDelegateWaitTimeout();

  long getCachedDelegateCapability(long delegate);

  long getCachedRcsCapability(long rcs);
}
