/*
 * Application subclass whose onCreate only calls the superclass.
 */
package com.ixlevia.worker;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
