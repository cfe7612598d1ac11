/*
 * Records a video archive: raw camera frames and AMR audio come in, H.264 NAL units are queued,
 * and a background muxer thread writes them into files of about one minute each. Frames reach
 * ArchiveImage, which either encodes them with the software encoder or scales and colour-converts
 * them for the hardware encoder. The hardware encoder's output returns through the EncoderCallback
 * methods into ArchiveNAL. Before start() is called, NALs and audio go only into pre-event queues
 * trimmed to a set number of seconds; start() moves them into the live queues and launches the
 * muxer, and stop() waits for it to finish. Initialise must run before start, and SPS and PPS must
 * have arrived before the muxer opens its first file. The same class also lists, resolves and
 * deletes stored recordings in the internal and external folders.
 */
package com.zenveria.android.encoder.videoprocessing

import android.content.Context
import android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar
import android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar
import android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
import android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
import android.media.MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import com.zenveria.android.combined.model.Settings
import com.zenveria.android.combined.utils.ImageUtils
import com.zenveria.android.combined.utils.Utils
import com.zenveria.android.encoder.videoprocessing.encoders264.H264Encoder
import com.zenveria.android.encoder.videoprocessing.encoders264.HardwareH264Encoder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Owns the encoder, the four timestamped queues and the muxer thread. Every entry point that
 * touches the queues is synchronized on the instance, while the muxer thread reads the queues and
 * flags without that lock.
 */
class Archiver(var context: Context) : HardwareH264Encoder.EncoderCallback {
    /**
     * Fixed at 2 in Initialise and multiplied by fps to give the frame count per group passed to
     * the file writer, e.g. 25 fps gives 50.
     */
    private var gop_duration_secs = 0
    private var bit_rate_kbps = 0
    /**
     * Folder size cap handed to the pruning call before each new file is opened; Initialise
     * derives it from gigabytes.
     */
    private var recording_max_size_in_bytes: Long = 0
    private var archiverMuxerThread: ArchiverMuxerThread? = null
    var width = -1
    var height = -1
    var fps = -1
    private var recording_folder = ""
    private var recording_folder_internal = ""
    private var recording_folder_external = ""
    private var hw_encoder: HardwareH264Encoder? = null
    private var sw_encoder: H264Encoder? = null
    private lateinit var vps32: ByteArray
    /**
     * Parameter sets set by the encoder callbacks, or read from the software encoder in
     * Initialise. As lateinit values, reading sps32 or pps32 before they are set throws, so the
     * muxer can only open a file after both exist.
     */
    private lateinit var sps32: ByteArray
    private lateinit var pps32: ByteArray
    /**
     * Makes Initialise run once, and makes start, stop, close and ArchiveImage do nothing until it
     * is set; close() clears it again.
     */
    private var initialised = false
    /**
     * True between start() and stop(); decides whether incoming NALs and audio go to the live
     * queues or to the pre-event queues.
     */
    var started = false

    /**
     * Size of the frames handed to the hardware encoder; the height is computed from the source
     * aspect in initialiseUsingUserPreferences.
     */
    var archiver_width = 0
    var archiver_height = 0


