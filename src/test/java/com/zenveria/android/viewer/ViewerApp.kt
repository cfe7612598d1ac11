package com.zenveria.android.viewer

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.LoopbackPeer
import com.zenveria.android.R
import com.zenveria.android.config
import com.zenveria.android.str32
import com.zenveria.android.streamStatus
import com.zenveria.android.viewer.view.MainActivityViewer
import com.zenveria.android.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** For test classes: a loopback [peer] playing the server, and the apps [start] gave, closed after each test. */
abstract class ViewerAppFixture {
    protected val peer = LoopbackPeer()
    protected val apps = mutableListOf<ViewerApp>()

    protected fun start(intent: Intent? = null) = ViewerApp(intent).also { apps.add(it) }

    @After
    fun close() {
        apps.forEach { it.close() }
        peer.close()
    }
}

/** The viewer as its user runs it: MainActivityViewer under Robolectric, driven through its views. */
class ViewerApp(intent: Intent? = null) : AutoCloseable {
    init {
        // Spinners notify a selection as on a device (only when it changes), not on every setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    val controller = Robolectric.buildActivity(MainActivityViewer::class.java, intent).setup()
    val activity: MainActivityViewer get() = controller.get()
    val viewModel get() = activity.viewModel
    val destination get() = Navigation.findNavController(activity, R.id.nav_host_fragment_viewer).currentDestination!!.id

    /** Runs the main looper (its clock moving with real time) until [check] holds, or fails after [seconds]. */
    fun until(seconds: Long = 10, what: String = "condition", check: () -> Boolean) =
        waitUntil(seconds, what, { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }, check)

    fun <T : View> view(id: Int): T = activity.findViewById<T>(id) ?: throw AssertionError("no view ${activity.resources.getResourceEntryName(id)}")

    fun type(id: Int, text: String) = view<EditText>(id).setText(text)

    fun click(id: Int) {
        view<View>(id).performClick()
        until { true }
    }

    /** The texts of [text] in the rows of a list, top to bottom. */
    fun shown(list: Int, text: Int = R.id.stream_name): List<String> = shown(view<RecyclerView>(list), text)

    fun shown(rv: RecyclerView, text: Int): List<String> =
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(text).text.toString() }

    fun clickRow(list: Int, row: Int) {
        view<RecyclerView>(list).getChildAt(row).performClick()
        until { true }
    }

    /** Clicks [id] in the row of [list] that shows the stream [name]. */
    fun clickIn(list: Int, name: String, id: Int) {
        val rv = view<RecyclerView>(list)
        (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.stream_name).text == name }.findViewById<View>(id).performClick()
        until { true }
    }

    /** Types the server and user on the first-login form and connects; [peer] sees AUTH and the status request. */
    fun logIn(peer: LoopbackPeer, password: String = "secret") {
        until { view<View>(R.id.server_name).visibility == View.VISIBLE }
        type(R.id.et_servername, "127.0.0.1")
        type(R.id.et_serveport, peer.port)
        type(R.id.et_username, "admin")
        type(R.id.et_password, password)
        click(R.id.connect_button)
        peer.expect(what = "AUTH") { it[0] == 11.toByte() }
        peer.expect(what = "stream-status request") { it.contentEquals(byteArrayOf(12)) }
    }

    /** Logs in and answers with the server's [config] and [xml] as the stream status: the stream list opens. */
    fun logInToStreams(peer: LoopbackPeer, xml: String, config: String = "{}") {
        logIn(peer)
        peer.send(config(config))
        peer.send(streamStatus(xml))
        until(what = "stream list screen") { destination == R.id.viewerMainFragment }
    }

    /** Waits, running the main looper, for a payload from [peer] that matches (others are skipped). */
    fun receive(peer: LoopbackPeer, what: String, seconds: Long = 10, match: (ByteArray) -> Boolean): ByteArray {
        var got: ByteArray? = null
        until(seconds, what) { got = try { peer.expect(0, what, match) } catch (e: AssertionError) { null }; got != null }
        return got!!
    }

    /** Sends a touch [action] at (x, y) to [view], as a finger does. */
    fun touch(view: View, action: Int, x: Float = 1f, y: Float = 1f) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        until { true }
    }

    /**
     * Logs in, taps the online stream [name] and answers the live view's own connection as the server does: returns
     * its peer once AUTH, the stream request, the capabilities request and START have arrived.
     */
    fun openLive(peer: LoopbackPeer, name: String = "cam1", config: String = "{}"): LoopbackPeer {
        logInToStreams(peer, "<streams>${stream(name, true)}</streams>", config)
        val video = peer.next()
        until { shown(R.id.recycler_allstreams) == listOf(name) }
        clickIn(R.id.recycler_allstreams, name, R.id.stream_card)
        receive(video, "AUTH") { it[0] == 11.toByte() }
        assertEquals(name, receive(video, "stream request") { it[0] == 2.toByte() }.str32(2))
        receive(video, "capabilities request") { it.contentEquals(byteArrayOf(-2, 3, 1)) }
        receive(video, "START") { it.contentEquals(byteArrayOf(9)) }
        return video
    }

    private var closed = false

    override fun close() {
        if (!closed) controller.pause().stop().destroy()
        closed = true
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    companion object {
        fun stream(name: String, online: Boolean) = "<stream source=\"$name\" online=\"${if (online) 1 else 0}\" device=\"$name\"/>"
    }
}

/** Binds [holder], one of this list's rows, to the row at [position], as the list does when it re-uses a row; its view. */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.bind(holder: RecyclerView.ViewHolder, position: Int): View {
    (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, position)
    return holder.itemView
}
