/*
 * Records encoded H.264 video and audio into a file through native methods, can also write the
 * video as a raw start-code dump, and keeps a recordings folder under a size limit. Open gives the
 * native writer a .tmp name beside the final one. WriteVideo and WriteAudio forward data only
 * while isOpen is true, and P frames are dropped until a key frame arrives. close finishes the
 * native file, renames the .tmp file to the final name and, on API 29 and above, copies it out
 * through Utils. The external methods rely on the native library that getSingletonObject loads on
 * its first call.
 */
package com.zenveria.android.encoder.videoprocessing

import android.content.Context
import android.os.Build
import android.os.Environment
import android.util.Log
import com.zenveria.android.combined.utils.Utils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections

/**
 * Filewriter class
 *
 * Essentially, the filewriter class should act as a muxer/demuxer
 * Although, the primary focus is dumping files
 * Must be a singleton class
 */
class FileWriter {
    private var filename = ""
    /**
     * Reset by Open and set by the first key frame. Until then WriteVideo discards P frames, since
     * they depend on an earlier key frame.
     */
    private var processed_i_frame: Boolean = false
    private var sps32: ByteArray? = null
    private var pps32: ByteArray? = null

    private var width: Int = 0
    private var height: Int = 0
    private var bit_rate: Int = 0
    private var fps: Int = 0
    private var gop_size: Int = 0

    /**
     * Opened lazily on the first dumped frame; if creating it fails it stays null, and frames are
     * converted but not written. Open resets it, so the next recording reopens the file, which
     * FileOutputStream truncates.
     */
    private var dump_file: FileOutputStream? = null
    var dump_filename = "encoder_nals.264"
    var save_h264_to_file = false

    @get:Synchronized
    var isOpen: Boolean = false
        private set

    enum class VideoType {
        SPS, PPS, KEY_FRAME, P_FRAME
    }

    //wrappers to the native C++

    @Synchronized
    fun Open(
        filename: String,
        width: Int,
        height: Int,
        bit_rate: Int,
        fps: Int,
        gop_size: Int,
        sps32: ByteArray?,
        pps32: ByteArray?
    ) {
        Log.v("TESTING", "FILEWRITER Open $filename")

        if (isOpen) return

        this.width = width
        this.height = height
        this.bit_rate = bit_rate
        this.fps = fps
        this.gop_size = gop_size

        this.filename = filename
        this.processed_i_frame = false


        this.sps32 = sps32
        this.pps32 = pps32

        dump_file = null

        // the native writer records into the .tmp file, which is renamed on close
        var filename_tmp = filename + ".tmp"
        // For a filename such as clip.3gp the native writer gets clip.3gp.tmp and clip.3gp. Its
        // Boolean result becomes isOpen, so a failed open makes every later write and close return
        // early.
        val ret: Boolean = NativeFileWriterOpen(
            filename_tmp,
            filename,
            width,
            height,
            bit_rate,
            fps,
            gop_size,
            sps32,
            pps32
        )
        Log.v("TESTING", "filewriter result $ret")


        isOpen = ret
    }

    @Synchronized
    fun WriteAudio(audio_data: ByteArray, timestamp_US: Long) {
        if (!isOpen) return
        NativeFileWriterWriteAudio(audio_data, timestamp_US)
    }

    @Synchronized
    fun WriteVideo(video_data: ByteArray, type: VideoType, timestamp_US: Long) {
        if (!isOpen) return
        Log.v ( "TESTING" , "file opened writing frame")
        // SPS and PPS types match no branch and are ignored here; they reach the native writer
        // only through Open. A key frame goes to the muxer before the dump, and the dump works on
        // a copy.
        if (type == VideoType.KEY_FRAME) {
            send_to_muxer(video_data, true, timestamp_US)
            dump_to_264_file(video_data)
            processed_i_frame = true
        } else if ((type == VideoType.P_FRAME) and processed_i_frame) {
            send_to_muxer(video_data, false, timestamp_US)
            dump_to_264_file(video_data)
        } else if ((type == VideoType.P_FRAME) and !processed_i_frame) {
            Log.v("ZENVERIA", "FILEWRITER discarding P frame. Still waiting for first I Frame")
        }

    }

    /**
     * Any Throwable from the native write is swallowed, so a frame that fails is lost without the
     * caller knowing, and the recording continues.
     */
    private fun send_to_muxer(packed_data: ByteArray, i_frame: Boolean, timestamp_US: Long) {
        try {
            NativeFileWriterWriteVideo(packed_data, i_frame, timestamp_US)
        } catch (e: Throwable) {
            //not ideal, but at least the app doesn't crash right away
        }

    }