    /**
     * Consumer side of the live queues. It takes one NAL at a time and writes it, then writes the
     * audio stamped before the following NAL, so audio is interleaved with video by timestamp.
     */
    inner class ArchiverMuxerThread : Thread() {
        /**
         * Loop flag cleared by stop(). Every wait in run() rechecks it, so the thread notices the
         * change within about 100 ms.
         */
        private var _run = false
        /**
         * Set as the last step of run(); stop() polls it to know the file has been closed.
         */
        var thread_has_terminated = false
        /**
         * Shared writer with one file open at a time; whether it is open decides if the next
         * I-frame starts a new file.
         */
        private val fileWriter = FileWriter.getSingletonObject()

        fun setRunning(run: Boolean) {
            _run = run
        }

        override fun run() {
            Log.v("ARCHIVING", "ARCHIVER WORKER Start worker thread")
            try {
                // Timestamp of the I-frame that opened the current file; used for the one-minute
                // rollover test and for log lines.
                var file_start_time_us: Long = -1
                while (_run) {
                    Log.v("ARCHIVING", "WAIT NEX NAL")
                    var queue_data_nal: QueueData? = null
                    try {
                        // A timed poll rather than an unbounded wait, so a cleared _run ends the
                        // wait; a null result simply polls again.
                        while (_run && queue_data_nal == null && NAL_queue != null) {
                            queue_data_nal = NAL_queue!!.poll(100, TimeUnit.MILLISECONDS)
                        }
                    } catch (ex: Throwable) {
                        Log.e("ARCHIVING", ex.toString())
                    }
                    // Either stopping, in which case the outer loop ends, or no NAL arrived yet.
                    if (!_run || queue_data_nal == null) continue
                    Log.v("ARCHIVING", "ARCHIVER WORKER Got 1st NAL")
                    // A file may only begin with an I-frame, so P-frames that arrive while no file
                    // is open are dropped.
                    if (!fileWriter!!.isOpen && queue_data_nal.type != QueueData.TYPE.H264_NAL_I_FRAME) {
                        continue
                    }
                    // Opening a file: the NAL timestamp is treated as epoch microseconds and
                    // turned into local date fields that name the dated subfolder and the file.
                    if (!fileWriter!!.isOpen && queue_data_nal.type == QueueData.TYPE.H264_NAL_I_FRAME) {
                        val calendar = Calendar.getInstance()
                        calendar.timeInMillis = queue_data_nal.timeStampUS / 1000
                        val day = calendar[Calendar.DAY_OF_MONTH]
                        val month = calendar[Calendar.MONTH] + 1
                        val year = calendar[Calendar.YEAR]
                        val hour = calendar[Calendar.HOUR_OF_DAY]
                        val minute = calendar[Calendar.MINUTE]
                        val second = calendar[Calendar.SECOND]
                        // Older recordings are pruned against the size cap before the new file is
                        // created, so the cap is checked once per file, not once per frame.
                        fileWriter!!.PruneRecordngFolder(recording_folder, recording_max_size_in_bytes, context)
                        val subfolder = fileWriter!!.auto_gen_folder(recording_folder, day, month, year)
                        val filename_full = fileWriter!!.auto_gen_folder_and_filename(
                            recording_folder, day, month, year, hour, minute, second, camerName
                        )
                        File(subfolder).mkdirs()
                        val framesInGOP = fps * gop_duration_secs
                        file_start_time_us = queue_data_nal.timeStampUS
                        Log.v(
                            "ZENVERIA",
                            "Open file.  $file_start_time_us ($hour:$minute:$second)"
                        )
                        fileWriter!!.Open(
                            filename_full,
                            width,
                            height,
                            bit_rate_kbps,
                            25,
                            framesInGOP,
                            sps32,
                            pps32
                        )
                        // Parameter sets go in first with timestamp 0 so the opening I-frame can
                        // be decoded. With block_write set, the file is still opened, rolled over
                        // and closed, but no data is written to it.
                        if (!block_write) fileWriter!!.WriteVideo(
                            sps32, FileWriter.VideoType.SPS, 0
                        )
                        if (!block_write) fileWriter!!.WriteVideo(
                            pps32, FileWriter.VideoType.PPS, 0
                        )
                    }
                    // The I-frame that just opened a file falls through to here and is written as
                    // a key frame; plain NALs are written as P-frames.
                    if (fileWriter!!.isOpen) {
                        if (queue_data_nal.type == QueueData.TYPE.H264_NAL_I_FRAME) {
                            if (!block_write) {
                                fileWriter!!.WriteVideo(
                                    queue_data_nal.data!!,
                                    FileWriter.VideoType.KEY_FRAME,
                                    queue_data_nal.timeStampUS
                                )
                                Log.v(
                                    "TESTING",
                                    ("ARCHIVER write I-Frame NAL (" + HHMMSSMMM(queue_data_nal.timeStampUS) + " into file "
                                            + HHMMSSMMM(file_start_time_us))
                                )
                            }
                        } else if (queue_data_nal.type == QueueData.TYPE.H264_NAL && !block_write) {
                            fileWriter!!.WriteVideo(
                                queue_data_nal.data!!,
                                FileWriter.VideoType.P_FRAME,
                                queue_data_nal.timeStampUS
                            )
                            Log.v(
                                "TESTING",
                                "ARCHIVER write NAL (" + HHMMSSMMM(queue_data_nal.timeStampUS) + " into file "
                                        + HHMMSSMMM(file_start_time_us)
                            )
                        }
                    }
                    // Runs once per NAL: the break at the end always leaves it, and only an
                    // exception while peeking makes it loop again.
                    while (true) {
                        var next_nal: QueueData? = null
                        try {
                            // Peek, not poll: the next NAL stays queued for the next outer pass,
                            // but its timestamp bounds the audio window for the NAL just written.
                            // If _run is cleared while waiting, next_nal stays null and both the
                            // audio step and the rollover test are skipped.
                            while (_run && next_nal == null) {
                                next_nal = NAL_queue!!.peek()
                                if (next_nal == null) sleep(50)

                            }
                        } catch (e: Throwable) {
                            continue
                        }
                        // Audio window example: a NAL at 1,000,000 µs is followed by one at
                        // 1,040,000 µs. Audio stamped below 1,000,000 is discarded, entries in
                        // [1,000,000, 1,040,000) are written, and the first entry at or after
                        // 1,040,000 ends the loop and stays queued.
                        if (want_audio && next_nal != null) {
                            var loop = true
                            while (loop && _run) {
                                val queue_data_audio = AMR_queue!!.peek()
                                // An empty audio queue ends this window; audio that arrives later
                                // is judged against whichever NAL is current at that point.
                                if (queue_data_audio == null) break
                                if (queue_data_audio.timeStampUS < queue_data_nal.timeStampUS) {
                                    Log.v(
                                        "ZENVERIA",
                                        "ARCHIVER found old AMR"
                                    )
                                    AMR_queue!!.remove()
                                    continue
                                }
                                if (queue_data_audio.timeStampUS >= queue_data_nal.timeStampUS && queue_data_audio.timeStampUS < next_nal.timeStampUS) {
                                    // Entries of other types inside the window are removed without
                                    // being written.
                                    if (queue_data_audio.type == QueueData.TYPE.AMR_AUDIO) {
                                        Log.v(
                                            "ZENVERIA",
                                            ("ARCHIVER write AMR (" + HHMMSSMMM(queue_data_audio.timeStampUS) + " into file "
                                                    + HHMMSSMMM(file_start_time_us))
                                        )
                                        if (!block_write) fileWriter!!.WriteAudio(
                                            queue_data_audio.data!!, queue_data_audio.timeStampUS
                                        )
                                    }
                                    AMR_queue!!.remove()
                                    continue
                                }
                                if (queue_data_audio.timeStampUS >= next_nal.timeStampUS) loop = false
                            }
                        }
                        // Rollover: once the upcoming NAL is an I-frame at least 60,000,000 µs
                        // after the file's first I-frame, the file is closed, and on the next pass
                        // that same I-frame opens a new file. For example, a file started at T
                        // closes at the first I-frame at or after T + 60 s.
                        if (next_nal != null
                            && next_nal.timeStampUS >= file_start_time_us + 60 * 1000 * 1000
                            && next_nal.type == QueueData.TYPE.H264_NAL_I_FRAME
                        ) {
                            fileWriter!!.close(context)
                        }
                        break
                    }
                }
            } catch (e: java.lang.Exception) {
                Log.v("ARCHIVING", "Exeption" + e)
            }
            // Reached when the loop ends or an Exception escapes it, so the open file is closed
            // before thread_has_terminated is set.
            fileWriter!!.close(context)
            Log.v("ARCHIVING", "ARCHIVER Thread ending")
            thread_has_terminated = true
        }

        init {
            name = "MuxerThread"
        }
    }

