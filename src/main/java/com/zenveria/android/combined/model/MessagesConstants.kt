/*
 * Holds byte codes for the messages exchanged with viewers, mobile units and encoders, plus PTZ
 * command codes and a scale factor. All of them are companion members, so callers read them
 * without an instance. Several codes repeat across groups, so a received type byte only has
 * meaning together with the channel or direction it arrived on. Members declared var can be
 * reassigned at runtime, and a new value is then seen by every caller.
 */
package com.zenveria.android.combined.model

open class MessagesConstants {
    // message types MESSAGE_TO_VIEWER
    companion object {
        const val PLAYER_INFO_MSG: Byte = 1
        const val STREAM_REQUEST_MSG: Byte = 2

        const val CAPABILITIES_MSG: Byte = 3
        const val SI_INIT_MSG: Byte = 4

        const val PLAYER_REPORT_MSG: Byte = 5
        const val PACKET_DATA_MSG: Byte = 6

        const val WAITING_FOR_SOURCE: Byte = 7
        const val STARTSTREAMING_MSG: Byte = 9
        const val STOPSTREAMING_MSG: Byte = 10
        /**
         * Same value as STOPSTREAMING_MSG, so a handler switching on 10 cannot tell these two
         * apart by the byte alone.
         */
        const val ENCODER_TYPE_MSG: Byte = 10 //Zenveria, VB20 or Mobile
        const val AUTHENTICATE_MSG: Byte = 11
        const val AVAILABLE_STREAMS_MSG: Byte = 13
        /**
         * Shares 13 with AVAILABLE_STREAMS_MSG.
         */
        const val TXT_MSG: Byte = 13
        const val STREAMS_DESCRIBE_MSG: Byte = 12
        const val STREAM_INFO_MSG_14: Byte = 14
        const val EVENT_LIST_MSG: Byte = 41
        const val HISTORIC_EVENT_LIST_MSG: Byte = 42
        const val ADDBOOKMARK_MSG: Byte = 43
        const val MOBILE_RECORD_STATUS: Byte = 38
        const val ALARM_REQUEST_MSG: Byte = 31
        /**
         * Shares 31 with ALARM_REQUEST_MSG.
         */
        const val ALARMS_MSG: Byte = 31
        const val ALARM_EVENT_MSG: Byte = 30
        const val DATA_FILE_LIST_MSG: Byte = 25
        const val SET_PLAYBACK_MSG: Byte = 26

        // Messages for MOBILE
        const val GPS_MSG: Byte = 11
        /**
         * ERROR_MSG reuses 3 from CAPABILITIES_MSG, and GPS_MSG above reuses 11 from
         * AUTHENTICATE_MSG, so the mobile group overlaps the viewer group.
         */
        const val ERROR_MSG: Byte = 3
        const val STREAM_INFO_MSG_8: Byte = 8

        /**
         * Stream header markers: 1 for audio and 2 for video.
         */
        const val AUDIOSTREAM_HEADER: Byte = 0x1
        const val VIDEOSTREAM_HEADER: Byte = 0x2
        const val VB20_MSG: Byte = 50

        const val MOBILE_APPLICATION_CONFIG: Byte = 47

        // PTT messages
        const val PTT_INIT_MSG: Byte = -56
        /**
         * Kotlin Byte is signed, so these negatives are high codes on the wire: -55 is 201
         * unsigned, and PTT_INIT_MSG's -56 is 200.
         */
        const val PTT_DATA_MSG: Byte = -55
        const val PTT_REQUEST_MSG: Byte = -54
        const val PTT_STATUS_MSG: Byte = -53
        /**
         * -1 and -2 are 255 and 254 as unsigned bytes, matching the suffixes.
         */
        const val PASS_THROUGH_MSG_255: Byte = -1
        const val PASS_THROUGH_MSG_254: Byte = -2
        const val PERMISSIONS_MSG: Byte = 17

        /**
         * Mutable, unlike its neighbours, and starts equal to PASS_THROUGH_MSG_254.
         */
        var PASSTHROUGH_V2_MSG: Byte = -2
        const val CONNECTION_TYPE_MSG: Byte = 100
        const val STREAM_STATUS_STATUS_MSG : Byte = 101

        // message types MESSAGE_TO_ENCODER
        var EtoS_VIDEO_STREAM_INFO_MSG: Byte = 0x1
        /**
         * The encoder-direction codes start over at 1, so they overlap the viewer codes above and
         * must be read only on encoder traffic.
         */
        var EtoS_AUDIO_STREAM_INFO_MSG: Byte = 0x2
        var EtoS_STOPPED_SENDING_MSG: Byte = 0x3
        var EtoS_RESTART_SENDING_MSG: Byte = 0x4
        var EtoS_SI_REQUEST_MSG: Byte = 0x5
        var EtoS_STATUS_REPORT_MSG: Byte = 0x6
        var EtoS_PACKET_DATA_MSG: Byte = 0x7
        var EtoS_SI_INIT_MSG: Byte = 0x8
        var EtoS_START_SENDING_MSG: Byte = 0x9
        var EtoS_STOP_SENDING_MSG: Byte = 0xA
        var EtoS_STREAM_ID_MSG: Byte = 0xB
        var EtoS_PING_MSG: Byte = 0xC
        var EtoS_XML_MESSAGE: Byte = 0xD
        var EtoS_INFO_MESSAGE: Byte = 0x11
        var EtoS_ERROR_MESSAGE: Byte = 0xE
        var EtoS_VB20_MSG: Byte = 0x32
        /**
         * Hex negatives mirror the PTT codes above: -0x38 is -56, which is 200 unsigned.
         */
        var EtoS_PTT_INIT_MSG: Byte = -0x38
        var EtoS_PTT_DATA_MSG: Byte = -0x37
        var EtoS_PTT_REQUEST_MSG: Byte = -0x36
        var EtoS_PTT_STATUS_MSG: Byte = -0x35
        var EtoS_PASSTHROUGH_V2_MSG: Byte = -0x2

        /**
         * Video type values, kept apart from the message type codes.
         */
        var EtoS_VIDEOTYPE_SI: Byte = 0x1
        var EtoS_VIDEOTYPE_PLAY: Byte = 0x2

        // constants
        val PTZ_UP: Byte = 1
        /**
         * PTZ commands run from 1 to 21 with no gaps, each a plain val rather than const.
         */
        val PTZ_DOWN: Byte = 2
        val PTZ_LEFT: Byte = 3
        val PTZ_RIGHT: Byte = 4
        val PTZ_UP_LEFT: Byte = 5
        val PTZ_UP_RIGHT: Byte = 6
        val PTZ_DOWN_LEFT: Byte = 7
        val PTZ_DOWN_RIGHT: Byte = 8
        val PTZ_ZOOM_IN: Byte = 9
        val PTZ_ZOOM_OUT: Byte = 10
        val PTZ_FOCUS_NEAR: Byte = 11
        val PTZ_FOCUS_FAR: Byte = 12
        val PTZ_IRIS_OPEN: Byte = 13
        val PTZ_IRIS_CLOSE: Byte = 14
        val PTZ_HOME: Byte = 15
        val PTZ_GOTO_PRESET: Byte = 16
        val PTZ_SET_PRESET: Byte = 17
        val PTZ_STOP: Byte = 18
        val PTZ_SET_AUXILIARY: Byte = 19
        val PTZ_START_TOUR: Byte = 20
        val PTZ_LOCK: Byte = 21

        /**
         * Mutable float shared by every reader of this companion.
         */
        var SCALE_FACTOR = 0.05f
    }
}
