/*
 * Builds a configuration path by taking the rule's root path builder and appending each tag in the
 * given order; with no tags the root path itself is built.
 */
package com.bravelin.rcsservice.compatibility;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.ConfPath.Builder;
import com.bravelin.rcsservice.interfaces.compatibility.IServiceRuleBase;

public class ConfPathHelper {

    public static ConfPath buildPath(IServiceRuleBase ruleBase, String... tags) {

        Builder confPathBuilder = ruleBase.getConfPathBuilder();
        for (String part : tags) {
            confPathBuilder.append(part);
        }

        return confPathBuilder.build();
    }
}