    /**
     * While not started, pre-event buffering holds the last prebuffer_duration_US of NALs and
     * audio, so a recording can begin with footage from before start().
     */
    private var use_pre_event_buffer = false
    private var prebuffer_duration_US = 0
    private var nal_size_unlimited = 0
    /**
     * The pre-event queues are built only when null, so they keep the capacity from the first
     * Initialise; the live queues are rebuilt on each Initialise.
     */
    private var NAL_pre_event_queue: ArrayBlockingQueue<QueueData>? = null
    /**
     * Live queues, filled while started and drained by the muxer thread.
     * ArrayBlockingQueue.offer() drops an entry when its queue is full.
     */
    private var NAL_queue: ArrayBlockingQueue<QueueData>? = null
    private var AMR_pre_event_queue: ArrayBlockingQueue<QueueData>? = null
    private var AMR_queue: ArrayBlockingQueue<QueueData>? = null
    private var software_encode = false
    var wants_video = false
    /**
     * When false, the muxer leaves the audio queue untouched; ArchiveAMR still queues audio either
     * way.
     */
    var want_audio = false
    var block_queue = false
    /**
     * When true, the muxer still opens, rolls over and closes files but makes no WriteVideo or
     * WriteAudio calls.
     */
    var block_write = false
    /**
     * Wall-clock microseconds of the previous software-encoded frame, used to decide when to force
     * an I-frame; 0 means there has been none yet.
     */
    var sw_last_i_frame_time_US: Long = 0
    var recording_mode: String? = ""
    /**
     * Camera label built into generated filenames; replaced from settings when one is configured.
     */
    var camerName: String = "Back Camera"

    /**
     * Reads the archive size, rate, fps, audio, folder and pre-event settings, and forwards them
     * to Initialise with the hardware encoder and video turned on. The pre-event duration is
     * clamped to 0..10 s, e.g. 15 becomes 10 and -3 becomes 0.
     */
    @Synchronized
    fun initialiseUsingUserPreferences(settings: Settings) {
        // Camera name used in generated filenames: the name advertised to viewers for the current
        // input, else its label, else "Back Camera".
        (settings.encoder_inputs[settings.currentCamera.ordinal] ?: settings.encoder_full_inputs[settings.currentCamera])?.let {
           camerName = it
       }
        // Only the width comes from settings; the height is derived so the archive keeps the
        // source aspect. Both are stored in fields that Initialise's hardware branch reads.
        archiver_height = ImageUtils().calculateArchiveHeightAgainstSourceAspect(
            settings.width,
            settings.height,
            settings.archiver_width
        )
        archiver_width = settings.archiver_width
        val archiver_fps = settings.archiver_fps
        val archiver_kbps = settings.archiver_kbps
        val recording_max_size_gb = settings.recording_max_size_gb
        val archive_audio = settings.archive_audio
        val pre_event_buffer_duration = settings.pre_event_buffer_duration
        val use_pre_event_buffer = settings.pre_event_buffer
        recording_folder = settings.recdir
        recording_folder_internal = settings.internalStoreage
        recording_folder_external = settings.externalStorage
        Log.v(
            "TESTING",
            "REC folder $recording_folder / ${settings.recdir}"
        )
        var pre_event_duration = pre_event_buffer_duration
        if (pre_event_duration < 0) pre_event_duration = 0
        if (pre_event_duration > 10) pre_event_duration = 10
        Initialise(
            false,
            true,
            archive_audio,
            archiver_width,
            archiver_height,
            archiver_kbps,
            archiver_fps,
            recording_max_size_gb,
            recording_folder,
            use_pre_event_buffer,
            pre_event_duration,
            settings.use_h265
        )
    }

