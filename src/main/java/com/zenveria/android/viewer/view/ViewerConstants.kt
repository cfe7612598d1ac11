package com.zenveria.android.viewer.view

const val VIEWER_DEFAULT_SERVER = "viewer_default_server"
const val VIEWER_SERVER = "viewer_server"
const val VIEWER_LAST_SERVER = "viewer_last_server"
const val VIEWER_FAVOURITE_STREAMS = "viewer_favourite_streams"
const val VIEWER_FIRST_LOGIN = "viewer_first_login"
const val VIEWER_THEME_COLOR = "viewer_theme_color"

/**
 * Ordered from the shortest lock to none, with "Never" last.
 */
val PTZ_LOCK_LIST = listOf("10 seconds", "30 seconds", "1 minute", "3 minutes", "Never")
