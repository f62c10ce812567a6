/*
 * Receives delivery and display reports, in overloads that name the reporting contact and
 * overloads that carry no contact.
 */
package com.bravelin.rcsservice.interfaces.filetransfer;

import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;

public interface IFtHttpImdnListener {
    void onDeliveryReport(IShannonContactId contactId);

    void onDisplayReport(IShannonContactId contactId);

    void onDisplayReport();

    void onDeliveryReport();
}
