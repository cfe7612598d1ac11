@file:JvmName("BaseEncoderFragmentKt")

package com.zenveria.android.encoder.view

const val ENCODER_TARGET_PROFILE = "encoder_target_profile"
const val ENCODER_COLOR_THEME = "encoder_color_theme"
const val ENCODER_LAST_SERVER = "encoder_last_server"
const val ENCODER_DEFAULT_SERVER = "encoder_default_server"
const val ENCODER_SERVER = "encoder_server"
const val ENCODER_FIRST_LOGIN = "encoder_first_login"

/**
 * Each list's order fixes which entry an index selects, so reordering changes the meaning of
 * stored indices.
 */
val transportList = arrayListOf("UDP", "TCP", "Multicast")
val orientationList = arrayListOf("Landscape", "Landscape (Left-Handed)", "Portrait")
