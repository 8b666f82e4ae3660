package com.dalvitor.mediaportal

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.AdapterView
import android.widget.CompoundButton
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
import java.time.Duration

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
            while (true) {
                // an intent for another app (a share sheet) is only reported
                val other = shadowOf(activity).peekNextStartedActivity()?.takeIf { it.component == null }
                if (other != null) { println("launch: started ${other.action}"); shadowOf(activity).nextStartedActivity; break }
                activity = try { nextActivity(activity, t).also { t = 3_000 } } catch (e: AssertionError) { break }
            }
        }
        follow(3_000)
        val out = File(System.getProperty("launch.out") ?: "target/launch").apply { mkdirs() }
        // the windows from the topmost (a dialog, sheet or popup) down to the current activity's
        fun shown() = roots().let { r -> r.take(r.indexOf(activity.window.decorView) + 1) }
        fun snap(step: Int, what: String) {
            shadowOf(Looper.getMainLooper()).idle()
            val root = activity.window.decorView
            val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            shown().reversed().forEach { it.draw(Canvas(bmp)) }
            File(out, "step-$step.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val sb = StringBuilder("# step $step: $what\n")
            shown().forEach { dump(it, 0, sb) }
            File(out, "step-$step.txt").writeText(sb.toString())
            println("launch step $step ($what) -> ${File(out, "step-$step.png")}")
        }
        snap(0, "launched ${cls.name}, now ${activity.javaClass.name}")
        val clicks = System.getProperty("launch.clicks").orEmpty().split(',').filter { it.isNotBlank() }
        clicks.forEachIndexed { i, step ->
            // idName=text types the text into that field; idName alone clicks the view (long:idName long-presses it);
            // [idName]~text clicks the shown view (of that id) that reads text, through its clickable parent; back is Back
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))  // a user's pace: throttled buttons take one tap a second
            if (step == "back") { activity.onBackPressed(); follow(3_000); snap(i + 1, "pressed Back"); return@forEachIndexed }
            val long = step.startsWith("long:")
            val (name, text) = step.removePrefix("long:").split('=', '~', limit = 2).let { it[0] to it.getOrNull(1) }
            val id = if (name.isEmpty()) 0 else activity.resources.getIdentifier(name, "id", app.packageName).also { require(it != 0) { "no id $name" } }
            val v = try { await(5_000) { shown().firstNotNullOfOrNull { find(it, id, text?.takeIf { '~' in step }) } } } catch (e: AssertionError) { error("no view $step on screen") }
            if ('=' in step) (v as TextView).text = text else { if (long) v.performLongClick() else click(v); follow(10_000) }
            snap(i + 1, if ('=' in step) "typed into $name" else "clicked $step")
        }
    }

    /** The windows' root views, the last added (topmost) first. */
    @Suppress("UNCHECKED_CAST")
    private fun roots() = (WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
        .get(WindowManagerGlobal.getInstance()) as List<View>).filter { it.isShown }.reversed()

    /** The first shown view under [v] with [id] (any, if 0) that reads [text] (any, if null). */
    private fun find(v: View, id: Int, text: String?): View? {
        if (!v.isShown) return null
        if ((id == 0 || v.id == id) && (text == null || (v as? TextView)?.text?.toString() == text || v.contentDescription?.toString() == text)) return v
        return (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), id, text) } }
    }

    /** Clicks [v] through its nearest clickable parent, or as the row of a list (a menu's items). */
    private fun click(v: View) {
        var c = v
        while (!c.isClickable && c.parent is View && c.parent !is AdapterView<*>) c = c.parent as View
        (c.parent as? AdapterView<*>)?.let { it.performItemClick(c, it.getPositionForView(c), 0) } ?: c.performClick()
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
        if (!v.isEnabled) sb.append(" disabled")
        if ((v as? CompoundButton)?.isChecked == true) sb.append(" checked")
        sb.append(" [${loc[0]},${loc[1]} ${v.width}x${v.height}]\n")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1, sb)
    }
}
