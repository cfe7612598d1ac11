/*
 * Wraps a native RTSP client and turns its NAL units into whole frames for the decoders.
 * StartStreaming fills in the inner RTSPThread and starts it. That thread reports CONNECTING,
 * blocks in NativeStart, and reports CONNECTION_LOST when it returns. JNI_SIZECallback builds the
 * decoders once the frame size is known. JNI_NALCallback groups NALs that share a timestamp into
 * one Annex B frame in a shared buffer, then passes each finished frame to the decoders, the
 * optional file and the data callback. The decoder choice, surface, image view and preview
 * callback must be set before JNI_SIZECallback runs, because that is the only place decoders are
 * built.
 */
package uk.org.zenveria.rtsplib

import android.graphics.Bitmap
import android.os.Environment
import android.util.Log
import android.view.Surface
import android.widget.ImageView

import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

internal class Live555Wrapper() {
    private var render_image: ImageView? = null
    private var surface: Surface? = null
    /**
     * This thread is created once per wrapper, and a Java Thread can be started only once, so
     * StartStreaming can run only once per instance.
     */
    private val rtsp_thread: RTSPThread = RTSPThread()
    private var software_decoder: SoftwareDecoder? = null
    private var hardware_decoder: HardwareDecoder? = null
    private var stream_hardware_decoder: HardwareDecoder? = null
    var use_software_decoder: Boolean = false
    var use_hardware_decoder: Boolean = false
    var save_NALs: Boolean = false
    private var f_out: FileOutputStream? = null
    private var bitmap: Bitmap? = null
    private var g_preview_callback: RTSPVideoPlayer.RTSPPreviewCallback? = null
    private var g_connection_callback: RTSPVideoPlayer.RTSPConnectionCallback? = null
    private var g_data_received_callback: RTSPVideoPlayer.RTSPDataReceivedCallback? = null
    /**
     * This is the assembly buffer for the frame being collected, and temparray_size counts its
     * valid bytes. Each stored NAL takes 4 start-code bytes plus its own length.
     */
    val temp_array_data = ByteArray(1000000)
    private var temparray_size = 0

    private external fun NativeStart(rtsp_string: String?, rtsp_type: Int, http_tunnel_port: Int, auto_reconnect: Boolean, abs_start_time: String): Int
    private external fun NativePause(): Int
    private external fun NativePlay(new_scale: Float): Int
    private external fun NativeStop(): Int

    init {
        try {
            // If loading fails, only a log line is written, and any later call to one of the
            // external functions throws UnsatisfiedLinkError.
            System.loadLibrary("rtsplib_live555_wrapper")
            Log.v("ZENVERIA", "Live555 library loaded")
        } catch (t : Throwable) {
            Log.v("ZENVERIA", "ERROR - Cannot load library")
        }
    }

    fun SetHardwareDecode(hw: Boolean) {
        // The two flags are always set as opposites, so after this call exactly one decoder path
        // is active. Before any call both are false, and JNI_NALCallback feeds no decoder.
        if (hw) {
            use_hardware_decoder = true
            use_software_decoder = false
        } else {
            use_hardware_decoder = false
            use_software_decoder = true
        }
    }

    fun SetRenderImage(_imageView: ImageView?) {
        render_image = _imageView
    }
    
    fun SetSurface(_surface: Surface?) {
        surface = _surface
    }
    
    fun SetPreviewCallback(preview_callback: RTSPVideoPlayer.RTSPPreviewCallback?) {
        g_preview_callback = preview_callback
    }

    fun SetConnectionCallback(connection_callback: RTSPVideoPlayer.RTSPConnectionCallback?) {
        g_connection_callback = connection_callback
    }

    fun SetDataReceivedCallback(data_received_callback: RTSPVideoPlayer.RTSPDataReceivedCallback?) {
        g_data_received_callback = data_received_callback
    }

    fun StartStreaming(rtsp_string: String?, rtsp_type: Int, yuv_width: Int, yuv_height: Int, auto_reconnect: Boolean, abs_start_time: String) {
        // These fields must be set before start(), because run() reads them on the new thread.
        // http_tunnel_port is never set here, so it stays at 0.
        rtsp_thread.rtsp_url = rtsp_string
        rtsp_thread.rtsp_type = rtsp_type
        rtsp_thread.auto_reconnect = auto_reconnect
        rtsp_thread.abs_start_time = abs_start_time
        rtsp_thread.start()
    }
    
    private fun JNISafe_CallNativeStart(rtsp_string: String?, rtsp_type: Int, http_tunnel_port: Int, auto_reconnect: Boolean, abs_start_time: String) {
        NativeStart(rtsp_string, rtsp_type, http_tunnel_port, auto_reconnect, abs_start_time)
    }
    
