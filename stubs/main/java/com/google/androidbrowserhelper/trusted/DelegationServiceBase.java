/*
 * Stand-in for the delegation service base of a newer androidbrowserhelper than the one served:
 * the served DelegationService with a place for the handler that registerExtraCommandHandler
 * installs.
 */
package com.google.androidbrowserhelper.trusted;

import com.google.androidbrowserhelper.locationdelegation.LocationDelegationExtraCommandHandler;

public class DelegationServiceBase extends DelegationService {
    private LocationDelegationExtraCommandHandler handler;

    /** Keeps the handler. */
    protected void registerExtraCommandHandler(LocationDelegationExtraCommandHandler handler) {
        // Only the last handler is kept and never called, unlike androidbrowserhelper's.
        this.handler = handler;
    }
}
