package com.zalbezo.gp.application;

import android.app.Application;
import android.content.Context;

/**
 * The SDK's application base; EGameApplication extends it. Keeps the application context for
 * parts that are created without one (the repository reads its server address through it).
 */
public class BaseApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
