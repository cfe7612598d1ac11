package com.zenveria.android.e2e

import com.zenveria.android.await
import com.zenveria.android.combined.model.ConnectionType
import com.zenveria.android.encoder.view.EncoderViewModel
import com.zenveria.android.encoder.videoprocessing.ImageType
import com.zenveria.android.encoder.videoprocessing.audio.PTT_states
import com.zenveria.android.encoder.videoprocessing.camera.CameraType
import com.zenveria.android.encoder.videoprocessing.camera.TorchModes
import com.zenveria.android.newEncoderViewModel
import com.zenveria.android.newViewerViewModel
import com.zenveria.android.viewer.model.AlarmEvent
import com.zenveria.android.waitUntil
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import kotlin.concurrent.thread

/**
 * The encoder and the viewer, through their view models as the fragments drive them, meeting in the stand-in server
 * (started as a process). The camera is fed frames, the microphones give a tone, the platform H.264 encoder hands
 * out a real clip (see E2eSupport); the natives (AMR, Speex, recording writer) are the real ones.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PcmCapture::class])
class EndToEndTest {
    private val server = StandInServer()
    private lateinit var encoder: EncoderViewModel
    private val viewer = newViewerViewModel()
    @Volatile private var feeding = true
    private var camera: Thread? = null

    @Before
    fun start() {
        Clip.installAsEncoder()
        installMicrophone()
        PcmCapture.written.clear()
        encoder = newEncoderViewModel().apply {
            encoderSettings.pttAudio = true
            settings.archiver_width = 320         // a recording size the recordings settings page offers
        }
    }

    @After
    fun stop() {
        feeding = false
        camera?.join()
        if (viewer.videoClient != null) {
            viewer.stopStream()
            viewer.disconnectVideo()
        }
        viewer.checkDisconnect()
        encoder.disconnect()
        encoder.encoderManager.commonShutdown(true)
        server.close()
    }

    /** The encoder logs in as cam1 and its camera runs; the viewer logs in, sees cam1 online and opens its live view. */
    private fun openLiveView() {
        encoder.connect("127.0.0.1", server.encoderPort, 0, "cam1")
        server.await("logged in as stream cam1")
        val width = encoder.settings.width
        val height = encoder.settings.height
        val frame = ByteArray(width * height * 3 / 2) { (it % 251).toByte() }
        camera = thread {
            while (feeding) {
                encoder.onReciveDatas(width, height, ImageType.NV21, frame, width, height, frame, 0)
                Thread.sleep(40)
            }
        }
        viewer.connect("127.0.0.1", server.viewerPort, ConnectionType.NoEncryption, "admin", "admin")
        viewer.onlineOnlyList.await { list -> list?.map { it.streamName } == listOf("cam1") }
        viewer.setupCodecHelper()
        viewer.connectVideo()
        server.await("logged in as admin", times = 2)
        viewer.encoderId = "cam1"
        viewer.startStream()
    }

    @Test
    fun liveViewCommandsPttGpsAndOffline() {
        openLiveView()
        assertEquals("H264", viewer.codecName.await(10))
        viewer.videoParams.await { it == true }
        viewer.bitRate.await(10) { it != null && it > 0f }
        waitUntil(what = "live AMR audio played as PCM") { PcmCapture.loudness("AudioHelper") > 1000 }

        viewer.ptzSendZoom(true)
        encoder.scaleMode.await { it != null && it.zoomScale < 1.0 }
        assertEquals(listOf("Torch", "Auto Focus"), viewer.auxiliariesList.await())
        viewer.sendCommand(0, true)
        encoder.torchMode.await { it == TorchModes.ON }
        viewer.cameraPicked(1)
        encoder.needRestartCamera.await { it == true }
        assertEquals(CameraType.FrontCamera, encoder.settings.currentCamera)

        // PTT: the viewer holds it from the stream's start and talks; then the encoder takes it and talks.
        viewer.pttStatus.await { it == 0.toByte() }
        viewer.sendPTTRequest(true)
        waitUntil(what = "the viewer's PTT played on the encoder") { PcmCapture.loudness("EncoderManager") > 1000 }
        viewer.sendPTTRequest(false)
        viewer.pttStatus.await { it == 2.toByte() }
        encoder.sendPttRequest(1)
        encoder.pttState.await { it == PTT_states.TX }
        waitUntil(what = "the encoder's PTT played on the viewer") { PcmCapture.loudness("RecordAudioHelper") > 1000 }

        encoder.sendGPS("\$GPRMC,123519,A,5130.000,N,00007.500,W,022.4,084.4,230394,003.1,W*6A")
        assertEquals("51.5 , -0.125", viewer.gpsEncoderList.await { it?.any { e -> e.gotGPS } == true }!!.single().gpsString)

        // A profile change restarts the encoder's connection with the new profile's size.
        viewer.pickedProfile(1)
        encoder.defaultProfile.await { it == 1 }
        server.await("parameter sets of cam1 (2, 800x450)")

        // Back on the stream list (the live page stops the stream, then closes the video connection), cam1 goes offline.
        viewer.stopStream()
        viewer.disconnectVideo()
        encoder.disconnect()
        viewer.onlineOnlyList.await { it?.isEmpty() == true }
    }

    @Test
    fun recordingListedEventsAndPlayback() {
        encoder.encoderSettings.recordingSelection = 1    // manual
        encoder.encoderSettings.recordAudio = true
        openLiveView()

        // The viewer's recording button turns the encoder's recording on, then off.
        viewer.currentCameraStatus.await(10) { it == 0 }
        viewer.sendRecordStatus()
        encoder.record.await { it == true }
        val records = File(encoder.settings.recdir)
        waitUntil(what = "a recording") { records.listFiles()!!.isNotEmpty() }
        Thread.sleep(2000)                                // two seconds of recording: a GOP and more, with audio
        viewer.currentCameraStatus.await { it == 1 }
        viewer.sendRecordStatus()
        encoder.record.await { it == false }
        waitUntil(what = "the closed recording") { records.listFiles()!!.any { it.name.endsWith(".3gp") } }
        val file = records.listFiles()!!.single()
        assertEquals("h264\namr_nb\n", runCommand("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", "-of", "csv=p=0", file.path))

        viewer.loadFilesForToday()
        val listed = viewer.fileList.await(10) { !it.isNullOrEmpty() }!!.single()
        assertEquals(file.name.take(15), listed.date.toString("yyyyMMdd_HHmmss"))

        encoder.SendTriggeredEvent(0x12, "SOS", "", "")
        viewer.bookmarkEncoder("mark", DateTime.now())
        server.await("event on cam1", times = 2)
        viewer.loadEventsForToday()
        val events = viewer.eventList.await(10) { it?.size == 2 }!!
        assertEquals(setOf("SOS", "mark"), events.map { it.eventName }.toSet())
        assertEquals(AlarmEvent.EventType.Bookmark, events.single { it.eventName == "mark" }.eventType)

        // With the encoder gone, the recording still plays.
        encoder.disconnect()
        viewer.waitingForSource.await { it == true }
        viewer.loadFileToPlay(listed)
        viewer.waitingForSource.await { it == false }
    }
}
