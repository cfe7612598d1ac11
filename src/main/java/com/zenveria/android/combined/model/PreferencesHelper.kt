package com.zenveria.android.combined.model

import android.content.Context
import android.content.SharedPreferences

class PreferencesHelper(var context: Context) {
    //names for viewer shared prefs
    val viewerFileName = "zenveria_viewer";
    //names for encoder shared prefs
    val encoderFileName = "zenveria_encoder";
    //shared preferences for viewer
    private val viewerPreferences: SharedPreferences = context.getSharedPreferences(viewerFileName, Context.MODE_PRIVATE)
    //shared preferences for encoder
    private val encoderPreferences: SharedPreferences = context.getSharedPreferences(encoderFileName, Context.MODE_PRIVATE)

    //prefixes for server keys
    private val encoderServer = "encoder:"
    private val viewerServer = "viewer:"

    /**
     * Recording variable
     */

    private val IS_REC = "is_rec"


    /**
     * Kept in the encoder file, and false when never set.
     */
    var isRec: Boolean
        get() = encoderPreferences.getBoolean(IS_REC, false)
        set(value) = encoderPreferences.edit().putBoolean(IS_REC, value).apply()

    // get first login status for viewer
    fun isFirstLogin(): Boolean {
        // Stays true until saveViewerSettings stores false.
        return viewerPreferences.getBoolean("viewer_first_login", true)
    }

    //get settings of last active server of viewer
    fun getViewerSettings(): String? {
        val code = viewerPreferences.getString("viewer_last_server", null)
        // The stored last-server value is already a full key (prefix plus code), so it is used
        // directly to fetch the settings string. A missing or blank value gives null without a
        // second lookup.
        return if (code != null && code.isNotBlank()) viewerPreferences.getString(code, null)
        else null
    }

    //get settings of 3 saved servers of viewer
    fun getViewerServers(): List<String> {
        var returnList = mutableListOf<String>()
        // Always returns exactly 3 entries, with "" for slots never saved.
        for (i in 0..2) {
            var savedServer = viewerPreferences.getString("viewer_server${i}", null) ?: ""
            returnList.add(savedServer)
        }
        return returnList
    }

    //try another server for viewer
    fun viewerTryAnother(host: String, port: Int): String? {
        return viewerPreferences.getString(viewerServer + host + ":" + port, null)
    }

    //save settings of the server to viewer, and set as last active server
    fun saveViewerSettings(serverCode: String, viewerString: String) {
        viewerPreferences.edit().putString(viewerServer + serverCode, viewerString).apply()
        // Stores the prefixed key, not the bare code, so getViewerSettings and checkIfSame can use
        // it as is.
        viewerPreferences.edit().putString("viewer_last_server", viewerServer + serverCode).apply()
        viewerPreferences.edit().putBoolean("viewer_first_login", false).apply()
    }

    //send 3 servers to save for viewer
    fun saveViewerServer(list: List<String>) {
        // The list needs at least 3 elements, or list[i] throws. Elements past index 2 are
        // ignored.
        for (i in 0..2) viewerPreferences.edit().putString("viewer_server${i}", list[i]).apply()
    }

    fun checkIfSame(host: String, port: Int): Boolean {
        return viewerPreferences.getString("viewer_last_server", null) == viewerServer + host + ":" + port
    }

    //save favourite stream list for viewer
    fun saveViewerFavourites(favString: String) {
        viewerPreferences.edit().putString("viewer_favourite_streams", favString).apply()
    }

    //get favourite stream list for viewer
    fun getFavouriteList(): List<String> {
        // The default " " makes split return a single " " entry rather than an empty list when
        // nothing is saved. The same happens after clearViewer, since putting null removes the
        // key.
        val streamString = viewerPreferences.getString("viewer_favourite_streams", " ")!!
        return streamString.split("@")
    }

    //get the position of saved default server for viewer
    fun getDefaultServer(): Int {
        return viewerPreferences.getInt("viewer_default_server", 0)
    }

