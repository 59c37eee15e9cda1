package com.zalbezo.gp.application;

/**
 * Adds no behavior; start-up work is left to BaseApplication.onCreate.
 */
public class EGameApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
