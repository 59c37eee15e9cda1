/*
 * Hosts the game on EngineActivity and keeps one SDKDelegate for the activity's life. onCreate
 * builds the delegate and calls Init with this activity. Every later callback overridden here
 * first runs the superclass version, then passes the same arguments to the delegate method of the
 * same name. getPlatform hands that same instance to other code.
 */
package com.dravirel.xms;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import Common.EngineActivity;

/**
 * The game's activity. As the engine does, it loads the platform plug-in SDKDelegate, initialises
 * it with this activity and hands it the activity's lifecycle and results.
 */
public class UnityPlayerActivity extends EngineActivity {

    /**
     * Null until onCreate; every other override dereferences it, relying on Android calling
     * onCreate before them.
     */
    protected SDKDelegate mPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlatform = new SDKDelegate();
        // Init receives the activity only after super.onCreate, so the engine's own setup has
        // already run.
        mPlatform.Init(this);
    }

    public SDKDelegate getPlatform() {
        return mPlatform;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPlatform.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mPlatform.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlatform.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlatform.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlatform.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlatform.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mPlatform.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPlatform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPlatform.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mPlatform.onWindowFocusChanged(hasFocus);
    }
}
