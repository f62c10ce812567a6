/*
 * Holds a characteristic node: a type string and an ordered list of child components, with a path
 * built by recursing up through parents before appending the type.
 */
package com.bravelin.rcsservice.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * A class for storing Characteristics.
 *
 */
public class ConfCharacteristic extends ConfComponent {
    private final String mType;
    private final List mChildComponents;

    public ConfCharacteristic(String type) {
        mType = type;
        mChildComponents = new ArrayList<ConfComponent>();
    }

    @Override
    protected ConfPath.Builder getPathInternal(ConfPath.Builder builder) {
        // Ancestors append first, so the path reads from root to this node.
        if (hasParent()) {
            getParent().getPathInternal(builder);
        }

        return builder.append(mType);
    }

    @Override
    public boolean isCharacteristic() {
        // Empty characteristics return false, so searches do not descend into them.
        return !mChildComponents.isEmpty();
    }

    @Override
    public List getChildComponents() {
        return mChildComponents;
    }

    @Override
    public String getName() {
        return mType;
    }

    @Override
    public String getValue() {
        return mType;
    }

    /**
     * Adds the given child component to the list.
     */
    public void add(ConfComponent child) {
        mChildComponents.add(child);
    }
}