    //save the default server for viewer (position)
    fun saveDefaultServer(number: Int) {
        viewerPreferences.edit().putInt("viewer_default_server", number).apply()
    }

    //save background color for viewer
    fun saveViewerColor(color: Int) {
        viewerPreferences.edit().putInt("viewer_theme_color", color).apply()
    }

    //get background color for viewer
    val viewerColor: Int get() {
        return viewerPreferences.getInt("viewer_theme_color", 0)
    }

    //clear all favourites
    fun clearViewer() {
        viewerPreferences.edit().putString("viewer_favourite_streams", null).apply()
    }


    //get last settings of encoder
    val encoderSettings: String? get() {
        val code = encoderPreferences.getString("encoder_last_server", null)
        return if (code != null && code.isNotBlank()) encoderPreferences.getString(code, null)
        else null
    }

    //get list of servers for encoder
    val encoderServers: List<String> get() {
        val returnList = mutableListOf<String>()
        for (i in 0..2) returnList.add(encoderPreferences.getString("encoder_server${i}", null)
                ?: "")
        return returnList
    }

    //try another server for encoder
    fun encoderTryAnother(host: String, port: Int): String? {
        return encoderPreferences.getString(encoderServer + host + ":" + port, null)
    }

    //check if the given server is the last active one for encoder
    fun encoderCheckIsSame(host: String, port: Int): Boolean {
        return encoderPreferences.getString("encoder_last_server", null) == encoderServer + host + ":" + port
    }

    //get the target profile to look for last preset profile
    val targetProfile: Int get() {
        // The key ends with the default server position, e.g. "encoder_target_profile2". Changing
        // the default server changes which saved profile is read, and a position with none saved
        // gives 0.
        return encoderPreferences.getInt("encoder_target_profile${encoderDefaultServer}", 0)
    }

    //get default server for encoder (position)
    val encoderDefaultServer: Int get() {
        return encoderPreferences.getInt("encoder_default_server", 0)
    }

    //save the target profile to restore last preset profile
    fun saveTargetProfile(id: Int) {
        // Written under the current default server position, so call saveEncoderDefaultServer
        // first if both change.
        encoderPreferences.edit().putInt("encoder_target_profile${encoderDefaultServer}", id)
                .apply()
    }

    //save 3 encoder servers to local storage
    fun saveEncoderServers(serverStrings: List<String>) {
        // Same rule: serverStrings needs at least 3 elements, and any extra are ignored.
        for (i in 0..2) encoderPreferences.edit().putString("encoder_server${i}", serverStrings[i])
                .apply()
    }

    //save default server for encoder (position)
    fun saveEncoderDefaultServer(server: Int) {
        encoderPreferences.edit().putInt("encoder_default_server", server).apply()
    }

    //save settings of the encoder server, and set as last active server
    fun saveEncoderSettings(encoderString: String, serverCode: String) {
        encoderPreferences.edit().putString(encoderServer + serverCode, encoderString).apply()
        encoderPreferences.edit().putString("encoder_last_server", encoderServer + serverCode)
                .apply()

        encoderPreferences.edit().putBoolean("encoder_first_login", false).apply()
    }

    //save background color for encoder
    fun saveEncoderColor(color: Int) {
        encoderPreferences.edit().putInt("encoder_color_theme", color).apply()
    }

    //get background color for encoder
    val encoderColor: Int get() {
        return encoderPreferences.getInt("encoder_color_theme", 0)
    }

    //get first login for encoder
    fun isFirstLoginEncoder(): Boolean {
        return encoderPreferences.getBoolean("encoder_first_login", true)
    }

    //save the current server to encoder memory
    fun saveCurrentServer(serverCode: String) {
        // commit writes synchronously before returning, unlike the apply calls elsewhere. Its
        // boolean result is not used.
        encoderPreferences.edit().putString("encoder_last_server", encoderServer + serverCode)
                .commit()
    }

}
