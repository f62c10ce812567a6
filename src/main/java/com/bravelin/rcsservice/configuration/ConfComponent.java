package com.bravelin.rcsservice.configuration;

import android.util.Pair;

import com.bravelin.rcsservice.crypto.AesCipher;
import com.bravelin.rcsservice.crypto.ICipherable;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

/**
 * A super class for components in Connectivity Configuration Document.
 *
 */
public abstract class ConfComponent implements ICipherable {
    // XML tags in Connectivity Configuration Document.
    public static final String ELEM_NAME_ROOT = "wap-provisioningdoc";
    public static final String ELEM_NAME_CHARACTERISTIC = "characteristic";
    public static final String ELEM_NAME_PARM = "parm";
    public static final String ATTR_NAME_NAME = "name";
    public static final String ATTR_NAME_VALUE = "value";
    public static final String ATTR_NAME_TYPE = "type";

    /**
     * Set by the decoder for nested components only; top-level components keep null.
     */
    private ConfComponent mParent;
    private byte[] mCiphertext = null;
    private byte[] mIv = null;

    public abstract boolean isCharacteristic();
    public abstract List getChildComponents();
    public abstract String getName();
    public abstract String getValue();
    protected abstract ConfPath.Builder getPathInternal(ConfPath.Builder builder);

    /**
     * Returns the ConfPath of this node.
     */
    public ConfPath getConfPath() {
        // A fresh builder on each call, so the path follows the current parent links.
        return getPathInternal(new ConfPath.Builder()).build();
    }

    public boolean hasParent() {
        return mParent != null;
    }

    public ConfComponent getParent() {
        return mParent;
    }

    public void setParent(ConfComponent parent) {
        mParent = parent;
    }

    /**
     * Searches child nodes with depth first search and returns the nodes
     * matching the given condition.
     */
    public List searchComponents(Comparable comp) {
        List<ConfComponent> nodes;

        // Returns null, not an empty list, when there is no child list or no condition; callers
        // must check for null.
        if ((getChildComponents() != null) && (comp != null)) {
            nodes = new ArrayList<ConfComponent>();

            for (ConfComponent child : (List<ConfComponent>) getChildComponents()) {
                // Adds child node if condition is matched
                if (comp.compareTo(child) == 0) {
                    nodes.add(child);
                }

                // Visits child nodes
                if (child.isCharacteristic()) {
                    searchComponentsInternal(child, comp, nodes);
                }
            }
        } else {
            nodes = null;
        }

        return nodes;
    }

    private void searchComponentsInternal(ConfComponent node, Comparable comp,
            List<ConfComponent> nodes) {
        if (node.getChildComponents() != null) {
            for (ConfComponent child : (List<ConfComponent>)node.getChildComponents()) {
                // Adds child node if condition is matched
                if (comp.compareTo(child) == 0) {
                    nodes.add(child);
                }

                // Visits child nodes
                if (child.isCharacteristic()) {
                    searchComponentsInternal(child, comp, nodes);
                }
            }
        }
    }

    /**
     * Finds child components of the given name and returns them.
     */
    public List getComponentsByName(String key) {
        List<ConfComponent> nodes;
        // Same null contract as searchComponents when the key or child list is null.
        if ((getChildComponents() != null) && (key != null)) {
            nodes = new ArrayList<ConfComponent>();

            for (ConfComponent child : (List<ConfComponent>)getChildComponents()) {
                // Calling equals on the key means a child with a null name never matches.
                if (key.equals(child.getName())) {
                    nodes.add(child);
                }

                // Visits child nodes
                if (child.isCharacteristic()) {
                    child.getComponentsByNameInternal(key, nodes);
                }
            }
        } else {
            nodes = null;
        }
        return nodes;
    }

    private void getComponentsByNameInternal(String key, List<ConfComponent> nodes) {
        if (getChildComponents() != null) {
            for (ConfComponent child : (List<ConfComponent>) getChildComponents()) {
                if (key.equals(child.getName())) {
                    nodes.add(child);
                }

                // Visits child nodes
                if (child.isCharacteristic()) {
                    child.getComponentsByNameInternal(key, nodes);
                }
            }
        }
    }

    /**
     * Encrypts the value of this component and stores the ciphertext and IV.
     */
    public void generateCiphertextAndIv() {
        Pair<byte[], byte[]> ciphertextAndIv;
        try {
            // Encrypts getValue(); for a characteristic this is its type, not any child value.
            ciphertextAndIv = AesCipher.getInstance().encryptString(getValue());
            mCiphertext = ciphertextAndIv.first;  // ciphertext
            mIv = ciphertextAndIv.second;  // IV used for encryption
        } catch (GeneralSecurityException | IOException e) {
            // On failure both fields keep their earlier values, so a component never encrypted
            // stays unencrypted.
            e.printStackTrace();
        }
    }

    /**
     * Gets a boolean value that indicates whether this value is encrypted.
     */
    public boolean isEncrypted() {
        // Both parts are needed, since decryption requires the IV along with the ciphertext.
        return (mCiphertext != null) && (mIv != null);
    }

    /**
     * Gets ciphertext value.
     */
    public byte[] getCiphertext() {
        return mCiphertext;
    }

    /**
     * Gets IV (initialization vector).
     */
    public byte[] getIv() {
        return mIv;
    }
}