    /**
     * Sets up the queues and the chosen encoder once. A second call returns at once until close()
     * clears initialised, so changed settings need close() first.
     */
    @Synchronized
    fun Initialise(
        use_software_encoder: Boolean,
        has_video: Boolean,
        has_audio: Boolean,
        width: Int,
        height: Int,
        bit_rate_kbps: Int,
        fps: Int,
        recording_max_size_gb: Float,
        recording_folder: String,
        use_pre_event_buffer: Boolean,
        pre_event_duration_secs: Int,
        use_h265: Boolean
    ) {
        if (initialised) return
        software_encode = use_software_encoder
        wants_video = has_video
        want_audio = has_audio
        this.width = width
        this.height = height
        this.bit_rate_kbps = bit_rate_kbps
        this.fps = fps
        gop_duration_secs = 2
        // Gigabytes to bytes in 1024-based units, e.g. 2.5 gives 2,684,354,560.
        recording_max_size_in_bytes =
            (recording_max_size_gb * 1024f * 1024f * 1024f).toLong()
        this.recording_folder = recording_folder
        File(recording_folder).mkdirs()
        this.use_pre_event_buffer = use_pre_event_buffer
        // Seconds to microseconds, e.g. 5 gives 5,000,000; this is the age limit used when purging
        // the pre-event queues.
        prebuffer_duration_US = pre_event_duration_secs * 1000 * 1000
        // Video capacity is pre-event seconds times fps plus fps times 3, e.g. 10 s at 25 fps
        // gives 325 entries. Audio capacity is seconds times 50 plus 150, e.g. 10 s gives 650.
        if (NAL_pre_event_queue == null) NAL_pre_event_queue = ArrayBlockingQueue(pre_event_duration_secs * fps + fps * 3)
        NAL_queue = ArrayBlockingQueue(pre_event_duration_secs * fps + fps * 3)
        if (AMR_pre_event_queue == null) AMR_pre_event_queue =
            ArrayBlockingQueue(pre_event_duration_secs * 50 + 150)
        AMR_queue = ArrayBlockingQueue(pre_event_duration_secs * 50 + 150)
        AMR_queue!!.clear()
        NAL_queue!!.clear()
        // On the software path the encoder is set up here and its SPS and PPS are read at once. On
        // the hardware path, parameter sets and NALs arrive later through the callbacks registered
        // with SetCallHandler.
        if (software_encode) {
            sw_encoder = H264Encoder.getSingletonObject(1)
            sw_encoder!!.H264EncoderInit(
                width,
                height,
                fps.toFloat(),
                bit_rate_kbps,
                nal_size_unlimited
            )
            sps32 = sw_encoder!!.H264EncoderGetSPS()!!
            pps32 = sw_encoder!!.H264EncoderGetPPS()!!
        } else {
            // The hardware encoder is sized from archiver_width and archiver_height, whereas the
            // muxer passes the width and height parameters to the file writer.
            hw_encoder = HardwareH264Encoder(false)
            hw_encoder!!.setParameters(
                archiver_width,
                archiver_height,
                bit_rate_kbps,
                fps,
                gop_duration_secs,
                false
            )
            hw_encoder!!.SetCallHandler(this)

            hw_encoder!!.Start()
        }
        initialised = true
        Log.v(
            "ARCHIVING",
            "ARCHIVER Init Completed " + width + "x" + height + " " + fps + " fps " + bit_rate_kbps + " kbps"
        )
    }

    /**
     * Moves buffered pre-event data into the live queues in arrival order and starts a fresh muxer
     * thread; a second call while started does nothing. The addAll fits because the live and
     * pre-event queues share the capacity formula when both were sized by the same Initialise.
     */
    @Synchronized
    fun start() {
        Log.v("ARCHIVING", "ARCHIVER Start")
        if (!initialised) return
        if (started) return
        AMR_queue!!.clear()
        AMR_queue!!.addAll(AMR_pre_event_queue!!)
        AMR_pre_event_queue!!.clear()
        NAL_queue!!.clear()
        NAL_queue!!.addAll(NAL_pre_event_queue!!)
        NAL_pre_event_queue!!.clear()
        archiverMuxerThread = ArchiverMuxerThread()
        archiverMuxerThread!!.setRunning(true)
        archiverMuxerThread!!.start()
        started = true
    }

    /**
     * Stops the muxer and blocks, holding this object's lock, until the muxer has closed its file;
     * meanwhile ArchiveNAL, ArchiveAMR and the encoder callback wait. All queues are then emptied,
     * so pre-event buffering starts again from nothing.
     */
    @Synchronized
    fun stop() {
        Log.v("ARCHIVING", "ARCHIVER Stop")
        if (!initialised) return
        if (!started) return
        archiverMuxerThread!!.setRunning(false)
        while (!archiverMuxerThread!!.thread_has_terminated) {
            try {
                Thread.sleep(100)
                Log.v("ARCHIVING", "ARCHIVER waiting for muxerThread to finish")
            } catch (ex: InterruptedException) {
            }
        }
        AMR_queue!!.clear()
        AMR_pre_event_queue!!.clear()
        NAL_queue!!.clear()
        NAL_pre_event_queue!!.clear()
        started = false
    }

