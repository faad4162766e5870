package com.ixlevia.worker;

import r0.b_2;

import s0.g_2;

/**
 * Installs the b_2 handler once the base service is created.
 */
public class DelegationService extends g_2 {
    @Override
    public void onCreate() {
        super.onCreate();
        // Must run after super.onCreate so the base service is set up before k is called.
        k(new b_2());
    }
}
