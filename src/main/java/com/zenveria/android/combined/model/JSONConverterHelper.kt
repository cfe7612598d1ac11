/*
 * Converts viewer profiles, encoder settings and server records to and from JSON text through one
 * shared Gson instance built with default options.
 */
package com.zenveria.android.combined.model

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zenveria.android.encoder.model.EncoderSettings
import com.zenveria.android.viewer.model.VMServer
import com.zenveria.android.viewer.model.ViewerProfile

class JSONConverterHelper {
    /**
     * Built once per helper and reused for every conversion in both directions.
     */
    private val gson: Gson

    init {
        gson = GsonBuilder().create()
    }

    fun convertJSONtoVSettings(json: String): ViewerProfile {
        return gson.fromJson(json, ViewerProfile::class.java)
    }

    fun convertJSONtoESettings(json: String): EncoderSettings {
        return gson.fromJson(json, EncoderSettings::class.java)
    }

    fun convertVSettingstoJSON(viewer: ViewerProfile): String {
        return gson.toJson(viewer)
    }

    fun convertESettingstoJSON(encoder: EncoderSettings): String {
        return gson.toJson(encoder)
    }

    fun convertViewerServertoJSON(server: VMServer): String {
        return gson.toJson(server)
    }

    /**
     * Serialises the same VMServer type as convertViewerServertoJSON, so both give identical JSON
     * for equal input.
     */
    fun convertEncoderServertoJSON(server: VMServer): String {
        return gson.toJson(server)
    }

    /**
     * Reads JSON from either server method back into a VMServer; Gson throws on malformed JSON.
     */
    fun convertJSONtoServer(server: String): VMServer {
        return gson.fromJson(server, VMServer::class.java)
    }
}
