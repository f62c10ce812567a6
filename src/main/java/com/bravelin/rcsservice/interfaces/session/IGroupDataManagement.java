/*
 * Gives a view of one group data management item through getters only: its message id, BigInteger
 * request id, XML body, GroupDataManagement.Type, subject and icon bytes with their content id.
 */
package com.bravelin.rcsservice.interfaces.session;

import com.bravelin.rcsservice.session.GroupDataManagement;

import java.math.BigInteger;

public interface IGroupDataManagement {
    String getMessageId();

    BigInteger getRequestId();
    String getXmlMessage();

    GroupDataManagement.Type getType();
    String getSubject();

    byte[] getIconData();

    String getIconContentId();

}
