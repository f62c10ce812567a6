/*
 * Leaf configuration component with a fixed name and value; its path is built by recursing through
 * its parents first and then appending its own name.
 */
package com.bravelin.rcsservice.configuration;

import java.util.List;

public class ConfParm extends ConfComponent {

    private final String mName;
    private final String mValue;

    public ConfParm(String name, String value) {
        this.mName = name;
        this.mValue = value;
    }

    @Override
    protected ConfPath.Builder getPathInternal(ConfPath.Builder pathBuilder) {
        if (hasParent()) {
            getParent().getPathInternal(pathBuilder);
        }
        return pathBuilder.append(mName);
    }

    @Override
    public String getValue() {
        return mValue;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public List<ConfComponent> getChildComponents() {
        // Null rather than an empty list, so code walking the tree must check before iterating.
        return null;
    }

    @Override
    public boolean isCharacteristic() {
        return false;
    }
}
