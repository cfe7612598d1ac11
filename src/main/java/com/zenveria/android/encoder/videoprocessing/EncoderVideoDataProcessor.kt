/*
 * Takes raw camera frames and decides, against two separate time schedules, whether each one goes
 * to the live stream (paced by settings.fps) and/or to the archiver (paced by the archiver's own
 * fps). Qualcomm padded buffers are first repacked into plain NV12. Each chosen frame gets a
 * rendered text overlay. Stream frames are queued on a CompressionThread, and EncodeAndSendImage
 * turns a frame into H.264/H.265 NAL units, which reach the EncoderManager either directly
 * (software encoder) or through the NALCallback32 callback (hardware encoder). The constructor
 * must run InitialiseH264Encoder before connect; both reset the shared frame counters and schedule
 * origins.
 */
package com.zenveria.android.encoder.videoprocessing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.util.Log

import com.zenveria.android.combined.model.Settings
import com.zenveria.android.encoder.api.EncoderManager
import com.zenveria.android.encoder.videoprocessing.QueueData.TYPE
import com.zenveria.android.encoder.videoprocessing.encoders264.H264Encoder
import com.zenveria.android.encoder.videoprocessing.encoders264.HardwareH264Encoder

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Implements the hardware encoder's callback interface, so encoded output from hw_encoder comes
 * back to this object once SetCallHandler(this) has been called.
 */
