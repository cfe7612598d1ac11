package com.zenveria.android.e2e

import android.media.AudioTrack
import android.media.MediaFormat
import com.zenveria.android.waitUntil
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaCodec
import java.io.File
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.math.sin
import kotlin.math.sqrt

/** The stand-in server (stubs/server/VideoServer.java) as a child process on free loopback ports, without TLS. */
class StandInServer(vararg options: String) : AutoCloseable {
    val log: MutableList<String> = Collections.synchronizedList(mutableListOf<String>())
    private val process = ProcessBuilder(
        listOf(File(System.getProperty("java.home"), "bin/java").path, "stubs/server/VideoServer.java",
            "--encoder-port", "0", "--viewer-port", "0", "--no-tls", "--user", "admin:admin") + options
    ).redirectErrorStream(true).start()

    init {
        thread(isDaemon = true) { process.inputStream.bufferedReader().forEachLine { log.add(it) } }
    }

    val encoderPort = port("encoder")
    val viewerPort = port("viewer")

    private fun port(kind: String): String {
        val pattern = Regex("listening for $kind on 127\\.0\\.0\\.1:(\\d+)")
        var found: String? = null
        waitUntil(60, "the server's $kind port (log: $log)") {
            found = synchronized(log) { log.firstNotNullOfOrNull { pattern.find(it)?.groupValues?.get(1) } }
            found != null || !process.isAlive
        }
        return found ?: throw AssertionError("the server ended: $log")
    }

    /** Waits for [times] log lines that contain [text]. */
    fun await(text: String, times: Int = 1, seconds: Long = 10) =
        waitUntil(seconds, "server log \"$text\" (log: $log)") { synchronized(log) { log.count { text in it } >= times } }

    override fun close() {
        process.destroy()
        if (!process.waitFor(5, TimeUnit.SECONDS)) process.destroyForcibly()
    }
}

/** Runs a command and returns its standard output; fails on a non-zero exit. */
fun runCommand(vararg command: String): String {
    val p = ProcessBuilder(*command).redirectErrorStream(true).start()
    val out = p.inputStream.bufferedReader().readText()
    if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) throw AssertionError("${command.toList()} failed: $out")
    return out
}

/** NAL units of an Annex B stream (start codes removed). */
fun annexB(data: ByteArray): List<ByteArray> {
    val starts = mutableListOf<Int>()
    var i = 0
    while (i + 2 < data.size) {
        if (data[i].toInt() == 0 && data[i + 1].toInt() == 0 && data[i + 2].toInt() == 1) { starts.add(i + 3); i += 3 } else i++
    }
    return starts.mapIndexed { n, s ->
        var end = if (n + 1 < starts.size) starts[n + 1] - 3 else data.size
        while (end > s && data[end - 1].toInt() == 0) end--
        data.copyOfRange(s, end)
    }
}

/** A small H.264 clip made by ffmpeg's libx264 (25 fps, one I-frame a second), as Annex B access units. */
object Clip {
    val file: File by lazy {
        File.createTempFile("clip", ".264").also {
            it.deleteOnExit()
            runCommand("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "2",
                "-c:v", "libx264", "-preset", "ultrafast", "-threads", "1", "-g", "25", "-bf", "0",
                "-pix_fmt", "yuv420p", "-f", "h264", it.path)
        }
    }

    /** Each unit is the NALs up to and including one picture's slice, with start codes. */
    val units: List<ByteArray> by lazy {
        val out = mutableListOf<ByteArray>()
        var unit = ByteArray(0)
        for (nal in annexB(file.readBytes())) {
            unit += byteArrayOf(0, 0, 0, 1) + nal
            if ((nal[0].toInt() and 0x1F) in 1..5) { out.add(unit); unit = ByteArray(0) }
        }
        out
    }

    /**
     * Makes the platform H.264 encoder (ShadowMediaCodec has none) hand out the clip's units in turn, one per frame
     * queued, each encoder thread from the clip's start: the app's MediaCodec code then yields real H.264.
     */
    fun installAsEncoder() {
        val next = ThreadLocal.withInitial { 0 }
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(4096, 1 shl 18) { input, output ->
            input.position(input.limit())
            output.put(units[next.get() % units.size])
            next.set(next.get() + 1)
        })
    }
}

/** Makes every AudioRecord deliver a [hz] tone, paced like a microphone (8 kHz, 16-bit). */
fun installMicrophone(hz: Double = 440.0) {
    ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        private var n = 0L
        private fun sample() = (8000 * sin(2 * Math.PI * hz * n++ / 8000)).toInt().toShort()

        override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
            Thread.sleep(size / 16L)
            for (i in 0 until size / 2) sample().toInt().let { data[offset + 2 * i] = it.toByte(); data[offset + 2 * i + 1] = (it shr 8).toByte() }
            return size / 2 * 2
        }

        override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
            Thread.sleep(size / 8L)
            for (i in 0 until size) data[offset + i] = sample()
            return size
        }
    })
}

/**
 * AudioTrack that keeps the 16-bit PCM the app writes (ShadowAudioTrack drops short writes), by the app class that
 * wrote it: EncoderManager (PTT heard on the encoder), RecordAudioHelper (PTT heard on the viewer), AudioHelper
 * (the viewer's live audio).
 */
@Implements(AudioTrack::class)
class PcmCapture : ShadowAudioTrack() {
    @Implementation
    protected fun native_write_short(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, format: Int, isBlocking: Boolean): Int {
        val writer = Throwable().stackTrace.first { it.className.startsWith("com.zenveria") && "e2e" !in it.className }.className.substringAfterLast('.')
        written.computeIfAbsent(writer) { Collections.synchronizedList(mutableListOf()) }
            .add(audioData.copyOfRange(offsetInShorts, offsetInShorts + sizeInShorts))
        return sizeInShorts
    }

    companion object {
        val written = ConcurrentHashMap<String, MutableList<ShortArray>>()

        /** Root mean square of what [writer] wrote, over its last second. */
        fun loudness(writer: String): Double {
            val frames = written[writer] ?: return 0.0
            val last = synchronized(frames) { frames.takeLast(50).flatMap { it.asIterable() } }
            return if (last.isEmpty()) 0.0 else sqrt(last.sumOf { it.toDouble() * it } / last.size)
        }
    }
}
