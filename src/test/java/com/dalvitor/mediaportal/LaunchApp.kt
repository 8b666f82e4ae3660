package com.dalvitor.mediaportal

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvitor.mediaportal.standin.StandInServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as its users do: the launcher activity named in the manifest, then optional
 * clicks by view-id name; after each step writes a PNG and a view-tree dump. The stand-in server
 * (stubs/server) starts first, in-process, and `dalvitor.server` points the app at it.
 *   mvn test -Dtest=LaunchApp [-Dlaunch.clicks=idName,idName] [-Dlaunch.qualifiers=w411dp-h891dp-xxhdpi]
 * Output: target/launch/step-N.png and step-N.txt
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class LaunchApp {
    companion object {
        private val server = StandInServer()

        // runs before Robolectric creates the application, so every Retrofit base URL sees the setting
        @BeforeClass @JvmStatic
        fun startServer() {
            System.setProperty("dalvitor.server", server.start())
            println("stand-in server at ${server.url} (sign in as ${StandInServer.EMAIL} / ${StandInServer.PASSWORD})")
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no launcher activity in the manifest")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "launch-device")  // null under Robolectric
        var activity = Robolectric.buildActivity(cls, intent).setup().get()
        // follow the routing (splash -> login, login -> onboarding -> main, ...) to the screen that stays
        fun follow(wait: Long) {
            var t = wait
            while (true) activity = try { nextActivity(activity, t).also { t = 3_000 } } catch (e: AssertionError) { break }
        }
        follow(3_000)
        val out = File(System.getProperty("launch.out") ?: "target/launch").apply { mkdirs() }
        // a dialog that the screen shows (a sheet, a picker) is what the user sees and taps on top
        fun top(): View = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.ownerActivity == activity }
            ?.window?.decorView ?: activity.window.decorView
        fun snap(step: Int, what: String) {
            shadowOf(Looper.getMainLooper()).idle()
            val root = top()
            val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            File(out, "step-$step.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val sb = StringBuilder("# step $step: $what\n")
            dump(root, 0, sb)
            File(out, "step-$step.txt").writeText(sb.toString())
            println("launch step $step ($what) -> ${File(out, "step-$step.png")}")
        }
        snap(0, "launched ${cls.name}, now ${activity.javaClass.name}")
        val clicks = System.getProperty("launch.clicks").orEmpty().split(',').filter { it.isNotBlank() }
        clicks.forEachIndexed { i, step ->
            // idName=text types the text into that field; idName alone clicks the view (as a tap does, its nearest
            // clickable parent when it is not clickable itself); menu:idName clicks that options-menu item; back presses Back
            val (name, text) = step.split('=', limit = 2).let { it[0] to it.getOrNull(1) }
            val id = activity.resources.getIdentifier(name.removePrefix("menu:"), "id", app.packageName)
            if (step == "back") activity.onBackPressed() else if (name.startsWith("menu:")) shadowOf(activity).clickMenuItem(id) else {
                var v = try { await(5_000) { top().findViewById<View>(id)?.takeIf { it.isShown } } } catch (e: AssertionError) { error("no view with id $name on screen") }
                if (text != null) (v as TextView).text = text else { while (!v.isClickable && v.parent is View) v = v.parent as View; v.performClick() }
            }
            if (text == null) follow(10_000)
            snap(i + 1, if (text != null) "typed into $name" else "clicked $name")
        }
    }

    private fun dump(v: View, depth: Int, sb: StringBuilder) {
        if (v.visibility == View.GONE) return
        val id = if (v.id != View.NO_ID) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "#${v.id}" } else ""
        val loc = IntArray(2).also { v.getLocationOnScreen(it) }
        sb.append("  ".repeat(depth)).append(v.javaClass.simpleName)
        if (id.isNotEmpty()) sb.append(" id=").append(id)
        if (v is TextView && v.text.isNotEmpty()) sb.append(" text=\"").append(v.text).append('"')
        if (v.visibility != View.VISIBLE) sb.append(" INVISIBLE")
        if (v.isClickable) sb.append(" clickable")
        sb.append(" [${loc[0]},${loc[1]} ${v.width}x${v.height}]\n")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1, sb)
    }
}
