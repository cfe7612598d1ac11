package uk.org.zenveria.rtsplib

import android.util.Log

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.TimeUnit

/* Collect received video frames and send to hardware decoder one at a time */
internal class Live555VideoProcessorThread(val preview_hardware_decoder: HardwareDecoder?, val stream_hardware_decoder: HardwareDecoder?) : Thread() {
    private val TAG = Live555VideoProcessorThread::class.qualifiedName
    /**
     * Volatile so that a stopProcessing call from another thread is seen by the loop in run.
     */
    @Volatile private var _run = true
    private var queue: BlockingQueue<RTSPFrame> = ArrayBlockingQueue(100)

    init {
        setName("Live555VideoProcessorThread")
    }

    fun stopProcessing() {
        _run = false
    }

    fun putFrame(frame: RTSPFrame) {
        // With 100 frames already queued, offer returns false and this frame is dropped without
        // blocking the caller.
        queue.offer(frame)
    }

    override fun run() {
        // Wait until more than one frame is queued, then feed the next frame into the
        // decoders' input queues.
        //
        // An exception from a decoder is ignored and the frame is dropped.
        while (_run) {
            // A frame is only taken once another is queued behind it, so one frame always stays
            // queued while running.
            if (queue.size > 1) {
                var theFrame : RTSPFrame? = null

                try {
                    theFrame = queue.poll(100, TimeUnit.MILLISECONDS)
                } catch (e: InterruptedException) {
                }

                // _run is checked again so that no frame is fed after stopProcessing, even one
                // already taken.
                if (_run && theFrame != null) {
                    try {
                        // Both decoders get the same array. An exception from the preview decoder
                        // also skips the stream decoder for this frame.
                        if (preview_hardware_decoder != null) {
                            preview_hardware_decoder.FeedInNAL(theFrame.bytes, theFrame.sec)
                            Log.v("ZENVERIA", "LIVE555 Add frame to preview decoder input queue - " + theFrame.sec + "." + theFrame.usec)
                        }

                        if (stream_hardware_decoder != null) {
                            stream_hardware_decoder.FeedInNAL(theFrame.bytes, theFrame.sec)
                            Log.v("ZENVERIA", "LIVE555 Add frame to stream decoder input queue - " + theFrame.sec + "." + theFrame.usec)
                        }
                    } catch (t : Throwable) {
                    }
                }
            }
        }
        // Frames still queued on stop are discarded and never decoded.
        queue.clear()
    }
}