    /**
     * Detaches this object from the hardware encoder before asking the encoder to stop, so late
     * NALs are not delivered here, and lets Initialise run again. It does not stop a running
     * muxer; stop() does that.
     */
    @Synchronized
    fun close() {
        if (!initialised) return
        if (software_encode) {
            sw_encoder = null
        }
        if (!software_encode) {
            if (hw_encoder != null) {
                hw_encoder!!.SetCallHandler(null)
                hw_encoder?.InitiateStop()
            }
        }
        initialised = false
    }

    var show_SENT_messages = true

    /**
     * Queues one AMR frame with its timestamp. While not started it goes into the pre-event queue,
     * and only if pre-event buffering is on; once started it goes into the live queue. The bytes
     * are copied, so the caller may reuse its buffer.
     */
    @Synchronized
    fun ArchiveAMR(audioData: ByteArray?, timestamp_US: Long) {
        if (show_SENT_messages) Log.v(
            "ARCHIVER",
            "ARCHIVER sent AMR with timestamp " + HHMMSSMMM(timestamp_US)
        )
        if (audioData == null) return
        if (!started) {
            if (use_pre_event_buffer) {
                // Drops buffered audio older than the window ending at this frame. With a
                // 5,000,000 µs window and a frame at 100,000,000 µs, entries before 95,000,000 are
                // removed. The queue is in arrival order, so the loop stops at the first entry
                // that is recent enough.
                var purging_completed = false
                while (!purging_completed) {
                    if (AMR_pre_event_queue!!.size <= 0) break
                    val queue_data = AMR_pre_event_queue!!.peek()
                    if (queue_data!!.timeStampUS < timestamp_US - prebuffer_duration_US) {
                        AMR_pre_event_queue!!.remove()
                        Log.v("CC", "Purging AMR")
                    } else purging_completed = true
                }
                val queue_data = QueueData()
                queue_data.type = QueueData.TYPE.AMR_AUDIO
                queue_data.data = ByteArray(audioData.size)
                queue_data.timeStampUS = timestamp_US
                System.arraycopy(audioData, 0, queue_data.data, 0, audioData.size)
                AMR_pre_event_queue!!.offer(queue_data)
            }
        }
        if (started) {
            val queue_data = QueueData()
            queue_data.type = QueueData.TYPE.AMR_AUDIO
            queue_data.data = ByteArray(audioData.size)
            queue_data.timeStampUS = timestamp_US
            System.arraycopy(audioData, 0, queue_data.data, 0, audioData.size)
            AMR_queue!!.offer(queue_data)
        }
    }

    /**
     * Takes one raw frame. Software mode encodes it here and queues the NAL. Hardware mode scales,
     * rotates, overlays and converts the frame to the encoder's input layout and hands it over;
     * the NAL comes back asynchronously through NALCallback32.
     */
    @Synchronized
    @Throws(InterruptedException::class)
    fun ArchiveImage(
        src_image: ByteArray,
        frame_type: ImageType?,
        timestamp_US: Long,
        src_width: Int,
        src_height: Int,
        sw_rotation: Int,
        overlay_pixels: IntArray?,
        sws_scaling: Int
    ) {
        if (!initialised) return

        if (show_SENT_messages) Log.v(
            "ARCHIVING",
            "ARCHIVER sent YUV with timestamp " + HHMMSSMMM(timestamp_US)
        )
        if (software_encode) {
            var EncodedNAL: ByteArray? = null
            var first = false
            // An I-frame is requested on the very first frame and whenever more than 1,000,000 µs
            // of wall-clock time has passed since the previous call, e.g. after a pause. The stamp
            // is refreshed on every call, so frames that keep arriving less than a second apart do
            // not trigger it.
            if (sw_last_i_frame_time_US == 0L) {
                sw_last_i_frame_time_US = System.currentTimeMillis() * 1000
                first = true
            }
            if (System.currentTimeMillis() * 1000 - sw_last_i_frame_time_US > 1000 * 1000) {
                first = true
            }
            sw_last_i_frame_time_US = System.currentTimeMillis() * 1000
            if (overlay_pixels != null) {
                if (sw_encoder != null) {
                    EncodedNAL = sw_encoder!!.H264EncodeImage(
                        src_image,
                        frame_type!!,
                        first,
                        src_width,
                        src_height,
                        sw_rotation,
                        overlay_pixels
                    )
                }
            }
            ArchiveNAL(EncodedNAL!!, first, timestamp_US)
        } else {
            val st = Scale.getSingletonObject(0)
            // The scaler works on a private copy of the frame.
            val img = ByteArray(src_image.size)
            System.arraycopy(src_image, 0, img, 0, src_image.size)

            val w = archiver_width
            val h = archiver_height
            var OutputImage: ByteArray? = null
            var OutputColorSpace: ImageType
            // Maps the hardware encoder's input colour format to the layout the scaler produces:
            // the two planar formats give I420, the three semi-planar ones give NV12, and anything
            // else gives I420.
            OutputColorSpace = if (hw_encoder!!.mColorFormat == COLOR_FormatYUV420Planar) {
                ImageType.I420
            } else if (hw_encoder!!.mColorFormat == COLOR_FormatYUV420PackedPlanar) {
                ImageType.I420
            } else if (hw_encoder!!.mColorFormat == COLOR_FormatYUV420SemiPlanar) {
                ImageType.NV12
            } else if (hw_encoder!!.mColorFormat == COLOR_FormatYUV420PackedSemiPlanar) {
                ImageType.NV12
            } else if (hw_encoder!!.mColorFormat == COLOR_TI_FormatYUV420PackedSemiPlanar) {
                ImageType.NV12
            } else {
                ImageType.I420
            }
            if (st != null) {
                OutputImage = st.ScaleRotateAndOverlay(
                    img,
                    src_width,
                    src_height,
                    frame_type!!,
                    sw_rotation,
                    w,
                    h,
                    OutputColorSpace,
                    overlay_pixels!!,
                    sws_scaling
                )
            }
            // The queue entry carries the scaled frame, its archive size and a YUV type that
            // matches the chosen layout.
            val encoder_queue_data = QueueData()
            encoder_queue_data.timeStampUS = timestamp_US
            encoder_queue_data.data = OutputImage
            encoder_queue_data.width = w
            encoder_queue_data.height = h
            if (OutputColorSpace == ImageType.NV21) {
                encoder_queue_data.type = QueueData.TYPE.YUV_VIDEO_NV21
            }
            if (OutputColorSpace == ImageType.NV12) {
                encoder_queue_data.type = QueueData.TYPE.YUV_VIDEO_NV12
            }
            if (OutputColorSpace == ImageType.I420) {
                encoder_queue_data.type = QueueData.TYPE.YUV_VIDEO_I420
            }
            if (OutputColorSpace == ImageType.YV12) {
                encoder_queue_data.type = QueueData.TYPE.YUV_VIDEO_YV12
            }
            hw_encoder!!.EncodeImage(encoder_queue_data, false)
        }
    }