    private fun JNISafe_CallNativePause() {
        NativePause()
    }

    private fun JNISafe_CallNativePlay(new_scale: Float) {
        NativePlay(new_scale)
    }

    fun PauseStreaming() {
        JNISafe_CallNativePause()
    }

    fun PlayStreaming(new_scale: Float) {
        JNISafe_CallNativePlay(new_scale)
    }

    fun StopStreaming() {
        // Stops the native session first, then each hardware decoder that exists.
        NativeStop()
        if (hardware_decoder != null) {
            hardware_decoder!!.Stop()
        }
        if (stream_hardware_decoder != null) {
            stream_hardware_decoder!!.Stop()
        }
    }


    /**
     * Decoders are created here because width and height are first known in this callback.
     * hardware_decoder renders to the surface. stream_hardware_decoder exists only when a preview
     * callback is set.
     */
    fun JNI_SIZECallback(width: Int, height: Int, fps: Int) {
        Log.v("ZENVERIA", "LIVE555 Callback width " + width + " height " + height + " fps " + fps)
// If using a hardware decoder setup here as we now know the width/height

        if (use_hardware_decoder) {
            hardware_decoder = HardwareDecoder(width, height, surface, null)
        } else {
            hardware_decoder = null
        }

        // hardware_decoder draws to the surface and gets no callback. stream_hardware_decoder gets
        // the preview callback and no surface.
        if (use_hardware_decoder && g_preview_callback != null ) {
            stream_hardware_decoder = HardwareDecoder(width, height, null, g_preview_callback)
        } else {
            stream_hardware_decoder = null
        }

        // The two software branches differ only in the callback they pass. When
        // use_software_decoder is false, software_decoder keeps whatever value it had before.
        if (use_software_decoder && g_preview_callback == null ) {
            software_decoder = SoftwareDecoder(width, height, render_image, null)
        }

        if (use_software_decoder && g_preview_callback != null ) {
            software_decoder = SoftwareDecoder(width, height, render_image, g_preview_callback)
        }

    }

    fun AddAnnexBHeader() {
        // Writes the 4-byte Annex B start code ahead of each NAL and moves temparray_size on by 4,
        // so callers must leave 4 bytes of room.
        temp_array_data[temparray_size++] = 0
        temp_array_data[temparray_size++] = 0
        temp_array_data[temparray_size++] = 0
        temp_array_data[temparray_size++] = 1
    }

    /**
     * These hold the timestamp of the frame being collected, and 0 means none has been seen yet.
     */
    private var lastSec = 0L
    private var lastFrac = 0L

