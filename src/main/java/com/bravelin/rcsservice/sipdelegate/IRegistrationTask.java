/*
 * Declares a single no-argument action that registration work units implement and run.
 */
package com.bravelin.rcsservice.sipdelegate;

@FunctionalInterface
public interface IRegistrationTask {
    void execute();
}
