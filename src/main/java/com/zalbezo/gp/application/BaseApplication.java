package com.zalbezo.gp.application;

import android.app.Application;

/**
 * The SDK's application base; EGameApplication extends it.
 */
public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