class EncoderVideoDataProcessor(settings: Settings, em: EncoderManager) :
    HardwareH264Encoder.EncoderCallback {

    var em: EncoderManager = em
    var settings: Settings = settings
    var reset_encoder: Boolean = false
    /**
     * Chooses the encoder path in InitialiseH264Encoder and EncodeAndSendImage; init forces it
     * true before the first initialisation, so the software path only runs if this is changed and
     * the encoder is re-initialised.
     */
    var use_hardware_encoder = true
    /**
     * Counts every frame handed to processVideoFrame, whether or not it is used, and wraps to 0
     * after Long.MAX_VALUE.
     */
    var callback_framecount: Long = 0

    /**
     * Seconds field of the wall clock at the last overlay-stamped stream frame; -1 means none yet,
     * so the first stamped frame always restarts the id at 1.
     */
    var stream_previous_get_seconds: Long = -1
    var stream_frame_id: Long = 0
    /**
     * Wall-clock ms of the first frame that reaches EncodeAndSendImage; encoder timestamps are
     * measured from it, and -1 means it is not yet set.
     */
    var start_timestamp: Long = -1


    var file_previous_get_seconds: Long = -1
    var file_frame_id: Long = 0

    /**
     * Common origin of the stream and archive schedules, set from the first frame after a reset;
     * -1 means unset.
     */
    var start_time_ms: Long = -1

    /**
     * Index of the next stream schedule slot; it also advances over slots that were skipped
     * because frames arrived late.
     */
    var stream_framecount: Long = 0
    /**
     * Number of frames actually handed to the archiver; it drives the archive schedule.
     */
    var file_framecount: Long = 0
    var sent_framecount: Long = 0
    /**
     * compress_counter counts stream frames since this timestamp; compress_fps is recomputed once
     * at least a second has passed.
     */
    var compress_cache_timestamp: Long = 0
    var compress_counter: Long = 0
    var compress_fps: Float = 0.toFloat()
    var date_format = SimpleDateFormat("dd/MM/yy HH:mm:ss")

    var _sws_scaling = 2
    var encoder: H264Encoder? = null
    var hw_encoder: HardwareH264Encoder? = null
    var use_h265: Boolean = false

    /**
     * The maximum amount of time we can stream for, in ms.
     */
    val MAX_STREAM_TIME_MS = 2L * 60 * 60 * 1000
    private var time_of_last_stream_frame: Long = 0
    private var time_of_last_file_frame: Long = 0
    /**
     * Created by connect and cleared by disconnect; stream frames are only queued while it exists.
     */
    private var video_compression_thread: CompressionThread? = null
    private var audio_compression_thread: CompressionThread? = null
    /**
     * Filled by connect as manufacturer and model joined by an underscore.
     */
    var _manufModel: String = ""
    var last_send_preview: Long = 0
    var iProcessedImageCallBack: IProcessedImageCallBack? = null

    val BEZO_BODYCAM = "Unistrong_DSJ-UNIR5A1"

    /**
     * Order matters: the encoder is set up and its parameter sets stored before connect starts the
     * compression thread that feeds it.
     */
    init {
        use_hardware_encoder = true
        InitialiseH264Encoder()
        connect()
    }

    /**
     * Forwards frames to the preview callback at most once per 1000/fps ms; Math.max keeps fps 0
     * from dividing by zero, giving a 1000 ms interval. With fps 25 the gap is 40 ms, and because
     * the test is strict, a frame exactly 40 ms after the last preview is skipped.
     */
    fun processPreview(
        raw_image: ByteArray?,
        width: Int,
        height: Int,
        rotation: Int
    ) {
        val millis_between_frame_send = (1000.0 / Math.max(
            1,
            settings.fps
        )).toLong()
        val now = Date().time
        if (iProcessedImageCallBack != null && raw_image != null && now - last_send_preview > millis_between_frame_send) {
            iProcessedImageCallBack!!.onImageProcessedForPreview(
                raw_image,
                width,
                height,
                rotation
            )
            last_send_preview = now
        }
    }


    /**
     * Entry point for each camera frame. The preview is always offered first, then the frame is
     * checked against the stream and archive schedules, repacked if it is QCOM_S5, stamped with
     * overlays and routed; frames that neither schedule wants are dropped.
     */
    fun processVideoFrame(
        raw_image: ByteArray?,
        width: Int,
        height: Int,
        frame_type: ImageType,
        aWidth: Int,
        aHeight: Int,
        adatas: ByteArray?,
        rotation: Int,
        sws_scaling: Int
    ) {
        var fRawImage: ByteArray? = raw_image
        var fFrameType: ImageType = frame_type
        _sws_scaling = sws_scaling
        var stream_overlay = IntArray(0)
        var file_overlay = IntArray(0)

        // Wall clock in microseconds; only the archiver receives it, while stream timestamps are
        // made later in EncodeAndSendImage.
        val thisFrameTimestamp = System.currentTimeMillis() * 1000


        Log.d(TAG, "PREVIEW width: $width height: $height  rotation: $rotation")
        processPreview(
            fRawImage,
            width,
            height,
            rotation
        )
        Log.d(TAG, "PREVIEW Got Frame $callback_framecount")
        if (callback_framecount < java.lang.Long.MAX_VALUE) {
            callback_framecount++
        } else {
            callback_framecount = 0
        }
        if (start_time_ms == (-1).toLong()) {
            start_time_ms = Date().time
        }

        val file = em.archiver
        var sendStream = false
        var saveToFile = false

        val now = Date()
        val milliseconds = now.time
        // Stream slot n is due at start_time_ms + n * interval. Example: fps 25 gives 40 ms, start
        // 1000, slot 5 is due at 1200. A frame at 1290 passes, the loop skips slots 6 and 7 (due
        // 1240 and 1280), and the count ends at 8, so late frames skip missed slots instead of
        // bursting to catch up. Integer truncation makes fps 30 a 33 ms interval.
        if (settings.fps > 0) {
            val millis_between_frame_send = (1000.0 / settings.fps).toLong()
            var next_scheduled_frame = start_time_ms + millis_between_frame_send * stream_framecount
            if (milliseconds >= next_scheduled_frame) {
                while (milliseconds >= next_scheduled_frame + millis_between_frame_send) {
                    stream_framecount++
                    next_scheduled_frame += millis_between_frame_send
                }
                time_of_last_stream_frame = milliseconds
                sendStream = true
                Log.d(TAG, "PREVIEW using frame in stream")
                stream_framecount++
            } else {
                Log.v(
                    TAG,
                    "PREVIEW droping frame from stream"
                )
            }
        } else {
            Log.d(TAG, "PREVIEW bad fps")

        }
        // Unlike the stream, there is no catch-up loop, and file_framecount only grows when a
        // frame is archived. After a stall, every frame qualifies until the count is back on
        // schedule.
        if (file.fps > 0) {
            val millis_between_saves = (1000.0 / file.fps).toLong()
            val next_scheduled_save = start_time_ms + millis_between_saves * file_framecount
            if (milliseconds >= next_scheduled_save) {
                saveToFile = true
                Log.d(TAG, "PREVIEW using frame in archive")
            } else {
                Log.d(TAG, "PREVIEW droping frame from archive")

            }
        } else {
            Log.d(TAG, "PREVIEW bad archive fps")
        }
        if (sendStream || saveToFile) {
            // In the QCOM_S5 layout each luma row is padded to a multiple of 128 bytes, the luma
            // height to a multiple of 32 rows, and the interleaved chroma plane starts at the next
            // 4096-byte boundary after the padded luma. Example: for 1280x720 the buffer is 1280
            // wide and 736 high, the luma size is 942,080 bytes, which is exactly 230 * 4096, so
            // chroma_pos is 942,080.
            if (frame_type == ImageType.QCOM_S5) {
                //We need to convert this to NV12.
                var pos = 0
                // Packed NV12 size: width*height luma bytes plus one interleaved UV byte pair per
                // 2x2 block, which is 1.5 * width * height for even sizes.
                val new_image = ByteArray(width * height + 2 * ((width / 2) * (height / 2)))
                val width_alignment = 128.0
                var block_count = Math.ceil(width.toDouble() / width_alignment)
                val buffer_width = (block_count * width_alignment).toInt()
                var height_alignment = 32
                block_count = Math.ceil(height.toDouble() / height_alignment)

                val buffer_height = (block_count * height_alignment).toInt()
                val luma_size = buffer_width * buffer_height
                val luma_pad: Double = 4096.0
                block_count = Math.ceil(luma_size / luma_pad)

                //The chroma plane starts after the luma plane, aligned to 4096 bytes
                val chroma_pos =
                    (block_count * luma_pad).toInt()
                // With no row padding, luma and chroma are each one contiguous copy; only the gap
                // before chroma_pos has to be skipped.
                if (buffer_width == width) {
                    System.arraycopy(
                        fRawImage,
                        pos,
                        new_image,
                        0,
                        buffer_width * height
                    )
                    System.arraycopy(
                        fRawImage,
                        chroma_pos,
                        new_image,
                        buffer_width * height,
                        ((width / 2) * (height / 2)) * 2
                    )
                } else {
                    // Padded rows are copied one by one, dropping the padding. Example: width 720
                    // rounds up to 768, so each row copies 720 bytes and then advances 768 in the
                    // source.
                    var row: Int
                    pos = 0
                    var new_offset = 0
                    var row_size: Int
                    var new_row_size: Int
                    row = 0
                    while (row < height) {
                        row_size = width
                        new_row_size = width
                        System.arraycopy(fRawImage, pos, new_image, new_offset, row_size)
                        pos += buffer_width
                        new_offset += new_row_size
                        row++
                    }
                    // The interleaved UV rows are padded the same way as luma rows; each of the
                    // height/2 rows holds width bytes (width/2 U,V pairs).
                    val buffer_chroma_width = (Math.ceil(width.toDouble() / width_alignment) * width_alignment).toInt()
                    new_offset = width * height
                    pos = chroma_pos
                    row = 0
                    while (row < height / 2) {
                        row_size = width
                        new_row_size = width
                        System.arraycopy(fRawImage, pos, new_image, new_offset, row_size)
                        pos += buffer_chroma_width
                        new_offset += new_row_size
                        row++
                    }
                }
                //Finally set the param so that we force the encoding of it as NV12 (binary same as QCOM_S5 but a cleaner buffer)
                fRawImage = new_image
                fFrameType = ImageType.NV12
            }
            // The overlay id counts frames within one wall-clock second (Date.seconds, 0 to 59):
            // it returns to 1 when the second changes, so the third stream frame in a second shows
            // " 03".
            if (settings.enableOverlay && sendStream) {
                if (now.seconds.toLong() != stream_previous_get_seconds) {
                    stream_frame_id = 1
                    stream_previous_get_seconds = now.seconds.toLong()
                } else {
                    stream_frame_id++
                }
                stream_overlay = GetOverlay(stream_frame_id, now, settings.stream_id)
            }

            if (sendStream) {
                if (fRawImage != null) {
                    ThreadedEncodeAndSendImage(
                        fRawImage,
                        fFrameType,
                        width,
                        height,
                        rotation,
                        stream_overlay,
                        sws_scaling
                    )
                }


                // Example: 26 frames over 1040 ms gives 25.0 fps. The window starts at 0, so the
                // very first reading is close to zero.
                compress_counter++
                if (milliseconds > compress_cache_timestamp + 1000) {
                    compress_fps =
                        compress_counter / ((milliseconds - compress_cache_timestamp) / 1000f)
                    compress_cache_timestamp = milliseconds
                    compress_counter = 0
                }
                Log.d(TAG, "PREVIEW Compress Frame average $compress_fps fps")
            }
            // Archive frames keep their own per-second id, separate from the stream's, because the
            // two schedules pick different frames.
            if (saveToFile) {
                if (now.seconds.toLong() != file_previous_get_seconds) {
                    file_frame_id = 1
                    file_previous_get_seconds = now.seconds.toLong()
                } else {
                    file_frame_id++
                }
                file_overlay = GetOverlay(file_frame_id, now, settings.stream_id)
            }
            // The archiver is given the separate adatas buffer at aWidth x aHeight, not the
            // repacked stream image; file_framecount only advances here.
            if (saveToFile && adatas != null) {
                Log.d(
                    TAG,
                    "PREVIEW sending frame $file_framecount to the YUV queue"
                )
                file.ArchiveImage(
                    adatas,
                    fFrameType,
                    thisFrameTimestamp,
                    aWidth,
                    aHeight,
                    rotation,
                    file_overlay,
                    sws_scaling
                )
                file_framecount++
            }
        }

    }

    /**
     * Builds the text as date/time, frame id (zero-padded below 10, e.g. " 07 ") and stream id,
     * then draws it in white 18 px monospace onto a transparent 450x32 ARGB bitmap with its
     * baseline at the measured text height. Returns the 14,400 pixels row by row; text wider than
     * 450 px is clipped.
     */
    private fun GetOverlay(frame_id: Long, time_now: Date, string_stream_id: String): IntArray {
        var frame: String
        if (frame_id < 10) {
            frame = date_format.format(time_now) + " 0" + frame_id + " " + string_stream_id
        } else {
            frame = date_format.format(time_now) + " " + frame_id + " " + string_stream_id
        }
        //TODO : scale text if it is wider than the image
        val bitmap = Bitmap.createBitmap(450, 32, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val text_paint = Paint()
        text_paint.typeface = Typeface.MONOSPACE
        text_paint.color = Color.WHITE
        text_paint.isAntiAlias = true
        text_paint.isDither = true
        text_paint.textSize = 18f
        val rect = Rect()

        text_paint.getTextBounds(frame, 0, frame.length, rect)

        canvas.drawText(
            frame,
            0f,
            Math.abs(rect.height()).toFloat(),
            text_paint
        )
        val pixels = IntArray(450 * 32)
        bitmap.getPixels(pixels, 0, 450, 0, 0, 450, 32)
        return pixels
    }

    /**
     * Wraps the frame in a QueueData with the queue type matching the ImageType and queues it on
     * the compression thread, but only while em.g_send_video_to_zenveria is set and the thread
     * exists. Unmatched types keep QueueData's default type, and any exception is logged and
     * swallowed, so that frame is dropped.
     */
    fun ThreadedEncodeAndSendImage(
        image_data: ByteArray,
        frame_type: ImageType,
        image_width: Int,
        image_height: Int,
        sw_rotation: Int,
        overlay_pixels: IntArray?,
        sws_scaling: Int
    ) {
        try {
            val qd = QueueData()
            if (frame_type === ImageType.NV21) {
                qd.type = TYPE.YUV_VIDEO_NV21
            }
            if (frame_type === ImageType.NV12) {
                qd.type = TYPE.YUV_VIDEO_NV12
            }
            if (frame_type === ImageType.I420) {
                qd.type = TYPE.YUV_VIDEO_I420
            }
            if (frame_type === ImageType.YV12) {
                qd.type = TYPE.YUV_VIDEO_YV12
            }
            if (frame_type === ImageType.RGB) {
                qd.type = TYPE.RGB
            }
            if (frame_type === ImageType.RGBA) {
                qd.type = TYPE.RGBA
            }
            if (frame_type === ImageType.YUYV) {
                qd.type = TYPE.YUV_VIDEO_YUYV
            }
            qd.data = image_data
            qd.width = image_width
            qd.height = image_height
            qd.rotation = sw_rotation
            qd.overlay = overlay_pixels
            if (em.g_send_video_to_zenveria) {
                if (video_compression_thread != null) {
                    video_compression_thread!!.addToQueue(qd)
                }
            }
        } catch (err: Throwable) {
            Log.v(TAG, "Failed to call Threaded Send Image")
        }
    }


    /**
     * Encodes one frame and sends it on. Timestamps are ms since the first encoded frame after a
     * reset, and nothing happens while em.g_send_video_to_zenveria is false.
     */
    fun EncodeAndSendImage(
        image_data: ByteArray?,
        frame_type: ImageType,
        image_width: Int,
        image_height: Int,
        sw_rotation: Int,
        overlay_pixels: IntArray?,
        sws_scaling: Int
    ) {
        if (!em.g_send_video_to_zenveria) {
            return
        }
        if (start_timestamp == -1.toLong()) {
            start_timestamp = System.currentTimeMillis()
        }
        val timestamp = System.currentTimeMillis() - start_timestamp
        // The key-frame request is read and cleared in one step, so only this one frame is forced
        // to be an I-frame per request.
        val i_frame = em.g_want_i_frame_for_zenveria
        em.g_want_i_frame_for_zenveria = false
        if (use_hardware_encoder == true) {
            //Am using hardware h264 encoding.
            // Frames are scaled, rotated and overlaid straight into the format the hardware
            // encoder asks for.
            val want_format = hw_encoder!!.GetImageType()!!
            // The frame is scaled to settings.width x settings.height, rotated, overlaid and
            // converted to the encoder's input format in one call; if that throws, the untouched
            // input is passed on instead.
            val scale_process = Scale.getSingletonObject(1)
            val returned_image_data: ByteArray?
            returned_image_data = try {
                scale_process!!.ScaleRotateAndOverlay(
                    image_data!!,
                    image_width,
                    image_height,
                    frame_type,
                    sw_rotation,
                    settings.width,
                    settings.height,
                    want_format,
                    overlay_pixels!!,
                    sws_scaling
                )
            } catch (ex: Exception) { // eat
                Log.d("Scale", "error:$ex")
                image_data
            }
            val qd = QueueData()
            // The relative ms timestamp is converted to microseconds for the hardware encoder.
            qd.timeStampUS = timestamp * 1000
            if (want_format === ImageType.NV21) {
                qd.type = TYPE.YUV_VIDEO_NV21
            }
            if (want_format === ImageType.NV12) {
                qd.type = TYPE.YUV_VIDEO_NV12
            }
            if (want_format === ImageType.I420) {
                qd.type = TYPE.YUV_VIDEO_I420
            }
            if (want_format === ImageType.YV12) {
                qd.type = TYPE.YUV_VIDEO_YV12
            }
            if (want_format === ImageType.RGB) {
                qd.type = TYPE.RGB
            }
            if (want_format === ImageType.RGBA) {
                qd.type = TYPE.RGBA
            }
            if (want_format === ImageType.YUYV) {
                qd.type = TYPE.YUV_VIDEO_YUYV
            }
            qd.data = returned_image_data

            //Ask the hardware encoder to encode this image as requested.
            //The image will get encoded and returned to our NAL callback
            hw_encoder!!.EncodeImage(qd, i_frame)
            return
        } else {
            //Am using software h264 encoding.
            val nals = encoder!!.H264EncodeImage(
                image_data!!,
                frame_type,
                i_frame,
                settings.width,
                settings.height,
                sw_rotation,
                overlay_pixels!!
            )
            if (nals.size == 0) {
                return
            }
            //skip 4-byte output, it holds no frame data to send
            if (nals.size == 4) {
                return
            }
            // The relative timestamp is sent as an Int of milliseconds, which holds up to
            // 2,147,483,647 ms, about 24.8 days after the first frame.
            em.zenveria_Encoder_Send_NAL32(
                em.soc,
                nals,
                timestamp.toInt(),
                i_frame
            )
        }
    }

    /**
     * Left empty: InitialiseH264Encoder reads the VPS, SPS and PPS from the encoder's getters
     * while no call handler is set.
     */
    override fun VPSCallback32(vps: ByteArray?) {

    }

    override fun SPSCallback32(sps: ByteArray?) {

    }

    override fun PPSCallback32(pps: ByteArray?) {

    }

    /**
     * Forwards each hardware-encoded NAL to the manager, turning its microsecond timestamp back
     * into Int milliseconds; a null nal throws here.
     */
    override fun NALCallback32(
        nal: ByteArray?,
        is_i_frame: Boolean,
        timestamp_US: Long
    ) {
        em.zenveria_Encoder_Send_NAL32(
            em.soc,
            nal!!,
            (timestamp_US / 1000).toInt(),
            is_i_frame
        )

    }

    /**
     * Encoder failures are shown to the user as text through the manager's callback.
     */
    override fun onCodecError(stacktraceString: String) {
        em.callBack.showTextMessage(stacktraceString)
    }

    /**
     * Resets all counters and schedule origins, then builds the encoder. The software path
     * initialises the shared H264Encoder singleton. The hardware path runs a first encoder with no
     * call handler only to generate the parameter sets, stops it, waits for its thread and stores
     * the sets in em, then starts a fresh encoder that reports to this object.
     */
    fun InitialiseH264Encoder() {
        reset_encoder = false
        start_time_ms = -1

        //Initialise all counters
        callback_framecount = 0
        sent_framecount = 0

        //Stream file data
        stream_frame_id = 0
        stream_previous_get_seconds = -1
        start_timestamp = -1

        //Archive file data
        file_frame_id = 0
        file_previous_get_seconds = -1

        //Counters
        stream_framecount = 0
        file_framecount = 0

        use_h265 = settings.use_h265
        if (use_hardware_encoder == false) {
            encoder = H264Encoder.getSingletonObject(0)
            encoder!!.H264EncoderInit(
                settings.width,
                settings.height,
                settings.fps.toFloat(),
                settings.kbps,
                1400
            )
        } else {
            // A re-initialisation stops the previous hardware encoder before it is replaced.
            if (hw_encoder != null) {
                hw_encoder!!.InitiateStop()
            }
            //TODO : NVTODO read this from settings
            hw_encoder = HardwareH264Encoder(true)
            hw_encoder!!.setParameters(
                settings.width,
                settings.height,
                settings.kbps,
                settings.fps,
                1800,
                use_h265
            )
            hw_encoder!!.SetCallHandler(null) //pass null so that the vps, sps and pps can be grabbed before we send them anywhere
            hw_encoder!!.Start()
            if (use_h265 == false) {
                hw_encoder!!.GenerateSPSandPPS()
            } else {
                hw_encoder!!.GenerateVPSandSPSandPPS()
            }
            hw_encoder!!.InitiateStop()

            //wait for any intialise packets to be sent out, then restart the encoder
            hw_encoder!!.wait_for_encoder_thread_to_finish()
            // The VPS exists only for H.265, so em.vps32 is left as it was for H.264.
            if (use_h265 == true) {
                em.vps32 = hw_encoder!!.getMVPS()
            }
            em.sps32 = hw_encoder!!.getMSPS()
            em.pps32 = hw_encoder!!.getMPPS()
            //Force our encode/encoder.setParameters method call to allocate a new queue. Ok to do as we have finished with the previous encoder.
            hw_encoder = null

            //TODO : NVTODO read this from settings
            hw_encoder = HardwareH264Encoder(true)
            hw_encoder!!.setParameters(
                settings.width,
                settings.height,
                settings.kbps,
                settings.fps,
                1800,
                use_h265
            )
            hw_encoder!!.SetCallHandler(this) //encoded output now goes to our callbacks
            hw_encoder!!.Start()
        }
    }

    /**
     * Resets the same counters as InitialiseH264Encoder, without touching the encoder, so
     * schedules and timestamps start again from the next frame. A compression thread is only
     * created when none exists, so repeated calls keep the running one.
     */
    fun connect() {
        start_time_ms = -1
        callback_framecount = 0
        sent_framecount = 0
        stream_frame_id = 0
        stream_previous_get_seconds = -1
        start_timestamp = -1
        file_frame_id = 0
        file_previous_get_seconds = -1
        stream_framecount = 0
        file_framecount = 0
        _manufModel = Build.MANUFACTURER + "_" + Build.MODEL
        if (video_compression_thread == null) {
            video_compression_thread =
                CompressionThread(em, this)
            video_compression_thread!!.setRunning(true)
            video_compression_thread!!.start()
        }
    }

    /**
     * Each thread gets its running flag cleared and an interrupt, then the reference is dropped so
     * the next connect starts a new one.
     */
    fun disconnect() {
        if (video_compression_thread != null) {
            video_compression_thread!!.setRunning(false)
            video_compression_thread!!.interrupt()
            video_compression_thread = null
        }
        if (audio_compression_thread != null) {
            audio_compression_thread!!.setRunning(false)
            audio_compression_thread!!.interrupt()
            audio_compression_thread = null
        }
    }

    private val TAG = "ZENVERIA"
    /**
     * The first map is looked up by the camera's ordinal and the fallback by the enum value
     * itself.
     */
    fun changeCamera() {
        // The name advertised to viewers for the current input, else its label; kept when neither.
        (settings.encoder_inputs[settings.currentCamera.ordinal] ?: settings.encoder_full_inputs[settings.currentCamera])?.let {
            em.archiver.camerName = it
        }
    }
}