    fun JNI_NALCallback(nal_data: ByteArray, sec: Long, usec: Long, replay_secs: Long, replay_frac: Long, sws_scale: Int) {
        Log.v("ZENVERIA", "LIVE555 Callback with NAL time " + sec + "." + usec + "  " + replay_secs + "." + replay_frac)
        // A NAL that cannot fit into the frame buffer is dropped
        if (nal_data.size > temp_array_data.size - 8) {
            Log.v("ZENVERIA", "LIVE555 NAL too large for frame buffer, dropped " + nal_data.size)
            return
        }
        // A frame that has outgrown the frame buffer is discarded
        if (nal_data.size > temp_array_data.size - 4 - temparray_size) {
            Log.v("ZENVERIA", "LIVE555 Frame data exceeds frame buffer, discarded " + temparray_size)
            temparray_size = 0
        }
        // A NAL with the same timestamp as the frame being collected is appended to it
        if (sec != 0L && usec != 0L && (lastSec == 0L || lastSec == sec) && (lastFrac == 0L || lastFrac == usec)) {
            AddAnnexBHeader()
            System.arraycopy(nal_data, 0, temp_array_data, temparray_size, nal_data.size)
            temparray_size += nal_data.size
            lastSec = sec
            lastFrac = usec
            Log.v("ZENVERIA", "LIVE555 Adding NAL to frame data " + nal_data.size)
            return
        }

        if (sec == 0L && usec == 0L) {
            // A NAL with no timestamp is added to the current data and flushed with it, so each
            // such NAL ends a frame. lastSec and lastFrac stay unchanged.
            AddAnnexBHeader()
            System.arraycopy(nal_data, 0, temp_array_data, temparray_size, nal_data.size)
            temparray_size += nal_data.size
        }

        // Hand on the collected frame
        val new_data = ByteArray(temparray_size)
        // The copy lets the shared buffer be reused while the decoders hold the frame. It can be
        // empty, for example after the overflow reset above, and is still passed on.
        System.arraycopy(temp_array_data, 0, new_data, 0, temparray_size)
        temparray_size = 0

        if (sec != 0L && usec != 0L) {
            // The NAL that ended the previous frame starts the next one, and its time becomes the
            // new reference. The sec and usec passed on below belong to this NAL, while new_data
            // holds the frame before it.
            AddAnnexBHeader()
            System.arraycopy(nal_data, 0, temp_array_data, temparray_size, nal_data.size)
            temparray_size += nal_data.size
            lastSec = sec
            lastFrac = usec
            Log.v("ZENVERIA", "LIVE555 Adding next frame NAL to frame data " + nal_data.size)
        }

        try {
            // A failed file write is only logged and does not stop delivery to the decoders.
            if (save_NALs) {
                WriteToFile(new_data)
            }
        } catch (t : Throwable) {
            Log.v("ZENVERIA", "Cannot write NAL to sdcard")
        }


        if (use_hardware_decoder) {
            // Both hardware decoders are null until JNI_SIZECallback has run, so frames before
            // that are not decoded in hardware.
            if (hardware_decoder != null) {
                hardware_decoder!!.FeedInNAL(new_data, sec)
                Log.v("ZENVERIA", "LIVE555 Add frame to preview decoder input queue - " + sec + "." + usec)
            }

            if (stream_hardware_decoder != null) {
                stream_hardware_decoder!!.FeedInNAL(new_data, sec)
                Log.v("ZENVERIA", "LIVE555 Add frame to stream decoder input queue - " + sec + "." + usec)
            }
            Log.v("ZENVERIA", "LIVE555 Queuing complete frame")
        }

        if (use_software_decoder) {
            // This requires that JNI_SIZECallback has run with use_software_decoder set. Otherwise
            // the !! throws NullPointerException out of this method, because nothing here catches
            // it.
            software_decoder!!.FeedInNAL(new_data, sws_scale)
        }

        try {
            // Anything the callback throws is swallowed, so a faulty receiver cannot stop frame
            // delivery.
            if (g_data_received_callback != null) {
                g_data_received_callback!!.onReceivedNAL(new_data, sec, usec, replay_secs, replay_frac)
            }
        }  catch (t : Throwable) {
        }
    }

    @Throws(IOException::class)
    private fun WriteToFile(naldata: ByteArray) {
        // The file is opened on the first write and kept open for all later frames. Its name comes
        // from the current time, for example onvif_live555_09_05_07.264.
        if (f_out == null) {
            val hhmmss = Date()
            val fname = "onvif_live555_" + pad2(hhmmss.hours) + "_" + pad2(hhmmss.minutes) + "_" + pad2(hhmmss.seconds) + ".264"
            f_out = FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/" + fname)
        }
        f_out!!.write(naldata)
        f_out!!.flush()
        Log.v("ZENVERIA", "NAL written to file (size " + naldata.size + ")")
    }

    private fun pad2(input: Int) : String {
        var s = "" + input
        // Example: 7 becomes "07" and 12 stays "12".
        if (s.length == 1) s = "0" + s

        return s
    }

    fun JNI_PCMCallback(nal: ByteArray) {
        // This only logs the first four bytes, so the array needs at least 4 bytes or indexing
        // throws.
        Log.v("ZENVERIA", "LIVE555 Callback with PCM " + nal[0].toInt() + " " + nal[1].toInt() + " " + nal[2].toInt() + " " + nal[3].toInt())
    }

    inner class RTSPThread : Thread() {
        init {
            setName("Live555 RTSPThread")
        }
        private var _run = false
        var abs_start_time: String = ""
        var rtsp_url: String? = null
        var rtsp_type: Int = 1
        var http_tunnel_port: Int = 0
        var auto_reconnect: Boolean = false

        /**
         * run() blocks in NativeStart for the whole session. CONNECTION_LOST is reported whenever
         * that call returns, whatever the reason.
         */
        override fun run() {
            Log.v("ZENVERIA", "Calling ConnectToStream")
            try {
                if (g_connection_callback != null) {
                    g_connection_callback!!.onConnectionStatus(RTSPVideoPlayer.RTSPConnectionCallback.Status.CONNECTING)
            }
            } catch (t : Throwable) {
            }

            JNISafe_CallNativeStart(rtsp_url, rtsp_type, http_tunnel_port, auto_reconnect, abs_start_time)

            Log.v("ZENVERIA", "returned from ConnectToStream")

            try {
                if (g_connection_callback != null) {
                    g_connection_callback!!.onConnectionStatus(RTSPVideoPlayer.RTSPConnectionCallback.Status.CONNECTION_LOST)
                }
            } catch (t : Throwable) {
            }
        }
    }
}
