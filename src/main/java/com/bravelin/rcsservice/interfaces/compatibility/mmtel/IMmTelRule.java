/*
 * Declares a service rule, extending IServiceRuleBase, with one boolean check named
 * isIR94VideoAuthorized.
 */
package com.bravelin.rcsservice.interfaces.compatibility.mmtel;

import com.bravelin.rcsservice.interfaces.compatibility.IServiceRuleBase;

public interface IMmTelRule  extends IServiceRuleBase {

  boolean isIR94VideoAuthorized();
}