    /**
     * Turns length-prefixed NAL units into start-code form. Each 4-byte prefix, read as a length
     * by Utils.ntohl, is overwritten with 00 00 00 01, and the loop then jumps past that many
     * payload bytes. If the prefixes read as 5 and 3 in a 16-byte buffer, i goes 0, 9, 16 and both
     * prefixes become start codes.
     */
    private fun dump_to_264_file(packed_data: ByteArray) {
        if (!save_h264_to_file) return
        if (save_h264_to_file and (dump_file == null)) {
            try {
                dump_file = FileOutputStream(Environment.getExternalStorageDirectory().path +
                        File.separator + "Recordings" + File.separator + dump_filename)
            } catch (fnfe: FileNotFoundException) {
                //no big deal
            }

        }
        // The prefixes are rewritten in place, so a copy keeps the caller's array unchanged.
        val cloned_data = ByteArray(packed_data.size)
        System.arraycopy(packed_data, 0, cloned_data, 0, packed_data.size)

        /*
                 * Go back through the buffer, setting the packet delimeter
                 */
        try {
            val len = cloned_data.size
            var i = 0
            while (i < len) {
                val utils = Utils()
                val thisPacketLength = utils.ntohl(
                    cloned_data[i],
                    cloned_data[i + 1],
                    cloned_data[i + 2],
                    cloned_data[i + 3]
                )
                // beginning of a delimiter We are going to replace the packet
                // size with 0000 0001 to conform to the h264 delimiter
                // standard.
                cloned_data[i] = 0.toByte()
                cloned_data[i + 1] = 0.toByte()
                cloned_data[i + 2] = 0.toByte()
                cloned_data[i + 3] = 1.toByte()
                i += 4
                // If a length leaves i within the last three bytes, reading the next prefix throws
                // and the outer catch skips writing this frame; a length past the end just ends
                // the loop.
                i += thisPacketLength
            }

            if (save_h264_to_file and (dump_file != null))
                try {
                    dump_file!!.write(cloned_data)
                } catch (ioex: IOException) {
                    //this case is okish as well. we can skip a few iteration.
                }

        } catch (ex: Throwable) {
        }

    }

    @Synchronized
    fun hasIFrame(): Boolean {
        return processed_i_frame
    }

    @Synchronized
    fun close(context: Context) {
        Log.v("ZENVERIA", "FILEWRITER Close $filename")
        if (!isOpen) return
        // The native writer is closed before the rename so the .tmp file is finished when it takes
        // the final name.
        NativeFileWriterClose()

        Log.v("ARCHIVING", "FILEWRITER rename after close $filename.tmp to $filename")

        try {
            // renameTo reports failure by returning false rather than throwing; on API 29 and
            // above the file is then copied through Utils.copyFileToExternalStorage.
            File("$filename.tmp").renameTo(File(filename))
            if (Build.VERSION.SDK_INT >= 29)
                Utils().copyFileToExternalStorage(context, filename)
        } catch (recording: Throwable) {
            //eat recording rename issue
        } finally {
            // Cleared even when the rename or copy throws, so a later Open can start a new
            // recording.
            isOpen = false
        }

    }

    fun auto_gen_folder_and_filename(
        base_folder: String,
        days: Int,
        months: Int,
        years: Int,
        hours: Int,
        mins: Int,
        secs: Int,
        cameraName: String
    ): String {
        return (auto_gen_folder(base_folder, days, months, years) + File.separator +
                auto_gen_filename(days, months, years, hours, mins, secs, cameraName))
    }

    fun auto_gen_folder(base_folder: String, filename: String): String = base_folder

    fun auto_gen_folder(base_folder: String, days: Int, months: Int, years: Int): String =
        base_folder


    fun auto_gen_filename(
        days: Int,
        months: Int,
        years: Int,
        hours: Int,
        mins: Int,
        secs: Int,
        cameraName: String
    ): String {
        // Name layout: the year as written, then two-digit month and day, an underscore, two-digit
        // hour, minute and second, then _1_, the camera name and .3gp. For four-digit years, name
        // order matches time order.
        return (years.toString() + pad(months, 2) + pad(days, 2) + "_" +
                pad(hours, 2) + pad(mins, 2) + pad(secs, 2) + "_1_" + cameraName + ".3gp")
    }

    /**
     * Left-pads with zeros up to the width: pad(7, 2) gives 07, while pad(123, 2) and pad(-5, 2)
     * come back unchanged.
     */
    private fun pad(number: Int, number_of_digits: Int): String {
        var number_str = "" + number
        while (number_str.length < number_of_digits)
            number_str = "0$number_str"
        return number_str
    }


