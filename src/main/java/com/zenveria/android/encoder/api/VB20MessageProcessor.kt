/*
 * Decodes incoming VB20 messages and carries them out through the EncoderManager's archiver,
 * socket and callback. process_EtoS_VB20_MSG selects a handler by the type in byte 1 and the
 * variant in byte 2, and logs anything unmatched. Download and delete read a UTF-8 filename from
 * byte 6 to the end, rename ".mp4" to ".3gp" and check the name with isInsideArchive before using
 * it. The other handlers read fixed offsets and four-byte length fields.
 */
package com.zenveria.android.encoder.api

import android.util.Log
import com.zenveria.android.combined.utils.Utils
import java.io.File
import java.nio.charset.Charset

class VB20MessageProcessor(var em: EncoderManager) {

    val VB20_DOWNLOAD = 10
    val VB20_DELETE_FILE = 24
    val VB20_FILE_LISTING = 25
    var VB20_TurnVideoRecordingOnOff = 27
    val VB20_Config = 47

    fun process_EtoS_VB20_MSG(message_data: ByteArray)
    {
        // Every branch requires byte 2 to be 1, except the recording branch, which also accepts 3.
        if (message_data[1].toInt() == VB20_Config && message_data[2] == 1.toByte())
        {
            processConfigurationMessage(message_data)
        }
        else if (message_data[1].toInt() == VB20_DOWNLOAD && message_data[2] == 1.toByte())
        {
            process_VB20_DOWNLOAD(message_data)
        }
        else if (message_data[1].toInt() == VB20_DELETE_FILE && message_data[2] == 1.toByte())
        {
            process_VB20_DELETE_FILE(message_data)
        }
        else if (message_data[1].toInt() == VB20_FILE_LISTING && message_data[2] == 1.toByte())
        {
            process_VB20_FILE_LISTING(message_data)
        }
        else if (message_data[1].toInt() == VB20_TurnVideoRecordingOnOff && message_data[2] == 1.toByte())
        {
            process_VB20_TurnVideoRecordingOnOffV1(message_data)
        }
        else if (message_data[1].toInt() == VB20_TurnVideoRecordingOnOff && message_data[2] == 3.toByte())
        {
            process_VB20_TurnVideoRecordingOnOffV3(message_data)
        }
        else
        {
            Log.e(em.TAG,"Unknown VB20 message " + message_data[1].toInt())
        }
    }

    fun process_VB20_DOWNLOAD(message_data: ByteArray)
    {
        val message_id_msb = message_data[3]
        val message_id_lsb = message_data[4]
        val Message_Type = message_data[5]
        //the filename starts at byte 6
        val filename_bytes = ByteArray(message_data.size - 6)
        var index = 0
        for (ii in 6 until message_data.size)
        {
            filename_bytes[index++] = message_data[ii]
        }
        var filename = String(filename_bytes,Charset.forName("UTF-8"))
        // Every ".mp4" in the name is replaced, so a request for clip.mp4 looks up clip.3gp.
        filename = filename.replace(".mp4",".3gp")
        val fullfilename = em.archiver.GetFullFilename(filename)
        // fileExists is false both for a missing file and for a name that resolves outside the
        // archive.
        val fileExists = isInsideArchive(filename) && File(fullfilename).exists()
        em.sendingRecord = true
        em.sendingRecord = em.zenveria_Encoder_Send_File(em.soc,message_id_msb,message_id_lsb,fileExists, fullfilename)
    }

    fun process_VB20_DELETE_FILE(message_data: ByteArray)
    {
        val message_id_msb = message_data[3]
        val message_id_lsb = message_data[4]
        val Message_Type = message_data[5]
        //the filename starts at byte 6
        val filename_bytes = ByteArray(message_data.size - 6)
        var index = 0
        for (ii in 6 until message_data.size)
        {
            filename_bytes[index++] = message_data[ii]
        }
        var filename = String(filename_bytes,Charset.forName("UTF-8"))
        filename = filename.replace(".mp4",".3gp")
        if (isInsideArchive(filename))
        {
            em.archiver.erase(filename)
        }
    }

