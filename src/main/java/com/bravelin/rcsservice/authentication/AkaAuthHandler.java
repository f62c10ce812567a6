/*
 * Base for SIM response handlers, holding the listener that each subclass reports authentication
 * results or failures to.
 */
package com.bravelin.rcsservice.authentication;

import com.bravelin.rcsservice.connection.sim.ISimApplication;
import com.bravelin.rcsservice.interfaces.authentication.IAkaOperationsHandler;

abstract class AkaAuthHandler implements ISimApplication {
    IAkaOperationsHandler mListener;

    AkaAuthHandler(IAkaOperationsHandler listener) {
        mListener = listener;
    }
}
