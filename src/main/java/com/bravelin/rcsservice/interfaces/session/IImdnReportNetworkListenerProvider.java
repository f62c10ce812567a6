/*
 * Lets an object hand out its IImdnReportNetworkListener; IFtSession extends this, so each file
 * transfer session must supply one.
 */
package com.bravelin.rcsservice.interfaces.session;

public interface IImdnReportNetworkListenerProvider {
    IImdnReportNetworkListener getImdnReportNetworkListener();
}
