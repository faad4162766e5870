/*
 * Stand-in for the delegation service base of a newer androidbrowserhelper than the one served:
 * the served DelegationService with a place for the handler that k installs.
 */
package s0;

import com.google.androidbrowserhelper.trusted.DelegationService;

import r0.b_2;

public class g_2 extends DelegationService {
    private b_2 handler;

    /** Keeps the handler. */
    protected void k(b_2 handler) {
        this.handler = handler;
    }
}
