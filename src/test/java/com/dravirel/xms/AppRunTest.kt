package com.dravirel.xms

import Common.EngineCallback
import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalbezo.backend.BackendServer
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouSDK
import com.zalbezo.gp.testutil.awaitUntil
import com.zalbezo.gp.testutil.signApp
import com.zalbezo.gp.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * The start: the app runs from its launcher as a game using the SDK does, and the engine sends the
 * plug-in the commands of -Dengine.commands ("Name" or "Name=json", separated by ";"; default
 * "LoginRequest"). A LoginRequest is answered on the login screen with a tourist login. Prints what
 * each screen shows and what the plug-in sends back to the engine.
 */
@RunWith(RobolectricTestRunner::class)
class AppRunTest {

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup && view.childCount > 0 -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view.id != View.NO_ID -> listOf("<" + view.resources.getResourceEntryName(view.id) + ">")
        else -> emptyList()
    }

    /** Prints the dialog on top, the views the SDK added to the game's window and the screens it opened. */
    private fun screen(name: String, game: Activity? = null) {
        repeat(25) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(40) }
        val dialog = ShadowDialog.getLatestDialog()
        val shown = if (dialog != null && dialog.isShowing) texts(dialog.window!!.decorView) else emptyList()
        println("screen after $name: $shown")
        if (game == null) return
        val windows = Shadow.extract<ShadowWindowManagerImpl>(game.windowManager).views.map { it.javaClass.simpleName }
        if (windows.isNotEmpty()) println("  on the game's window: $windows")
        generateSequence { shadowOf(game).nextStartedActivity }.forEach { println("  opened: ${it.component?.className ?: it}") }
    }

    @Test
    fun launcherOpensTheGameAndTheEngineHearsALogin() {
        BackendServer.start()
        EyouSDK.instance = null
        EngineCallback.clear()
        val app = RuntimeEnvironment.getApplication()
        signApp(app)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val launcher = Robolectric.buildActivity(AuthorizationActivity::class.java).setup().get()
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(UnityPlayerActivity::class.java.name, next.component!!.className)
        assertTrue(launcher.isFinishing)
        println("launcher opened ${next.component!!.shortClassName}")

        val game = Robolectric.buildActivity(UnityPlayerActivity::class.java, next).create().start().get()
        screen("SDKInit", game)
        // Start-up asks the server for its flags (which login buttons show) before the player logs in.
        awaitUntil { SpUtils.getSpValue(app, "isLoginBtn", "") != "" }
        val commands = System.getProperty("engine.commands")?.takeIf { it.isNotBlank() } ?: "LoginRequest"
        for (command in commands.split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            val name = command.substringBefore("=")
            val data = command.substringAfter("=", "")
            val before = EngineCallback.messages().size
            game.platform.callMethodCallback(name, data)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            screen(name, game)
            if (name == "LoginRequest") {
                ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_tourist_login).also { assertTrue(it.isShown) }.performClick()
                awaitUntil { EngineCallback.messages().size > before }
                screen("tourist login", game)
            }
        }
        val messages = EngineCallback.messages()
        messages.forEach { println("engine heard: $it") }
        if ("LoginRequest" in commands) assertTrue(messages.any { it.method == "LoginRequest" && it.data.contains("\"uid\"") })
    }
}
