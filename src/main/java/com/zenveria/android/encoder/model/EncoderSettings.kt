/*
 * Holds the app's configurable options as mutable fields with defaults, in general, live, bodycam,
 * profile and permission groups. Construction fills profiles with eight CodingProfile instances
 * and then presets each one's frame rate, bitrate and resolution. Each profile's name is built
 * from those three values. Resolution text comes from the shared profileResolutionList in the
 * companion object, so the presets depend on that list's order and on it having at least five
 * entries.
 */
package com.zenveria.android.encoder.model

import com.zenveria.android.viewer.model.VMServer

class EncoderSettings {
    companion object {
        /**
         * resetProfilesTo16x9 reads indexes 0 to 4 directly, so reordering this list changes the
         * presets and shortening it throws IndexOutOfBoundsException.
         */
        val profileResolutionList = arrayListOf(
            "640*360 Small",
            "800*450 Medium",
            "1024*576 Large",
            "1280*720 HD",
            "1920*1080 Full HD"
        )
    }

    //General
    var isFirstLogin = true
    var targetProfile = 0
    var h265 = false
    var archivemaxsize = 1000F
    var archiveAudio = false
    var defaultProfile = ""

    //Live
    var layout = 0
    var defaultServer = 0
    var autoConnect = true

    //Bodycam
    var defaulttorch = false
    var videosource = 0
    var preeventBuffer = false
    var preeventBufferDuration = 0
    var pttAudio = false
    var pttPress = false
    var leftHand = false
    var dateTimeOverlay = false
    var btMic = false
    var recordAudio = false
    var recordingSelection = 0
    var liveAudio = true
    var sendlocation = false
    var liveVideo = true

    //Profiles
    var autoIncrementProfile = false
    var progressiveProfile = false
    var autoChangeProfile = false
    var profileAutoChangeTime = 0
    var profileDecreaseTime = 10
    /**
     * Starts with three default VMServer entries and is converted to a mutable list so entries can
     * be added or removed.
     */
    var servers = arrayOf(VMServer(), VMServer(), VMServer()).toMutableList()
    var profiles = mutableListOf<CodingProfile>()
    var rtspsources = mutableListOf<RTSPServer>()

    //Permissions
    var rtspSourcesPermission = true
    var timeDateOverlayPermission = true
    var autoConnectPermission = true
    var liveVideoPermission = true
    var liveAudioPermission = true
    var pttAudioPermission = true
    var bluetoothMicPermission = true
    var recordingPermission = true
    var sendLocationPermission = true
    var autoIncrementProfilePermission = true
    var autoChangeProfilePermission = true
    var resetProfilesPermission = true
    var profileEditingPermission = true

    var themecolour = ""
    var useExternalStoreage = true


    /**
     * Kotlin runs property initializers and init blocks in declaration order, so profiles already
     * exists here; this adds eight profiles, indexes 0 to 7, and then presets them.
     */
    init {
        for (i in 0..7) {
            profiles.add(CodingProfile())
        }
        resetProfilesTo16x9()
    }

    var scalingSelection = 1

    /**
     * Walks each profile by index and assigns a fixed preset to indexes 0 to 6; index 7 and any
     * higher index fall to the else branch, which repeats the index-0 preset. For example, index 3
     * gets 25 fps, 2000 kbps and resolution entry 2, so its name becomes "1024*576 Large 25fps
     * 2000kbps".
     */
    private fun resetProfilesTo16x9() {
        val profilesres = profiles.size
        for (i in 0 until profilesres) {
            when (i) {

                0 -> {
                    profiles[i].frames = 25
                    profiles[i].bitrate = 700
                    profiles[i].resolution = profileResolutionList[0]
                    // Joins resolution, frames and bitrate into the name, so index 0 becomes
                    // "640*360 Small 25fps 700kbps".
                    profiles[i].name =
                        profiles[i].resolution + " " + profiles[i].frames + "fps " + profiles[i].bitrate + "kbps"
                }
                1 -> {
                    profiles[i].frames = 25
                    profiles[i].bitrate = 1000
                    profiles[i].resolution = profileResolutionList[1]
                    profiles[i].name =
                        profiles[i].resolution + " " + profiles[i].frames + "fps " + profiles[i].bitrate + "kbps"
                }
                2 -> {
                    profiles[i].frames = 10
                    profiles[i].bitrate = 800
                    profiles[i].resolution = profileResolutionList[2]
                    profiles[i].name =
                        profiles[i].resolution + " " + profiles[i].frames + "fps " + profiles[i].bitrate + "kbps"
                }

                // Uses the same resolution entry as index 2, but with a higher frame rate and
                // bitrate.
                3 -> {
                    profiles[i].frames = 25
                    profiles[i].bitrate = 2000
                    profiles[i].resolution = profileResolutionList[2]
                    profiles[i].name =
                        profiles[i].resolution + " " + profiles[i].frames + "fps " + profiles[i].bitrate + "kbps"
                }
                4 -> {
                    profiles[i].frames = 10
                    profiles[i].bitrate = 1000
                    profiles[i].resolution = profileResolutionList[3]
                    profiles[i].name =
                        profiles[i].resolution + " " + profiles[i].frames + "fps " + profiles[i].bitrate + "kbps"
                }
                5 -> {
                    profiles[i].frames = 30
                    profiles[i].bitrate = 3000
                    profiles[i].resolution = profileResolutionList[3]
                    profiles[i].name =
                        profiles[i].resolution + " " + profiles[i].frames + "fps " + profiles[i].bitrate + "kbps"
                }
                6 -> {
                    profiles[i].frames = 25
                    profiles[i].bitrate = 4000
                    profiles[i].resolution = profileResolutionList[4]
                    profiles[i].name =
                        profiles[i].resolution + " " + profiles[i].frames + "fps " + profiles[i].bitrate + "kbps"
                }
                else -> {
                    profiles[i].frames = 25
                    profiles[i].bitrate = 700
                    profiles[i].resolution = profileResolutionList[0]
                    profiles[i].name =
                        profiles[i].resolution + " " + profiles[i].frames + "fps " + profiles[i].bitrate + "kbps"
                }
            }
        }
    }

    var fpsSelection = 1
}
