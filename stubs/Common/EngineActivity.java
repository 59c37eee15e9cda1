/*
 * Stand-in for the game engine's activity class (the engine is not rebuilt here).
 * The game activity extends it; the engine would render into it.
 */
package Common;

import android.app.Activity;

public class EngineActivity extends Activity {
}
