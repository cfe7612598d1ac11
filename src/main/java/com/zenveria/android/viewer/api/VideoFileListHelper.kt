package com.zenveria.android.viewer.api

import android.util.Log
import com.zenveria.android.extensions.toNormalString
import com.zenveria.android.viewer.model.VideoFileData
import java.io.File
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class VideoFileListHelper(private val videoItem : VideoFileData) {

    private val VB20FORMAT = "dd-MM-yyyy_HH-mm-ss"
    private val VB30FORMAT = "yyyyMMdd_HHmmss"
    private val ENCRYPTED_EXTENSION = ".enc"

    /**
     * Reads one listing line in this order: mode, link count, user, group, size, three unused
     * tokens (5–7), then the name at index 8.
     */
    fun parseDataFileString(listItem : String){
        try {
            // Runs of spaces give empty tokens, which are removed below before indexing.
            val list = listItem.split(" ")

           //Remove blanks
            val temp =  list as MutableList<String>
            //Delete all elements that are empty (a no-break space, the encoder's group field, is a token)
            val deleteElements = mutableListOf<Int>()
            for(i in temp.indices) {
                if (temp[i].isEmpty()) {
                    deleteElements.add(i)
                }
            }
            // Removing from the highest index down keeps the remaining stored indices valid.
            for( i in deleteElements.reversed())
                temp.removeAt(i)

            videoItem.modes = temp[0]
            videoItem.hardLinks = temp[1]
            videoItem.user = temp[2]
            videoItem.group = temp[3]
            videoItem.fileSize = convertFileSizeToString(temp[4])
            // A name split by spaces is rejoined, all its tokens from index 8 on, without them.
            val name = temp[8] + temp.drop(9).joinToString("")
            parseFileName(name)
            videoItem.fileName = name
            videoItem.showName = videoItem.date.toString("HH:mm:ss") + " " + videoItem.channelName
        }
        catch (e : Exception){
            Log.e("CC", e.toString())
        }

    }

    private fun parseFileName(fileName: String) {
        // Reset first so values from an earlier line do not carry over.
        videoItem.cameraId = 0
        videoItem.channelName = ""

        if (fileName.isBlank()) return

        //Check if we need to decrypt filename
        val dateFileName = decryptedFileName(fileName)

        var dateStr = File(dateFileName).nameWithoutExtension
        if (dateStr.isBlank()) return

        var conversionSuccess = false
        //Vb2.0 format: dd-MM-yyyy_HH-mm-ss.mp4
        var date : DateTime? = null
        try {
            date = DateTime.parse(dateStr, DateTimeFormat.forPattern(VB20FORMAT))
            conversionSuccess = true
        }catch (e : Exception){}
        if(conversionSuccess){
            //We are happy with VB2.0 format
            videoItem.date = date!!
            return
        }
        //Check VB30 format for motion detection files: video_archive_dd-MM-yyyy_HH-mm-ss.mp4.enc
        if(dateFileName.startsWith("video_archive") && dateFileName.length >= 33){
            try {
                val dateExtractMotionDetection = dateFileName.substring(14,33)
                date = DateTime.parse(dateExtractMotionDetection, DateTimeFormat.forPattern(VB20FORMAT))
                videoItem.channelName = "UTC"
                videoItem.cameraId = 0
            } catch (e : Exception){
            }
            if(conversionSuccess) {
                //We are happy with old VB2.0 format
                return
            }
        }

        //VB30 format: 20210102_103540_CHANNEL0_v12.mp4
        //VB30 format: 20210102_103540_CHANNEL0(DV).mp4
        //VB30 format: 20210102_103540_BOND_CHANNEL0.mp4

        if(dateStr.length >= VB30FORMAT.length){
            try {
                //Extract date time
                val dateNoExtension = dateStr.substring(0,VB30FORMAT.length)
                date =  DateTime.parse(dateNoExtension, DateTimeFormat.forPattern(VB30FORMAT))

                //Get last part
                val lastPart = dateStr.substring(VB30FORMAT.length)

                //Check if data format on ipc with channel name?
                if(lastPart.startsWith("_CHANNEL") && lastPart.length > 8){
                    var channelStr = lastPart.substring(8)
                    val openBracket = channelStr.indexOf("(")
                    if(openBracket != -1) channelStr = channelStr.substring(0,openBracket)
                    channelStr = channelStr.substringBefore("_")
                    videoItem.cameraId = channelStr.toByte()
                    //TODO Extract hardlink count if present
                } else {
                    // The leading underscore yields an empty first part, so "_1_cam" splits into
                    // ["", "1", "cam"].
                    val parts = lastPart.split("_")
                    if(parts.size != 3){
                        //Only expecting _direction_ipaddress
                        return
                    }
                    videoItem.cameraId = parts[1].toByte()
                    videoItem.channelName = parts[2]
                }
            } catch (e : Exception){
            }
        }
        // The date is set only when a pattern matched. cameraId and channelName may already be set
        // even when it did not.
        if (date != null) videoItem.date = date

    }

    private fun decryptedFileName(fileName : String):String{
        //get last extension
        val extensions = fileName.split(".")
        //check if encrypted
        val last = extensions.last()
        // "clip.mp4.enc" becomes "clip.mp4". Any other extension is returned unchanged.
        if("." + last == ENCRYPTED_EXTENSION){
            //Return filename without encrypted extension
            return fileName.substring(0, fileName.length - ENCRYPTED_EXTENSION.length)
        }
        return fileName
    }

    private fun convertFileSizeToString(size: String):String {
        val units = listOf("B", "KB", "MB", "GB", "TB")
        var sizeNum = size.toDouble()
        var index = 0
        // Divides by 1024 up to TB, so 1536 becomes 1.5 KB.
        while (sizeNum >= 1024 && index < units.size - 1) {
            index++
            sizeNum /= 1024
        }
        val strVal = sizeNum.toNormalString().split(".")
        // Keeps exactly two characters after the decimal point, truncating rather than rounding
        // (one digit is padded with 0).
        val string = "" + strVal[0] + "." + strVal[1].padEnd(2, '0').substring(0, 2)
        return string + units[index]
    }
}
