/*
 * Describes one recorded video file with text fields and a camera byte, all blank until set.
 */
package com.zenveria.android.viewer.model

import org.joda.time.DateTime

class VideoFileData {
    var cameraId: Byte = 0
    var modes: String
    var hardLinks: String
    var user: String
    var group: String
    var fileSize: String
    var date: DateTime
    var fileName: String
    var channelName: String
    var showName: String

    init
    {
        modes = ""
        hardLinks = ""
        user = ""
        group = ""
        fileSize = ""
        // Starts at the Unix epoch rather than the current time.
        date=DateTime(0)
        fileName =""
        channelName =""
        showName =""
    }

}