    fun GetUnsortedListOfRecordings(recording_folder: String?): ArrayList<File> {
        val files = ArrayList<File>()
        recursive_listFiles(recording_folder, files)
        return files
    }

    /**
     * dirSize counts every file, .tmp ones included, but only non-.tmp files can be deleted. With
     * a limit of 100 bytes, a 150-byte folder and files of 40, 30 and 50 bytes in name order, the
     * first two go (150 to 110 to 80) and the loop stops.
     */
    fun PruneRecordngFolder(
        recording_folder: String?,
        maximum_size_in_bytes: Long,
        context: Context
    ) {

        Log.v("ARCHIVING", "FILEWRITER Start prune")

        //get the files in the recordings folder
        //add up
        var exisitng_folder_size = dirSize(File(recording_folder))
        Log.v("ARCHIVING", "FILRWRITER Current Recording Folder is $exisitng_folder_size bytes")
        if (exisitng_folder_size > maximum_size_in_bytes) {
            val all_recordings_list = ArrayList<File>()
            recursive_listFiles(recording_folder, all_recordings_list)
            Collections.sort(all_recordings_list, file_name_comparator)


            //delete files in name order until the folder fits the limit
            var files_index = 0
            while (files_index < all_recordings_list.size &&
                exisitng_folder_size > maximum_size_in_bytes
            ) {
                val file: File = all_recordings_list[files_index]
                exisitng_folder_size -= file.length()

                if (Build.VERSION.SDK_INT >= 29) {
                    // File.name holds no separator, so lastIndexOf returns -1 and the whole name
                    // is passed to Utils for removal by display name.
                    Utils().deleteFileUsingDisplayName(context,
                        file.name.substring(file.name.lastIndexOf("/") + 1))
                }
                file.delete()
                files_index++
            }


        }

    }


    /** Recursive file list. */
    fun recursive_listFiles(directoryName: String?, files: ArrayList<File>) {
        val thisDir = File(directoryName)

        // listFiles returns null for a missing or unreadable folder, and then nothing is added.
        val kids = thisDir.listFiles()
        if (kids != null) {
            for (kid in kids)
            //if it's a file
                if (kid.isFile and !kid.name.endsWith(".tmp")) files.add(kid)
                else if (kid.isDirectory) recursive_listFiles(kid.absolutePath, files)
        }
    }

    private fun dirSize(dir: File): Long {
        if (dir.exists()) {
            var result: Long = 0
            val fileList = dir.listFiles()
            for (i in fileList.indices) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory)
                    result += dirSize(fileList[i])
                else
                // Sum the file size in bytes
                    result += fileList[i].length()
            }
            return result // return the file size
        }
        return 0
    }

    private external fun NativeFileWriterOpen(
        filename_tmp: String,
        filename: String,
        width: Int,
        height: Int,
        bit_rate: Int,
        fps: Int,
        gop_size: Int,
        sps: ByteArray?,
        pps: ByteArray?
    ): Boolean

    private external fun NativeFileWriterWriteAudio(amr_data: ByteArray, timestamp_US: Long): Boolean
    private external fun NativeFileWriterWriteVideo(
        h264_data: ByteArray,
        i_frame: Boolean,
        timestamp_US: Long
    ): Boolean

    private external fun NativeFileWriterClose(): Boolean

    /** This comparator helps sort files by date modified. */
    var file_date_comparator: Comparator<File> = Comparator<File> { file1, file2 ->
        when {
            file1.lastModified() < file2.lastModified() -> -1
            file1.lastModified() > file2.lastModified() -> 1
            else -> 0
        }
    }
    /** This comparator helps sort files by name. */
    var file_name_comparator: Comparator<File> = Comparator<File> { file1, file2 ->
        when {
            file1.name.compareTo(file2.name) < 0 -> -1
            file1.name.compareTo(file2.name) > 0 -> 1
            else -> 0
        }
    }

    companion object {
        private var file_writer_singleton_ref: FileWriter? = null

        /**
         * The first call creates the instance and then loads the native library; later calls
         * return that same instance without reloading.
         */
        fun getSingletonObject(): FileWriter? {
                if (null == file_writer_singleton_ref) {
                    file_writer_singleton_ref = FileWriter()
                    // the native writer library is loaded on first access
                    System.loadLibrary("vemotionfilewriter")
                    Log.v("ZENVERIA", "FILEWRITER file writer loaded")
                }
                return file_writer_singleton_ref
            }
    }
}
