/*
 * Shared helpers for the viewer flavor: device and flavor checks, a text input filter, byte-order
 * conversion of 32-bit integers, gzip and MD5 helpers, random hex strings, lookup of the local IP
 * address, bitmap to NV21 conversion, coordinate formatting, an XOR checksum, and saving or
 * deleting media through MediaStore. The companion object holds the stateless checks and the
 * filter, while the remaining methods need an instance of Utils. The MediaStore methods follow one
 * order: insert a row, write the bytes, then update the row. No state is shared between methods.
 */
package com.zenveria.android.combined.utils

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.InputFilter
import android.util.Log
import com.zenveria.android.encoder.videoprocessing.Archiver
import com.zenveria.android.extensions.toNormalString
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.net.InetAddress
import java.net.NetworkInterface
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.experimental.xor
import kotlin.math.abs

class Utils {
    companion object {
        /**
         * True only for the two listed manufacturer and model pairs; the same pairs open the wider
         * check below.
         */
        fun BodyCamHasLED(): Boolean {
            return Build.MANUFACTURER == "Hisense" && Build.MODEL == "Z1" || Build.MANUFACTURER == "Hisense" && Build.MODEL == "WZ128"
        }

        /**
         * Because && binds tighter than ||, the final clause matches any device with that model
         * string, whatever its manufacturer.
         */
        fun isBodyCamDevice(): Boolean {
            return Build.MANUFACTURER == "Hisense" && Build.MODEL == "Z1" || Build.MANUFACTURER == "Hisense" && Build.MODEL == "WZ128"
                    || Build.MANUFACTURER == "DSJ-HECH1A1" && Build.MODEL == "DSJ-HECH1A1" || Build.MODEL == "DSJ-UNIR5A1"
        }

        // the build flavor of this app is "viewer"
        fun isCombined(): Boolean {
            // Compares two constant strings, so the result is fixed at compile time: this returns
            // false, isViewer returns true and isEncoder returns false.
            return "viewer" == "combined"
        }

        fun isViewer(): Boolean {
            return "viewer" == "viewer"
        }

        fun isEncoder(): Boolean {
            return "viewer" == "encoder"
        }

        /**
         * A new filter is built on each access. Under the InputFilter contract, returning "" drops
         * the whole inserted span and returning null keeps it unchanged. So one emoji, which
         * arrives as surrogate chars, in a paste rejects the entire paste.
         */
        val inputFilter: InputFilter get() {
            return InputFilter { source, start, end, dest, dstart, dend ->
                        for (i in start until end) {
                            val type = Character.getType(source[i]).toByte()
                            if (type == Character.SURROGATE
                                            || type == Character.OTHER_SYMBOL
                            ) {
                                return@InputFilter ""
                            }
                        }
                        null
                    }
        }
    }