    private fun isInsideArchive(filename: String): Boolean
    {
        // Canonical paths resolve "." and ".." segments and symbolic links before the two paths
        // are compared.
        val base = File(em.archiver.GetFullFilename("")).canonicalFile
        val target = File(em.archiver.GetFullFilename(filename)).canonicalFile
        // The appended separator keeps sibling directories out. With base /d/arc, the target
        // /d/arc2/f.3gp fails the "/d/arc/" prefix test, and so does the base itself.
        return target.path.startsWith(base.path + File.separator)
    }

    fun process_VB20_FILE_LISTING(message_data: ByteArray)
    {
        val message_id_msb = message_data[3]
        val message_id_lsb = message_data[4]
        val Message_Type = message_data[5]
        //start and end date/time (14 bytes each) follow from position 6
        var startdatetime = ""
        var enddatetime = ""
        // Exactly 6 bytes means no range, and both bounds get the same default string. Otherwise
        // at least 34 bytes are needed: the start at 6 to 19 and the end at 20 to 33.
        if (message_data.size == 6)
        {
            startdatetime = "01010001000000"
            enddatetime = "01010001000000"
        }
        else
        {
            val ba_startdate = ByteArray(14)
            val ba_enddate = ByteArray(14)
            for (ii in 0 until 14)
            {
                ba_startdate[ii] = message_data[ii + 6]
            }
            for (ii in 0 until 14)
            {
                ba_enddate[ii] = message_data[ii + 20]
            }
            startdatetime = String(ba_startdate,Charset.forName("UTF-8"))
            enddatetime = String(ba_enddate,Charset.forName("UTF-8"))
        }
        // Only Message_Type 3 produces a reply; any other type returns silently.
        if (Message_Type.toInt() == 3)
        {
            //Get the list of files so we can send them back
            var filenamesstring = em.archiver.getListOfFiles(em.context, startdatetime, enddatetime)
            if (filenamesstring == null)
            {
                filenamesstring = ""
            }
            em.zenveria_Encoder_Send_Full_File_Listing_Message(em.soc, message_id_msb, message_id_lsb, Message_Type,filenamesstring)
        }
    }

    fun process_VB20_TurnVideoRecordingOnOffV1(message_data: ByteArray)
    {
        val Ultimo_Value = message_data[5]
    }

    fun process_VB20_TurnVideoRecordingOnOffV3(message_data: ByteArray)
    {
        //the last element follows the length-prefixed block that starts at byte 9
        val len_Elements = Utils().ntohl(message_data[5],message_data[6],message_data[7],message_data[8])
        // The element follows the block whose length is in bytes 5 to 8. With a length of 4, its
        // value is at byte 13 and its length at byte 14.
        val Ultimo_el_location = len_Elements + 9
        val Ultimo_el_value = message_data[Ultimo_el_location]
        val Ultimo_el_lenght = message_data[Ultimo_el_location + 1]
        // Recording is reported as on whenever that length byte is nonzero.
        val isRecording = !(Ultimo_el_lenght == 0.toByte())
        em.callBack.setRecordingState(isRecording)
    }

    fun processConfigurationMessage(message_data: ByteArray)
    {
        // The text starts at byte 9 and is as long as bytes 5 to 8 say. copyOfRange throws if the
        // array is shorter than 9 plus that length.
        val dataSize = Utils().ntohl(message_data[5],message_data[6],message_data[7],message_data[8])
        val config = String(message_data.copyOfRange(9, 9 + dataSize),Charset.forName("UTF-8"))
        //clean up the config string we get from the encoder
        if (config.startsWith("["))
        {
            // A bracketed string loses its first character and its last three, so "[abc]xy"
            // becomes "abc".
            val filteredconfig = config.substring(1,config.length - 3)
            em.processConfigString(filteredconfig)
        }
        else
        {
            em.processConfigString(config)
        }

}
}
