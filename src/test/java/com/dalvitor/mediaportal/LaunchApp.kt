package com.dalvitor.mediaportal

import android.app.Activity
import android.app.DownloadManager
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
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URL
import java.time.Duration

/**
 * Starts the app as its users do: the launcher activity named in the manifest, then optional
 * clicks by view-id name; after each step writes a PNG and a view-tree dump. The stand-in server
 * (stubs/server) starts first, in-process, and `dalvitor.server` points the app at it.
 *   mvn test -Dtest=LaunchApp [-Dlaunch.clicks=idName,idName=text,reopen,back] [-Dlaunch.qualifiers=w411dp-h891dp-xxhdpi]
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
        // a dialog that the screen shows (a sheet, a picker) is what the user sees on top
        fun top(): View = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.ownerActivity == activity }
            ?.window?.decorView ?: activity.window.decorView
        fun snap(step: Int, what: String) {
            shadowOf(Looper.getMainLooper()).idle()
            val root = top()
            val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            File(out, "step-$step.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val sb = StringBuilder("# step $step: $what (toasts so far: ${ShadowToast.shownToastCount()}, the last: ${ShadowToast.getTextOfLatestToast()})\n")
            windows(activity).forEach { dump(it, 0, sb) }
            File(out, "step-$step.txt").writeText(sb.toString())
            println("launch step $step ($what) -> ${File(out, "step-$step.png")}")
        }
        snap(0, "launched ${cls.name}, now ${activity.javaClass.name}")
        val clicks = System.getProperty("launch.clicks").orEmpty().split(',').filter { it.isNotBlank() }
        clicks.forEachIndexed { i, step ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))  // a user's pace: throttled buttons take one tap a second
            // "back" presses Back; "download" does the system's part of the pending downloads (fetches each file
            // from the server, broadcasts its end); "menu:idName" clicks that options-menu item; "reopen" starts the
            // app again from its launcher (the stored session stays)
            if (step == "back" || step == "download") {
                if (step == "back") activity.onBackPressed() else download(activity)
                return@forEachIndexed snap(i + 1, step)
            }
            if (step.startsWith("menu:")) {
                shadowOf(activity).clickMenuItem(activity.resources.getIdentifier(step.removePrefix("menu:"), "id", app.packageName))
                follow(10_000)
                return@forEachIndexed snap(i + 1, step)
            }
            if (step == "reopen") {
                activity = Robolectric.buildActivity(cls, intent).setup().get()
                follow(3_000)
                return@forEachIndexed snap(i + 1, step)
            }
            // idName=text types the text into that field; idName~text clicks the view of that id (any view when
            // idName is empty) whose text or a child's starts with text, a list's row as the list does; idName alone
            // clicks the view, long:idName long-presses it. Views are looked for in every window (sheets, dialogs,
            // popups), the topmost first.
            val long = step.startsWith("long:")
            val (name, text) = step.removePrefix("long:").split('=', limit = 2).let { it[0] to it.getOrNull(1) }
            val (idName, label) = name.split('~', limit = 2).let { it[0] to it.getOrNull(1) }
            val id = listOf(app.packageName, "android").map { activity.resources.getIdentifier(idName, "id", it) }.firstOrNull { it != 0 }
            val found = try { await(5_000) { windows(activity).reversed().flatMap { all(it) }.filter { it.isShown }.let { views ->
                views.firstOrNull { v -> (id == null && v is TextView || v.id == id) && (label == null || all(v).any { it is TextView && it.text.startsWith(label) || it.contentDescription?.startsWith(label) == true }) }
                    // a list scrolls to an item of that text that it has not laid out
                    ?: views.filterIsInstance<AdapterView<*>>().firstNotNullOfOrNull { l -> (0 until l.count)
                        .firstOrNull { label != null && l.getItemAtPosition(it).toString().startsWith(label) }?.let { l.setSelection(it); null } }
            } } } catch (e: AssertionError) { error("no view $name on screen") }
            // a text alone, or a view that takes no clicks: the clickable view or list row that holds it
            val v = if (text != null || id != null && found.isClickable) found
                else generateSequence(found) { it.parent as? View }.firstOrNull { it.isClickable || it.parent is AdapterView<*> } ?: found
            val list = v.parent as? AdapterView<*>
            if (text != null) (v as TextView).text = text
            else { if (list != null) list.performItemClick(v, list.getPositionForView(v), 0) else if (long) v.performLongClick() else v.performClick(); follow(10_000) }
            snap(i + 1, if (text != null) "typed into $name" else "clicked $name")
        }
    }

    /** The activity's window and those opened over it since (sheets, dialogs, popups). */
    private fun windows(activity: Activity): List<View> =
        WindowManagerGlobal.getInstance().windowViews.let { it.drop(it.indexOf(activity.window.decorView).coerceAtLeast(0)) }

    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private fun download(activity: Activity) {
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        val pending = await(10_000) { (0L..99).filter { downloads.getRequest(it)?.let { r -> shadowOf(r).status != DownloadManager.STATUS_SUCCESSFUL } == true }.ifEmpty { null } }
        pending.forEach { id ->
            val request = shadowOf(downloads.getRequest(id))
            File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(URL(request.uri.toString()).readBytes())
            request.status = DownloadManager.STATUS_SUCCESSFUL
            activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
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
        if (!v.isEnabled) sb.append(" disabled")
        if ((v as? CompoundButton)?.isChecked == true) sb.append(" checked")
        if (v.isClickable) sb.append(" clickable")
        sb.append(" [${loc[0]},${loc[1]} ${v.width}x${v.height}]\n")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1, sb)
    }
}