    /**
     * Packs n0 as the most significant byte when the native order is little-endian, so bytes 0x12,
     * 0x34, 0x56, 0x78 give 0x12345678. On a big-endian host the bytes are packed in reverse.
     */
    fun ntohl(n0: Byte, n1: Byte, n2: Byte, n3: Byte): Int {
        return if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN)
            (n0.toUByte().toInt() and 0xff shl Byte.SIZE_BITS * 3) or
                    (n1.toUByte().toInt() and 0xff shl Byte.SIZE_BITS * 2) or
                    (n2.toUByte().toInt() and 0xff shl Byte.SIZE_BITS * 1) or
                    (n3.toUByte().toInt() and 0xff shl Byte.SIZE_BITS * 0)
        else
            (n3.toUByte().toInt() and 0xff shl Byte.SIZE_BITS * 3) or
                    (n2.toUByte().toInt() and 0xff shl Byte.SIZE_BITS * 2) or
                    (n1.toUByte().toInt() and 0xff shl Byte.SIZE_BITS * 1) or
                    (n0.toUByte().toInt() and 0xff shl Byte.SIZE_BITS * 0)
    }

    /**
     * Same packing as the four-byte overload, reading indices 0 to 3. Arrays shorter than four
     * bytes throw.
     */
    fun ntohl(x: ByteArray): Int {
        val n0 = x[0].toUByte()
        val n1 = x[1].toUByte()
        val n2 = x[2].toUByte()
        val n3 = x[3].toUByte()
        return if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN)
            (n0.toInt() and 0xff shl Byte.SIZE_BITS * 3) or
                    (n1.toInt() and 0xff shl Byte.SIZE_BITS * 2) or
                    (n2.toInt() and 0xff shl Byte.SIZE_BITS * 1) or
                    (n3.toInt() and 0xff shl Byte.SIZE_BITS * 0)
        else
            (n3.toInt() and 0xff shl Byte.SIZE_BITS * 3) or
                    (n2.toInt() and 0xff shl Byte.SIZE_BITS * 2) or
                    (n1.toInt() and 0xff shl Byte.SIZE_BITS * 1) or
                    (n0.toInt() and 0xff shl Byte.SIZE_BITS * 0)
    }

    /**
     * On a little-endian host, 0x12345678 becomes [0x12, 0x34, 0x56, 0x78], the inverse of ntohl.
     * ushr avoids sign extension, and the 0xff mask keeps one byte per slot.
     */
    fun htonl(x: Int): ByteArray {
        val buffer = ByteArray(4)
        if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
            buffer[0] = (0xff and (x ushr Byte.SIZE_BITS * 3)).toByte()
            buffer[1] = (0xff and (x ushr Byte.SIZE_BITS * 2)).toByte()
            buffer[2] = (0xff and (x ushr Byte.SIZE_BITS * 1)).toByte()
            buffer[3] = (0xff and (x ushr Byte.SIZE_BITS * 0)).toByte()
        } else {
            buffer[0] = (0xff and (x ushr Byte.SIZE_BITS * 0)).toByte()
            buffer[1] = (0xff and (x ushr Byte.SIZE_BITS * 1)).toByte()
            buffer[2] = (0xff and (x ushr Byte.SIZE_BITS * 2)).toByte()
            buffer[3] = (0xff and (x ushr Byte.SIZE_BITS * 3)).toByte()
        }

        return buffer
    }

    /**
     * Reads in 1024-byte chunks until read returns -1 at the end of the gzip stream. Input that is
     * not gzip throws from the GZIPInputStream constructor.
     */
    fun decompress(data: ByteArray): ByteArray {
        val bais = ByteArrayInputStream(data)
        val gzipperIs = GZIPInputStream(bais)
        val baos = ByteArrayOutputStream()
        var len: Int
        val buffer = ByteArray(1024)
        while (gzipperIs.read(buffer).also { len = it } > 0) {
            baos.write(buffer, 0, len)
        }
        gzipperIs.close()
        baos.close()
        return baos.toByteArray()
    }

    /**
     * Returns null rather than an empty archive for null or empty text. close() must come before
     * toByteArray so that the gzip trailer is written.
     */
    fun compress(str: String?): ByteArray? {
        if (str == null || str.length == 0) {
            return null
        }
        val out = ByteArrayOutputStream()
        val gzip = GZIPOutputStream(out)
        gzip.write(str.toByteArray(Charset.forName("UTF-8")))
        gzip.flush()
        gzip.close()
        return out.toByteArray()
    }

    /**
     * On failure this returns a one-element array holding the value 16, not a 16-byte digest.
     */
    fun getMd5(value: ByteArray): ByteArray {
        return try {
            val messageDigest: MessageDigest = MessageDigest.getInstance("MD5")
            messageDigest.digest(value)
        } catch (e: Exception) {
            e.printStackTrace()
            byteArrayOf(16)
        }
    }

    /**
     * %02x renders each Byte as two lowercase hex digits, with negative bytes as their two's
     * complement (-1 gives "ff"). A 16-byte MD5 therefore yields 32 characters.
     */
    fun getMd5String(hash: ByteArray): String {
        val hexString = StringBuffer()
        for (i in hash.indices) {
            val hex = String.format("%02x", hash[i])
            hexString.append(hex)
        }
        return hexString.toNormalString()
    }

    /**
     * Each of the len characters is an uppercase hex digit drawn uniformly from SecureRandom.
     */
    fun randomString(len: Int): String? {
        val hexDigits = "0123456789ABCDEF"
        val rnd = SecureRandom()
        val sb = StringBuilder(len)
        for (i in 0 until len) sb.append(hexDigits[rnd.nextInt(hexDigits.length)])
        return sb.toNormalString()
    }

    /**
     * Get IP address from first non-localhost interface
     * @param useIPv4  true=return ipv4, false=return ipv6
     * @return  address or empty string
     */
    fun getIPAddress(useIPv4: Boolean): String {
        // Scans interfaces in enumeration order and returns the first non-loopback address of the
        // requested family. Any exception, including a null enumeration, falls through to the
        // empty string.
        try {
            val interfaces: List<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (networkInterface in interfaces) {
                val addresses: List<InetAddress> = Collections.list(networkInterface.getInetAddresses())
                for (address in addresses) {
                    if (!address.isLoopbackAddress()) {
                        val sAddr: String = address.getHostAddress()
                        // A colon in the text form marks IPv6, because dotted IPv4 text never
                        // contains one.
                        val isIPv4 = sAddr.indexOf(':') < 0
                        if (useIPv4) {
                            if (isIPv4) return sAddr
                        } else {
                            if (!isIPv4) {
                                val delim = sAddr.indexOf('%') // drop ip6 zone suffix
                                // For example "fe80::1%wlan0" becomes "FE80::1".
                                return if (delim < 0) sAddr.uppercase(Locale.ROOT) else sAddr.substring(0, delim).uppercase(
                                        Locale.ROOT)
                            }
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        }
        return ""
    }



    /**
     * The bitmap must be at least width by height, or getPixels throws. For 4x2 the output is 8 Y
     * bytes plus 4 interleaved VU bytes, which is 12 = 8 * 3 / 2.
     */
    fun convertRGBtoNV21(data: Bitmap, width: Int, height: Int): ByteArray {
        val imageSize = width * height
        val argb = IntArray(imageSize)
        data.getPixels(argb, 0, width, 0, 0, width, height)
        val yuv = ByteArray(imageSize * 3 / 2)
        encodeYUV420SP(yuv, argb, width, height)
        return yuv
    }

    /**
     * Y samples fill the first frameSize bytes and VU pairs follow from offset frameSize. The
     * alpha channel is ignored.
     */
    private fun encodeYUV420SP(yuv: ByteArray, argb: IntArray, width: Int, height: Int) {
        val frameSize = width * height
        var yIndex = 0
        var uvIndex = frameSize
        var R: Int
        var G: Int
        var B: Int
        var Y: Int
        var U: Int
        var V: Int
        var index = 0
        for (j in 0 until height) {
            for (i in 0 until width) {
                R = argb[index] and 0xff0000 shr 16
                G = argb[index] and 0xff00 shr 8
                B = argb[index] and 0xff shr 0

                // well known RGB to YUV algorithm
                Y = (66 * R + 129 * G + 25 * B + 128 shr 8) + 16
                // Integer BT.601 coefficients with +128 for rounding. White gives Y = (220*255+128
                // >> 8) + 16 = 235, and black gives Y = 16 with U = V = 128.
                U = (-38 * R - 74 * G + 112 * B + 128 shr 8) + 128
                V = (112 * R - 94 * G - 18 * B + 128 shr 8) + 128

                // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
                //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
                //    pixel AND every other scanline.
                yuv[yIndex++] = (if (Y < 0) 0 else if (Y > 255) 255 else Y).toByte()
                // index counts pixels across the whole frame, so its parity equals the column
                // parity only when width is even.
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv[uvIndex++] = (if (V < 0) 0 else if (V > 255) 255 else V).toByte()
                    yuv[uvIndex++] = (if (U < 0) 0 else if (U > 255) 255 else U).toByte()
                }
                index++
            }
        }
    }

    fun min(a: Double, b: Double): Double {
        return if (a < b) a else b
    }

    /**
     * Does nothing below Android Q, since RELATIVE_PATH and IS_PENDING need API 29. The row stays
     * hidden from other apps while IS_PENDING is set.
     */
    fun copyFileToExternalStorage(context: Context, filePath: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return
        }
        val values = ContentValues()
        val file = File(filePath)
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        // Only the stored names change from .3gp to .mp4. The bytes are copied unchanged.
        values.put(MediaStore.Video.Media.TITLE, file.name.replace(".3gp", ".mp4"))
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.name.replace(".3gp", ".mp4"))
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis())
        values.put(MediaStore.Video.Media.RELATIVE_PATH, Archiver.archive_media_path)
        values.put(MediaStore.Video.Media.IS_PENDING, true)
        val uri = context.contentResolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values)
        if (file.exists() && uri != null) {
            val os = context.contentResolver.openOutputStream(uri)
            if (os != null) {
                val inputStream: InputStream = FileInputStream(File(filePath))
                inputStream.copyTo(os, 1024)
                inputStream.close()
                os.close()
            }
            // Clearing IS_PENDING publishes the item once the copy is closed.
            values.put(MediaStore.Video.Media.IS_PENDING, false)
            context.contentResolver.update(uri, values, null, null)
        }
    }

    /**
     * Returns true if at least one row matched, even if individual deletes removed nothing, and
     * returns false on no match or on any exception.
     */
    fun deleteFileUsingDisplayName(context: Context, name: String): Boolean {
        try {
            val displayName = name.replace(".3gp", ".mp4")
            // The Audio column constants name the same _id and _display_name columns as the Video
            // ones, so they work against the video URI.
            val returnColumn = MediaStore.Audio.Media._ID
            val projection = arrayOf(returnColumn)

            var selection = "${MediaStore.Audio.Media.DISPLAY_NAME}=?"
            var selectionArgs: Array<String>? = arrayOf(displayName)
            // "*" switches to a substring match on the relative path, deleting every video stored
            // under the archive folder.
            if (name == "*") {
                selection = "${MediaStore.Video.Media.RELATIVE_PATH} like ? "
                selectionArgs = arrayOf("%"+Archiver.archive_media_path+"%")
            }

            val cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor == null || cursor.count == 0) {
                return false
            }
            while (cursor.moveToNext()) {
                val id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID))
                val deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id.toLong())
                context.contentResolver.delete(deleteUri, null, null)
            }
            cursor.close()
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * type 0 appends ",N" or ",S", type 1 appends ",E" or ",W", and any other type appends
     * nothing. The result is degrees followed by minutes, with the minutes padded to two integer
     * digits and four decimals.
     */
    fun degreesToDegreesAndMinutes(value: Double, type: Int): String {
        var direction = ""
        when (type) {
            0 // latitude +N -S
            -> direction = if (value < 0) ",S" else ",N"
            1 // longitude +E -W
            -> direction = if (value < 0) ",W" else ",E"
        }

        val absDeg = abs(value)
        val degrees = abs(absDeg).toInt()
        var minutes = ((absDeg - degrees) * 60.0).toNormalString()
        // Relies on the minutes text containing a dot. If -12.5 with type 0 renders its minutes as
        // "30.0", the output is "1230.0000,S".
        val s = minutes.split(".")
        minutes = s[0]
        var minuteDecimals = s[1]
        while (minutes.length < 2) {
            minutes = "0" + minutes
        }
        while (minuteDecimals.length < 4) {
            minuteDecimals += "0"
        }

        return degrees.toNormalString() + minutes + "." + minuteDecimals.substring(0, 4) + direction
    }

    /**
     * XOR of all ASCII bytes; for example, "AB" gives 0x41 xor 0x42 = 0x03. An empty string gives
     * 0.
     */
    fun checkSum(value: String): Byte {
        var sum: Byte = 0
        for (i in value.toByteArray(Charset.forName("ASCII"))) {
            sum = (sum xor i)
        }
        return sum
    }

    /**
     * Returns true when the Q path gets a null uri even though nothing was written. Any exception,
     * including a null stream, returns false.
     */
    fun saveImage(context: Context, bitmap: Bitmap): Boolean {
        try {
            Log.d("screenshoot", "start save")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
                // From Q on, the image is inserted pending, compressed as lossless PNG into the
                // resolver stream, and then published by clearing IS_PENDING.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Zenveria")
                values.put(MediaStore.Images.Media.IS_PENDING, true)
                val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                if (uri != null) {
                    val os = context.contentResolver.openOutputStream(uri)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os!!)
                    os.close()
                    values.put(MediaStore.Images.Media.IS_PENDING, false)
                    context.contentResolver.update(uri, values, null, null)
                }
            } else {
                // Before Q, the PNG is written directly under external storage with a random UUID
                // name, then registered in MediaStore through its absolute DATA path.
                val directory = File(Environment.getExternalStorageDirectory().toNormalString() + "/Zenveria")
                if (!directory.exists()) {
                    directory.mkdirs()
                }
                val fileName = UUID.randomUUID().toString() + ".png"
                val file = File(directory, fileName)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, FileOutputStream(file))
                val values = ContentValues()
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
                values.put(MediaStore.Images.Media.DATA, file.absolutePath)
                context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            }
            Log.d("screenshoot", "saved")
            return true
        } catch (e: Exception) {
            return false
        }
    }
}
