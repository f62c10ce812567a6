/*
 * Declares setters for call composer fields: subject, image FQDN, organization and importance
 * flags, and a location passed as a String.
 */
package com.bravelin.rcsservice.interfaces.enrichedcalling.callcomposer;

public interface ICallComposerMtMmtel {

    void setSubject(String subject);

    void setImageFqdn(String fqdn);

    void setIsOrganization(boolean isOrganization);

    void setIsImportant(boolean isImportant);

    void setLocation(String location);
}
