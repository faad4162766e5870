/*
 * Stand-in for the handler that DelegationService installs, from androidbrowserhelper's location
 * delegation module, which is not served; the app calls nothing on it.
 */
package com.google.androidbrowserhelper.locationdelegation;

/**
 * Empty here, unlike androidbrowserhelper's handler, which answers location commands.
 */
public class LocationDelegationExtraCommandHandler {
}
