/*
 * Open, mutable set of capability and permission flags describing what a stream offers: access
 * permissions, audio with push-to-talk, video, auxiliaries, and each pan-tilt-zoom move and
 * function; every flag starts false, so a feature counts as absent until something sets it.
 */
package com.zenveria.android.combined.model

open class VmotionFlags() {

    /**
     * Kept as its own flag beside the individual permissions; nothing in this class links it to
     * them.
     */
    var permissions_received : Boolean = false

    var eventAccess_permission : Boolean = false
    var fileAccess_permission: Boolean = false

    var has_audio_stream: Boolean = false
    var has_ptt_support: Boolean = false

    var has_video_stream: Boolean = false

    var ptz_permission: Boolean = false

    var has_auxiliaries: Boolean = false
    /**
     * One flag per pan-tilt direction, covering the eight moves around the centre.
     */
    var has_ptz_up_left: Boolean = false
    var has_ptz_up: Boolean = false
    var has_ptz_up_right: Boolean = false
    var has_ptz_left: Boolean = false
    var has_ptz_right: Boolean = false
    var has_ptz_down_left: Boolean =false
    var has_ptz_down: Boolean = false
    var has_ptz_down_right: Boolean = false
    var has_ptz_zoom_out: Boolean = false
    var has_ptz_zoom_in: Boolean = false
    var has_ptz_focus_far: Boolean = false
    var has_ptz_focus_near: Boolean = false
    var has_ptz_iris_close: Boolean = false
    var has_ptz_iris_open: Boolean = false
    /**
     * Independent of the direction flags; it only says whether speed can vary.
     */
    var has_ptz_variable_speed: Boolean = false
    var has_ptz_store_preset: Boolean = false
    var has_ptz_goto_preset: Boolean = false
    var has_ptz_start_tour: Boolean = false
    var has_ptz_goto_home: Boolean = false
    var has_ptz_stop: Boolean = false


}
