/*
 * Drives the viewer app end to end under Robolectric, from the splash screen through login, saved
 * servers and the stream list, with the fixture's LoopbackPeer standing in for the server. Each
 * test builds the app with start() and then polls the UI with until, which takes a condition and
 * an optional label, while the peer sends the replies the app reacts to. Tests that restart the
 * app close the first instance before the second start. They call peer.next() before that start,
 * so the new connection's first message can be awaited. Values typed or toggled in one run are
 * checked again after a restart, so the order of steps inside each test matters.
 */
package com.zenveria.android.viewer

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.LoopbackPeer
import com.zenveria.android.R
import com.zenveria.android.combined.view.SplashScreen
import com.zenveria.android.str32
import com.zenveria.android.streamStatus
import com.zenveria.android.u32
import com.zenveria.android.viewer.ViewerApp.Companion.stream
import com.zenveria.android.viewer.view.MainActivityViewer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewerAppTest : ViewerAppFixture() {

    @Test
    fun v1SplashOpensTheLoginScreen() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // Robolectric keeps the main looper paused, so its clock is moved on three seconds here;
        // any delayed start the splash posts within that time runs before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The shadow only records the intent and launches nothing from it, which is why the test
        // passes it to start itself.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivityViewer::class.java.name, next.component!!.className)
        val app = start(next)
        app.until { app.destination == R.id.LoginViewerFragment }
    }

    @Test
    fun v2LogInOpensTheStreamList() {
        val app = start()
        // The encryption choice puts in the server's usual port.
        app.until { app.view<View>(R.id.server_name).visibility == View.VISIBLE }
        // Index 1 gives port 5555 and index 0 gives 4444; switching back shows the port field is
        // rewritten on each choice, not only set once.
        app.view<Spinner>(R.id.login_encryption).setSelection(1)
        app.until(what = "TLS port") { app.view<EditText>(R.id.et_serveport).text.toString() == "5555" }
        app.view<Spinner>(R.id.login_encryption).setSelection(0)
        app.until(what = "plain port") { app.view<EditText>(R.id.et_serveport).text.toString() == "4444" }

        // The server sends cam2 before cam1, yet the list is expected as cam1, cam2, so the shown
        // order is not the order of the message.
        app.logInToStreams(peer, "<streams>${stream("cam2", false)}${stream("cam1", true)}</streams>")
        app.until(what = "streams shown") { app.shown(R.id.recycler_allstreams) == listOf("cam1", "cam2") }
    }

    @Test
    fun aWrongPasswordAnUnreachableServerOrNoHostShowTheErrorDialog() {
        val app = start()
        // The safe call turns a missing dialog into false, so the poll keeps waiting until a
        // dialog is both showing and titled with the given text.
        fun dialogSays(text: String) = app.until(what = "error dialog \"$text\"") {
            ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).title == text } == true
        }
        app.logIn(peer, password = "wrong")
        // The reply carries the text after its length, u32(14), since "Wrong password" has 14
        // characters; the dialog title must match that text exactly.
        peer.send(byteArrayOf(3) + u32(1) + u32("Wrong password".length) + "Wrong password".toByteArray())
        dialogSays("Wrong password")
        // With the peer closed, the next connect attempt finds no server and must end in the
        // connection-failed dialog.
        peer.close()
        app.click(R.id.connect_button)
        dialogSays("Connection failed")
        // A server name of a single space still brings the empty host/port dialog, so blank input
        // is refused before any connection.
        app.type(R.id.et_servername, " ")
        app.click(R.id.connect_button)
        dialogSays("Empty host/port")
        // None of the three failures moves the app away from the login screen.
        assertEquals(R.id.LoginViewerFragment, app.destination)
    }

    @Test
    fun v3SavedServersAutoConnectAndServerEdit() {
        start().logInToStreams(peer, "<streams>${stream("cam1", true)}</streams>")
        // The remember box is left as it starts, which the next start shows to be on, since that
        // start logs in by itself.
        apps.last().close()

        // Remembered: the next start connects by itself to the saved server.
        val again = peer.next()
        val app = start()
        // The message the test names AUTH starts with byte 11, and the string read from offset 1
        // is the saved user name.
        assertEquals("admin", again.expect(what = "AUTH") { it[0] == 11.toByte() }.str32(1))
        again.send(streamStatus("<streams>${stream("cam1", true)}</streams>"))
        app.until(what = "stream list") { app.destination == R.id.viewerMainFragment }

        // Back at the login screen: the saved servers; the server list; slot 2 edited.
        app.click(R.id.ic_back)
        app.until { app.view<View>(R.id.server_list).visibility == View.VISIBLE }
        // With saved servers, the name field is hidden and the server list is shown in its place.
        assertEquals(View.GONE, app.view<View>(R.id.server_name).visibility)
        app.click(R.id.icon_settings)
        app.until { app.destination == R.id.listServersSettingsFragment && app.shown(R.id.server_recycler, R.id.server_name).size == 3 }
        // Only the first slot holds a real server, shown by its host; the other two show
        // placeholder names.
        assertEquals(listOf("127.0.0.1", "Server 2", "Server 3"), app.shown(R.id.server_recycler, R.id.server_name))
        app.clickRow(R.id.server_recycler, 1)
        app.until { app.destination == R.id.serverSettingsFragment }
        // A second peer on its own port lets the test tell the edited slot from the first server
        // by which peer receives the login.
        val backup = LoopbackPeer()
        app.type(R.id.et_servername, "Backup")
        app.type(R.id.et_hostname, "127.0.0.1")
        app.type(R.id.et_serveport, backup.port)
        app.type(R.id.et_username, "u2")
        app.type(R.id.et_password, "p2")
        app.click(R.id.ic_back)
        // getOrNull keeps the poll false while the list has fewer than two rows.
        app.until(what = "edited slot listed") { app.shown(R.id.server_recycler, R.id.server_name).getOrNull(1) == "Backup" }
        app.click(R.id.ic_back)
        app.until { app.destination == R.id.LoginViewerFragment }
        // This tap turns remember off, so the third start must not log in by itself.
        app.click(R.id.cb_remember)
        app.close()

        // Not remembered: no connection by itself; the edited slot picked on the spinner logs in.
        val third = start()
        // The spinner is read only once it holds all three slots, so the selection of index 1 is
        // in range.
        third.until { third.view<Spinner>(R.id.login_servers).count == 3 }
        third.view<Spinner>(R.id.login_servers).setSelection(1)
        third.until { third.view<EditText>(R.id.et_username).text.toString() == "u2" }
        third.click(R.id.connect_button)
        val auth = backup.expect(what = "AUTH") { it[0] == 11.toByte() }
        // Offset 7 follows from offset 1: a 4-byte length plus the two bytes of "u2" end at 7,
        // where the password string starts.
        assertEquals(listOf("u2", "p2"), listOf(auth.str32(1), auth.str32(7)))
        // The backup peer never answers the AUTH, so the app stays on the login screen.
        assertEquals(R.id.LoginViewerFragment, third.destination)
        backup.close()
    }

    @Test
    fun v4StreamListFiltersFavouritesAndOpensLiveView() {
        val streams = "<streams>${stream("cam1", true)}${stream("cam2", false)}</streams>"
        val app = start()
        // Only the non-empty rtspList entry becomes a row, named RTSP camera 1 and listed after
        // the streams.
        app.logInToStreams(peer, streams, config = """{"rtspList":["rtsp://127.0.0.1/a","",""]}""")
        app.until(what = "RTSP entry listed") { app.shown(R.id.recycler_allstreams) == listOf("cam1", "cam2", "RTSP camera 1") }
        app.click(R.id.active_only_sw)
        app.until(what = "online only") { app.shown(R.id.recycler_allstreams) == listOf("cam1") }
        // One message with two <update>s (whitespace between them): cam1 goes offline, cam2 online; both apply.
        peer.send(streamStatus("<streams>\n<update><stream source=\"cam1\" online=\"0\"/></update>\n" +
            "<update><stream source=\"cam2\" online=\"1\"/></update>\n</streams>"))
        // Both updates must apply, since a list of cam2 alone needs cam1 switched off and cam2
        // switched on.
        app.until(what = "online only after the updates") { app.shown(R.id.recycler_allstreams) == listOf("cam2") }
        app.click(R.id.active_only_sw)
        app.until { app.shown(R.id.recycler_allstreams).size == 3 }
        // Marking cam2 as a favourite must not drop or reorder any row.
        app.clickIn(R.id.recycler_allstreams, "cam2", R.id.fav_pick)
        app.until(what = "all rows kept") { app.shown(R.id.recycler_allstreams) == listOf("cam1", "cam2", "RTSP camera 1") }
        // The RTSP row's holder re-used for a stream shows the stream's favourite icon.
        val rows = app.view<RecyclerView>(R.id.recycler_allstreams)
        // Position 2 is the RTSP row; binding its holder to position 1 (cam2, now a favourite)
        // checks that a reused holder takes the new row's favourite state.
        val rtsp = rows.findViewHolderForAdapterPosition(2)!!
        assertEquals(View.VISIBLE, rows.bind(rtsp, 1).findViewById<View>(R.id.stream_favourite).visibility)
        // Binding back to position 2 returns the holder to the RTSP row before the list is used
        // further.
        rows.bind(rtsp, 2)
        app.click(R.id.favourite_only_sw)
        app.until(what = "favourites only") { app.view<View>(R.id.recycler_favourite).visibility == View.VISIBLE && app.shown(R.id.recycler_favourite) == listOf("cam2") }
        app.close()

        // The favourite is kept across a start (remembered: the app logs in by itself).
        val again = peer.next()
        val next = start()
        again.expect(what = "AUTH") { it[0] == 11.toByte() }
        again.send(streamStatus(streams))
        next.until(what = "stream list") { next.destination == R.id.viewerMainFragment }
        next.click(R.id.favourite_only_sw)
        next.until(what = "favourite kept") { next.shown(R.id.recycler_favourite) == listOf("cam2") }
        next.click(R.id.favourite_only_sw)
        // cam2 is offline, so tapping its card stays on the list, while tapping cam1, which is
        // online, opens the live view.
        next.clickIn(R.id.recycler_allstreams, "cam2", R.id.stream_card)
        assertEquals(R.id.viewerMainFragment, next.destination)
        next.clickIn(R.id.recycler_allstreams, "cam1", R.id.stream_card)
        next.until(what = "live view") { next.destination == R.id.viewerMainViewFragment }
        // The live view's encoder id is taken from the tapped row's stream name.
        assertEquals("cam1", next.viewModel.encoderId)
    }
}
