/*
 * Stand-in for the game engine's platform plug-in base (the engine is not rebuilt here).
 * The engine loads one subclass, calls Init with its activity, sends it named commands
 * (callMethodCallback, Call*Func) and hands on the activity's lifecycle.
 */
package Common;

import android.content.Intent;
import android.content.res.Configuration;

public class PlatformBase {

    protected EngineActivity mActivity;

    public void Init(EngineActivity activity) {
        mActivity = activity;
    }

    public Boolean CallBoolFunc(String methodName, String param) {
        return false;
    }

    public int CallIntFunc(String methodName, String param) {
        return 0;
    }

    public String CallStringFunc(String methodName, String param) {
        return "";
    }

    public void callMethodCallback(String methodName, String paramData) {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
