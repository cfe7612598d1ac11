/*
 * Drives the viewer app under Robolectric against a running video server and prints what its
 * screens show, timestamped by say. viewer installs a pass-through H.264 decoder that only counts
 * frames, lets the splash screen run three seconds to get the activity it starts, and fills the
 * login form. Once the stream list or an error dialog appears, it polls one of two loops:
 * watchList reports the rows of the stream list, while watchLive opens one stream and reports the
 * video state. The decoded counter is the only state the decoder callback and the live report
 * share.
 */
package com.zenveria.android.viewer

import android.media.MediaFormat
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.R
import com.zenveria.android.combined.view.SplashScreen
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaCodec
import java.time.Duration
import java.time.LocalTime
import java.util.concurrent.atomic.AtomicInteger

/**
 * Not a test (its name keeps it out of `mvn test`): runs the viewer under Robolectric from its launcher against a video
 * server, e.g. the stand-in `java stubs/server/VideoServer.java --user admin:admin`, and prints what its screens show:
 *   mvn -B test -Dtest=RunViewer -Dserver=127.0.0.1:4444 -Duser=admin -Dpassword=admin -Dstream=cam1 -Dseconds=30
 * Without -Dstream it lists the streams for the given seconds; with it, it opens that stream's live view.
 */
@RunWith(RobolectricTestRunner::class)
class RunViewer {
    private val server = System.getProperty("server", "127.0.0.1:4444")
    private val user = System.getProperty("user", "admin")
    private val password = System.getProperty("password", "admin")
    private val stream: String? = System.getProperty("stream")
    /**
     * A seconds value that is not a whole number makes toLong throw while the class is built,
     * before any test runs.
     */
    private val seconds = System.getProperty("seconds", "30").toLong()
    /**
     * Incremented from the codec callback and read by the live-view report, so the count stays
     * consistent across threads.
     */
    private val decoded = AtomicInteger()

    private fun say(text: String) = println("${LocalTime.now().withNano(0)} $text")

    @Test
    fun viewer() {
        // The platform's H.264 decoder here: counts the frames the app decodes.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(1 shl 20, 1 shl 20) { input, output ->
            decoded.incrementAndGet()
            // The input goes to the output unchanged: the app gets its bytes back as the decoded
            // frame, and only the count records the decoding.
            output.put(input)
        })
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        say("splash: \"${splash.findViewById<TextView>(R.id.main_text).text}\"")
        // Moves the main looper's clock three seconds ahead so the splash screen's delayed start
        // runs; nextStartedActivity then holds the intent it fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(splash).nextStartedActivity
        say("after 3 s the splash opens ${next.component!!.shortClassName}")
        ViewerApp(next).use { app ->
            app.until(what = "login screen") { app.destination == R.id.LoginViewerFragment && app.view<View>(R.id.server_name).visibility == View.VISIBLE }
            say("login screen; logging in to $server as $user")
            app.type(R.id.et_servername, server.substringBefore(':'))
            app.type(R.id.et_serveport, server.substringAfter(':'))
            app.type(R.id.et_username, user)
            app.type(R.id.et_password, password)
            app.click(R.id.connect_button)
            // Either outcome ends the wait; the check below turns a showing dialog into a failure
            // naming its title.
            app.until(30, "the stream list or an error") {
                app.destination == R.id.viewerMainFragment || ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true
            }
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let {
                throw AssertionError("login to $server failed, the app shows \"${shadowOf(it).title}\"; is the server running " +
                    "(java stubs/server/VideoServer.java --user $user:$password) and are -Dserver/-Duser/-Dpassword right?")
            }
            if (stream == null) watchList(app) else watchLive(app, stream)
        }
    }

    /**
     * Only rows the list has laid out as children are read, each as "name (online)" or "name
     * (offline)"; an empty list gives an empty string.
     */
    private fun rows(app: ViewerApp) = app.view<RecyclerView>(R.id.recycler_allstreams).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }.joinToString(", ") {
            it.findViewById<TextView>(R.id.stream_name).text.toString() +
                if (it.findViewById<View>(R.id.ic_online).visibility == View.VISIBLE) " (online)" else " (offline)"
        }
    }

    private fun watchList(app: ViewerApp) {
        var shown: String? = null
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            app.until { true }
            // A row string is printed only when it differs from the last one printed, so an
            // unchanged list stays silent.
            rows(app).takeIf { it != shown }?.let { say("stream list: ${it.ifEmpty { "(empty)" }}"); shown = it }
            Thread.sleep(200)
        }
    }

    private fun watchLive(app: ViewerApp, name: String) {
        // Matches the exact text rows produces, so the stream must be shown online, not merely
        // listed.
        app.until(60, "$name online in the stream list") { rows(app).split(", ").contains("$name (online)") }
        say("stream list: ${rows(app)}")
        app.clickIn(R.id.recycler_allstreams, name, R.id.stream_card)
        app.until(what = "live view") { app.destination == R.id.viewerMainViewFragment && app.activity.findViewById<View>(R.id.videoFrame) != null }
        say("live view of $name")
        var created: SurfaceView? = null
        var shown = ""
        var said = 0L
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            app.until { true }
            val frame = app.view<FrameLayout>(R.id.videoFrame)
            (frame.getChildAt(0) as? SurfaceView)?.takeIf { it !== created }?.let { surface ->
                // The platform creates the video surface: the app starts its decoder on it.
                shadowOf(surface).fakeSurfaceHolder.let { holder -> holder.callbacks.forEach { it.surfaceCreated(holder) } }
                // Remembering the surface fires surfaceCreated once for each new SurfaceView
                // instead of on every pass.
                created = surface
            }
            // Said when it changes, and with the rate and the frames decoded so far every 5 s.
            val now = (if (app.view<View>(R.id.w84s).visibility == View.VISIBLE) "waiting for source" else "video") +
                ", codec ${app.viewModel.codecName.value ?: "-"} ${app.viewModel.codecHelper.videoWidth}x${app.viewModel.codecHelper.videoHeight}"
            // said starts at 0, so the first pass always prints; after that a line appears when
            // the state text changes or 5000 ms have passed since the last one.
            if (now != shown || System.currentTimeMillis() - said > 5000) {
                say("$now, ${app.viewModel.bitRate.value ?: 0f} kb/s, ${decoded.get()} frames decoded")
                shown = now
                said = System.currentTimeMillis()
            }
            Thread.sleep(200)
        }
        // Closing the live view must bring back the stream list, which the wait below checks.
        app.click(R.id.iv_close)
        app.until(what = "stream list") { app.destination == R.id.viewerMainFragment }
        say("closed: back at the stream list")
    }
}