    /**
     * Queues one encoded NAL, keeping the array reference as is. Before start() it goes to the
     * pre-event queue when that is enabled; after start() it goes to the live queue with the
     * archive size attached.
     */
    @Synchronized
    private fun ArchiveNAL(nal: ByteArray, is_i_frame: Boolean, timestamp_US: Long) {
        if (show_SENT_messages) Log.v(
            "ARCHIVING",
            "ARCHIVER sent NAL with timestamp " + HHMMSSMMM(timestamp_US)
        )
        if (!started) {
            if (use_pre_event_buffer) {
                var queue_data: QueueData
                var purging_completed = false
                // First purge: drop NALs older than the pre-event window, the same way as for
                // audio.
                while (!purging_completed) {
                    if (NAL_pre_event_queue!!.size <= 0) break
                    queue_data = NAL_pre_event_queue!!.peek()
                    if (queue_data.timeStampUS < timestamp_US - prebuffer_duration_US) {
                        NAL_pre_event_queue!!.remove()
                        Log.v(
                            "CC",
                            "Purging NAL " + HHMMSSMMM(queue_data.timeStampUS) + " - too old"
                        )
                    } else purging_completed = true
                }
                // Second purge: drop leading non-I-frames so that a drained buffer starts at a
                // keyframe when one is held; until a file is open, the muxer also skips
                // non-I-frames.
                purging_completed = false
                while (!purging_completed) {
                    if (NAL_pre_event_queue!!.size <= 0) break
                    queue_data = NAL_pre_event_queue!!.peek()
                    if (queue_data.type != QueueData.TYPE.H264_NAL_I_FRAME) {
                        NAL_pre_event_queue!!.remove()
                        Log.v(
                            "ARCHIVER",
                            "Purging NAL " + HHMMSSMMM(queue_data.timeStampUS) + " not an I-frame"
                        )
                    } else purging_completed = true
                }
                val q = QueueData()
                q.timeStampUS = timestamp_US
                q.data = nal
                q.width = 0
                q.height = 0
                q.type =
                    if (is_i_frame) QueueData.TYPE.H264_NAL_I_FRAME else QueueData.TYPE.H264_NAL
                NAL_pre_event_queue!!.offer(q)
            }
        }
        if (started) {
            val q = QueueData()
            q.timeStampUS = timestamp_US
            q.data = nal
            q.width = width
            q.height = height
            q.type =
                if (is_i_frame) QueueData.TYPE.H264_NAL_I_FRAME else QueueData.TYPE.H264_NAL
            NAL_queue!!.offer(q)
        }
    }

    /**
     * Formats a microsecond timestamp as local wall-clock time, HH:MM:SS.
     */
    private fun HHMMSS(timestamp_US: Long): String {
        val date = Calendar.getInstance()
        date.timeInMillis = timestamp_US / 1000
        val hour = date[Calendar.HOUR_OF_DAY]
        val minute = date[Calendar.MINUTE]
        val second = date[Calendar.SECOND]
        return Pad(hour, 2) + ":" + Pad(minute, 2) + ":" + Pad(second, 2)
    }

