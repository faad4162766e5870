package com.ixlevia.worker;

import com.google.androidbrowserhelper.locationdelegation.LocationDelegationExtraCommandHandler;
import com.google.androidbrowserhelper.trusted.DelegationServiceBase;

/**
 * Installs the location delegation handler once the base service is created.
 */
public class DelegationService extends DelegationServiceBase {
    @Override
    public void onCreate() {
        super.onCreate();
        // Must run after super.onCreate so the base service is set up before the handler is
        // registered.
        registerExtraCommandHandler(new LocationDelegationExtraCommandHandler());
    }
}
