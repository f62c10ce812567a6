package com.bravelin.rcsservice.configuration;

import java.util.Collection;
import java.util.Set;

import org.w3c.dom.Document;

public interface IConfPersistManageable {

    /** Invalidates the managed IConfPersistAccessible instances. */
    void invalidate();

    /**
     * Updates the Provisioned DOMTree.
     *
     * @param newDoc parsed document to be updated
     */
    void update(ConfDocument newDoc);

    /**
     * Updates the Provisioned DOMTree for specified configurationType.
     *
     * @param type configuration type to be updated
     * @param newDoc parsed document which has {@code type} nodes to be updated
     */
    void updateByConfType(ConfPath.Root type, ConfDocument newDoc);

    /**
     * Exports the Provisioned DOMTree to Document instance.
     *
     * @return Document contains Provisioned DOMTree
     */
    Document exportProvisionedAsDocument();

    /**
     * Exports the Provisioned DOMTree to property String format.
     *
     * @return Provisioned DOMTree in property String format
     */
    String exportProvisionedAsString();

    /**
     * Adds the ConfPath to private data path set.
     *
     * @param confPath path of private data to be added
     */
    void addPrivateDataPath(ConfPath confPath);

    /**
     * Adds the all ConfPath to private data path set.
     *
     * @param pathCollection paths of private data to be added
     */
    void addAllPrivateDataPaths(Collection<ConfPath> pathCollection);

    /** Resets the private data path set. */
    void resetPrivateDataPathSet();

    /**
     * Gets the private data path set.
     *
     * @return private data path set
     */
    Set<ConfPath> getPrivateDataPathSet();
}
