/*
 * Mutable holder for one stream entry; the XML parser fills the name, online text and device ID
 * from attributes, while the other fields keep their defaults.
 */
package com.zenveria.android.combined.model

class StreamListItem () {

    var isFavourite: Boolean = false
    var isOnline: Boolean = false
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var streamName: String = ""
    var streamID: String = ""
    var streamOnline: String = ""
    var isSelected: Boolean = true
    var is_checked: Boolean = true
    var encoderType: EncoderTypeEnum = EncoderTypeEnum.Unknown



}
