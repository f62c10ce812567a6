/*
 * Marks privacy command messages and adds nothing to the base accessors.
 */
package com.bravelin.rcsservice.interfaces.maap;

public interface IPrivacyCommandMessage extends IMaapMessageBase {
}