    /**
     * The same with milliseconds, used for log lines; e.g. a time of 9:05:03.007 prints as
     * 09:05:03.007.
     */
    private fun HHMMSSMMM(timestamp_US: Long): String {
        val date = Calendar.getInstance()
        date.timeInMillis = timestamp_US / 1000
        val hour = date[Calendar.HOUR_OF_DAY]
        val minute = date[Calendar.MINUTE]
        val second = date[Calendar.SECOND]
        val milli = date[Calendar.MILLISECOND]
        return Pad(hour, 2) + ":" + Pad(minute, 2) + ":" + Pad(second, 2) + "." + Pad(
            milli,
            3
        )
    }

    /**
     * Left-pads with zeros to min_len, e.g. Pad(7, 3) gives 007; longer values are returned
     * unchanged.
     */
    private fun Pad(x: Int, min_len: Int): String {
        var s = "" + x
        while (s.length < min_len) s = "0$s"
        return s
    }

    /**
     * Deletes recordings. On API 29 and above it first asks Utils to delete the file by display
     * name, then also tries the file paths. A name of * removes every recording FileWriter lists
     * in both folders. Any other name is resolved to a path and deleted only if it lies inside one
     * of the two folders. Failures are swallowed.
     */
    fun erase(filename: String) {
        if (Build.VERSION.SDK_INT >= 29) {
            Utils().deleteFileUsingDisplayName(context, filename)
        }

        if (filename == "*") {
            val fileMan = FileWriter.getSingletonObject()!!
            val recordings: MutableList<File> =
                fileMan.GetUnsortedListOfRecordings(recording_folder_internal)
            if (recording_folder_internal != recording_folder_external) {
                val external_recordings = fileMan.GetUnsortedListOfRecordings(recording_folder_external)
                recordings.addAll(external_recordings)
            }
            for (file in recordings) {
                try {
                    if (file.exists()) file.delete()
                } catch (ex: Throwable) {
                }
            }
            return
        }
        val fqfn = GetFullFilename(filename)
        try {
            val f = File(fqfn)
            // Confinement check: a name such as ../x that resolves outside both recording folders
            // is ignored.
            if (!isWithinFolder(f, recording_folder_internal) && !isWithinFolder(f, recording_folder_external)) return
            if (f.exists()) f.delete()
        } catch (ex: Throwable) {
        }
    }

    /**
     * Compares canonical paths, which resolves .. segments and symbolic links. The separator
     * suffix stops a sibling with a shared prefix from matching: a base of /data/rec accepts
     * /data/rec/a.mp4 but rejects /data/rec2/a.mp4.
     */
    private fun isWithinFolder(file: File, folder: String): Boolean {
        val base = File(folder).canonicalFile.path
        val target = file.canonicalFile.path
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        return target == base || target.startsWith(prefix)
    }

