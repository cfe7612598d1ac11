/*
 * Decodes incoming pass-through messages and applies each one to the shared EncoderManager.
 * process_PASSTHROUGH_V2_MSG picks a handler by the type code in byte 1 and requires byte 2 to be
 * 1. It never reads byte 0. The handlers do one of three things: set fields on em, forward values
 * to em or its callBack, or send replies over em.soc.
 */
package com.zenveria.android.encoder.api

import android.util.Log
import com.zenveria.android.combined.utils.Utils
import java.util.Date

class PassThroughMessageProcessor(var em: EncoderManager) {
    /**
     * These are type codes compared with byte 1. All are below 128, so toByte() keeps their value
     * and the byte comparisons below match exactly.
     */
    val PASSTHROUGH__Snapshot_Request  : Int = 1
    val PASSTHROUGH__Capabilities  : Int = 3
    val PASSTHROUGH__PTZ_Command  : Int = 4
    val PASSTHROUGH__Profile_Change  : Int = 5
    val PASSTHROUGH__Camera_Input_Change  : Int = 6
    val PASSTHROUGH__Auto_Profile_Bandwith_Change  : Int = 8
    val PASSTHROUGH__Input_Snapshot_Request : Int = 12
    fun process_PASSTHROUGH_V2_MSG(message_data: ByteArray)
    {
        // A known type with byte 2 other than 1 gets the same error log as an unknown type. The
        // array must hold at least 3 bytes, or indexing throws.
        if (message_data[1].toInt() == PASSTHROUGH__Snapshot_Request && message_data[2] == 1.toByte())
        {
            process_PASSTHROUGH__Snapshot_Request()
        }
        else if (message_data[1] == PASSTHROUGH__Capabilities.toByte() && message_data[2] == 1.toByte())
        {
            process_PASSTHROUGH__Capabilities()
        }
        else if (message_data[1] == PASSTHROUGH__PTZ_Command.toByte() && message_data[2] == 1.toByte())
        {
            process_PASSTHROUGH__PTZ_Command(message_data)
        }
        else if (message_data[1] == PASSTHROUGH__Profile_Change.toByte() && message_data[2] == 1.toByte())
        {
            process_PASSTHROUGH__Profile_Change(message_data)
        }
        else if (message_data[1] == PASSTHROUGH__Camera_Input_Change.toByte() && message_data[2] == 1.toByte())
        {
            process_PASSTHROUGH__Camera_Input_Change(message_data)
        }
        else if (message_data[1] == PASSTHROUGH__Auto_Profile_Bandwith_Change.toByte() && message_data[2] == 1.toByte())
        {
            process_PASSTHROUGH__Auto_Profile_Bandwith_Change(message_data)
        }
        else if (message_data[1] == PASSTHROUGH__Input_Snapshot_Request.toByte() && message_data[2] == 1.toByte())
        {
            process_PASSTHROUGH__Input_Snapshot_Request(message_data)
        }
        else
        {
            Log.e(em.TAG, "RECEIVED MSG " + message_data[1].toInt() + " - UNHANDLED MESSAGE")
        }
    }

    fun process_PASSTHROUGH__Snapshot_Request()
    {
        // This only raises a request flag on em. No snapshot is taken here.
        em.g_want_snapshot = true
    }

    fun process_PASSTHROUGH__Capabilities()
    {
        // Two replies go out on the same socket: capabilities first, then the current auto-profile
        // settings.
        em.zenveria_Encoder_Send_Capabilities_Message(em.soc, em.hasTorch)
        em.zenveria_Encoder_Send_Auto_Profile_Message(em.soc)
    }

    //receive type 04 messages
    fun process_PASSTHROUGH__PTZ_Command(message_data: ByteArray)
    {
        val Command_1 = message_data[3]
        val Command_2 = message_data[4]
        val Command_3 = message_data[5]
        em.Received_PTZ_Message(Command_1,Command_2,Command_3)
    }

    fun process_PASSTHROUGH__Profile_Change(message_data: ByteArray)
    {
        // Byte.toInt() sign-extends, so a byte of 0xFF arrives as -1 rather than 255. The camera
        // id below behaves the same way.
        em.setCurrentProfileIndex(message_data[3].toInt())
    }

    fun process_PASSTHROUGH__Camera_Input_Change(message_data: ByteArray)
    {
        val which_camera = message_data[3].toInt()
        em.callBack.setCurrentCameraId(which_camera)
    }

    fun process_PASSTHROUGH__Auto_Profile_Bandwith_Change(message_data: ByteArray)
    {
        val decrease_flag = message_data[3].toInt()
        val change_flag = message_data[4].toInt()
        val target_profile = message_data[5].toInt()
        // The message needs at least 11 bytes: flags at 3 and 4, the target at 5, a four-byte
        // interval at 6 to 9 joined by Utils().ntohl, and the progressive flag at 10.
        val seconds_between_profile_changes = Utils().ntohl(message_data[6],message_data[7],message_data[8],message_data[9])
        val progressive_Change_Flag = message_data[10].toInt()
        // Each flag becomes true only when its byte is exactly 1; any other value gives false.
        em.auto_decrease_flag = (decrease_flag == 1)
        em.auto_change_flag = (change_flag == 1)
        em.encoder_target_profile = target_profile
        em.seconds_between_profile_changes = seconds_between_profile_changes
        em.progressive_change_flag = (progressive_Change_Flag == 1)
        em.callBack.receivedAutoProfile()
        // The timer restarts at the current epoch milliseconds after the new settings are stored,
        // and only then is the auto-profile message sent.
        em.profile_change_timer_start_time = Date().time
        em.zenveria_Encoder_Send_Auto_Profile_Message(em.soc)
    }

    fun process_PASSTHROUGH__Input_Snapshot_Request(message_data: ByteArray)
    {
        // The raw, sign-extended byte is stored, so values other than 0 and 1 are kept as they
        // are.
        em.g_want_input_snapshot = message_data[3].toInt()
    }
}
