package com.zalbezo.gp.splash.ui;

import android.app.Activity;

import com.zalbezo.gp.listener.OnSplashVideoListener;
import com.zalbezo.gp.splash.SplashVideoDialog;

/**
 * SplashView
 */
public class SplashView {

    /**
     * Exceptions from the splash controller are caught and printed here and below, so a splash
     * failure never reaches the caller.
     */
    public static void show(Activity activity) {
        try {
            SplashVideoDialog.SplashController.getInstance(activity).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void show(Activity activity, OnSplashVideoListener listener) {
        try {
            SplashVideoDialog.SplashController.getInstance(activity).showWithListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dismissal goes through tryDismiss, and any exception it throws is only printed.
     */
    public static void dismiss(Activity activity) {
        try {
            SplashVideoDialog.SplashController.getInstance(activity).tryDismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