    /**
     * Builds a text listing of recordings whose time lies in [start, end), one entry per line
     * ending in CRLF; returns an empty string if anything throws.
     */
    fun getListOfFiles(
        context: Context,
        date_segment_start: String?,
        date_segment_end: String?
    ): String {
        try {

            var dateSegmentStart = Date(0)
            var dateSegmentEnd = Date()
            // The range applies only when both bounds are given, neither is empty or
            // 01010001000000, and both parse as ddMMyyyyHHmmss in the default time zone. Otherwise
            // the range runs from the epoch to now.
            if (date_segment_start != null && date_segment_start != "01010001000000" && date_segment_start != "") {
                if (date_segment_end != null && date_segment_end != "01010001000000" && date_segment_end != "") {
                    val format = SimpleDateFormat("ddMMyyyyHHmmss")
                    dateSegmentStart = format.parse(date_segment_start)
                    dateSegmentEnd = format.parse(date_segment_end)
                }
            }

            // On API 29 and above the listing comes from MediaStore video entries whose relative
            // path contains archive_media_path, newest first. If the query returns a cursor, the
            // method returns from inside use and the file scan below is skipped.
            if (Build.VERSION.SDK_INT >= 29) {
                val mediaStoreImagesMediaData = arrayOf(
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.SIZE,
                )
                val selection = "relative_path like ? "
                val selectionArgs = arrayOf("%$archive_media_path%")
                val cursor = context.contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    mediaStoreImagesMediaData,
                    selection,
                    selectionArgs,
                    MediaStore.Video.Media.DATE_ADDED + " DESC"
                )

                cursor?.use {
                    val entryStringBuilder = java.lang.StringBuilder()
                    val calendar = Calendar.getInstance()
                    while (it.moveToNext()) {
                        val segFileName =
                            it.getString(0) // MediaStore.Video.Media.DISPLAY_NAME;
                        val modifiedDateLong = it.getLong(1) //  MediaStore.Video.Media.DATE_ADDED
                        val sizeLong = it.getLong(2) // MediaStore.Video.Media.SIZE
                        // DATE_ADDED is in seconds; multiplying by 1000 lets it be compared with
                        // the millisecond Date bounds.
                        val modifiedDateLongInMilli = modifiedDateLong * 1000
                        calendar.timeInMillis = modifiedDateLongInMilli
                        val month = calendar[Calendar.MONTH]
                        val month_str = convert_month_to_3char_string(month + 1)
                        if (modifiedDateLongInMilli >= dateSegmentStart.time && modifiedDateLongInMilli < dateSegmentEnd.time) {
                            entryStringBuilder.append("! ! ! ! $sizeLong M 0 0 ")
                            entryStringBuilder.append(segFileName)
                            entryStringBuilder.append("\r\n")
                        }
                    }
                    return entryStringBuilder.toString()
                }
            }
            // File-system listing, used on older APIs or when the query gives no cursor:
            // recordings from both folders, filtered by last-modified time.
            val fileMan = FileWriter.getSingletonObject()!!
            val recordings: MutableList<File> =
                fileMan.GetUnsortedListOfRecordings(recording_folder_internal)
            if (recording_folder_internal != recording_folder_external) {
                val external_recordings = fileMan.GetUnsortedListOfRecordings(recording_folder_external)
                recordings.addAll(external_recordings)
            }
            val files_in_range: MutableList<File> = ArrayList()
            for (file in recordings) {
                if (file.lastModified() >= dateSegmentStart.time && file.lastModified() < dateSegmentEnd.time) files_in_range.add(
                    file
                )
            }
            // Sorted by File's natural order, which compares path names.
            Collections.sort(files_in_range)
            val listing = java.lang.StringBuilder()
            val calendar = Calendar.getInstance()
            var month_str: String
            for (file in files_in_range) {
                calendar.timeInMillis = file.lastModified()
                val month = calendar[Calendar.MONTH]
                month_str = convert_month_to_3char_string(month + 1)
                // Each line holds fixed marker fields, the size in bytes, the month abbreviation,
                // the day, the time as HH:MM, then the name.
                listing.append(
                    "- r r \u00A0 " + file.length() + " " + month_str + " " + calendar[Calendar.DAY_OF_MONTH] + " " + zeroFill(
                        calendar[Calendar.HOUR_OF_DAY].toString(),
                        2
                    ) + ":" + zeroFill(
                        calendar[Calendar.MINUTE].toString(),
                        2
                    ) + " "
                )
                var outname = file.name
                // Names are reported with .mp4 in place of .3gp; the file itself is not renamed.
                outname = outname.replace(".3gp", ".mp4")
                listing.append(outname)
                listing.append("\r\n")
            }
            return listing.toString()
        } catch (ex: Throwable) {
            Log.e("ARCHIVING", ex.toString())
        }
        return ""
    }

    /**
     * The same zero padding as Pad, but taking a string.
     */
    private fun zeroFill(x: String, min_size: Int): String {
        var x = x
        while (x.length < min_size) x = "0$x"
        return x
    }

    /**
     * Returns the path in the internal folder's generated subfolder if that file exists; otherwise
     * returns the matching external path without checking that it exists.
     */
    fun GetFullFilename(filename: String): String {
        val fileMan = FileWriter.getSingletonObject()!!
        val sub_folder =
            fileMan.auto_gen_folder(recording_folder_internal, filename)
        var outname = sub_folder + File.separator + filename
        val f = File(outname)
        if (f.exists()) return outname
        outname =
            fileMan.auto_gen_folder(recording_folder_external, filename) + File.separator + filename
        return outname
    }

    override fun onCodecError(errMsg: String) {

    }

    /**
     * Hardware encoder output joins the same path as software output; a null NAL throws here.
     */
    override fun NALCallback32(nal: ByteArray?, is_i_frame: Boolean, timestamp_US: Long) {
        ArchiveNAL(nal!!, is_i_frame, timestamp_US)
    }

    override fun VPSCallback32(vps: ByteArray?) {
        this.vps32 = vps!!
    }

    /**
     * Must arrive, together with the PPS, before the muxer opens its first file, because opening
     * reads sps32 and pps32.
     */
    override fun SPSCallback32(sps: ByteArray?) {
        this.sps32 = sps!!
    }

    override fun PPSCallback32(pps: ByteArray?) {
        this.pps32 = pps!!
    }

    /**
     * Converts a 1-based month to its English three-letter name; callers add 1 to Calendar's
     * 0-based month. Out-of-range values give an empty string.
     */
    private fun convert_month_to_3char_string(x: Int): String {
        return when (x) {
            1 -> ("Jan")
            2 -> ("Feb")
            3 -> ("Mar")
            4 -> ("Apr")
            5 -> ("May")
            6 -> ("Jun")
            7 -> ("Jul")
            8 -> ("Aug")
            9 -> ("Sep")
            10 -> ("Oct")
            11 -> ("Nov")
            12 -> ("Dec")
            else -> ""
        }
    }

    companion object {
        /**
         * Path fragment matched against MediaStore's relative_path when listing recordings.
         */
        val archive_media_path: String = "Movies/Zenveria"

        /**
         * Builds and configures a new Archiver from the given settings on every call, rather than
         * returning a shared instance.
         */
        @Synchronized
        fun getSingletonObject(
            settings: Settings,
            context: Context
        ): Archiver {
            val archiver = Archiver(context)
            archiver.initialiseUsingUserPreferences(settings)
            return archiver
        }
    }
}
