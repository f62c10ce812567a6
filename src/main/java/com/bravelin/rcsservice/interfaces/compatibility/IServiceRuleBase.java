/*
 * Common base for per-service rule interfaces: configuration access, a configuration path builder,
 * the user's contact URI and the slot id.
 */
package com.bravelin.rcsservice.interfaces.compatibility;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;

public interface IServiceRuleBase {
    IConfPersistAccessible getConfInterface();

    ConfPath.Builder getConfPathBuilder();

    String getMyContactUri();

    int getSlotId();
}
