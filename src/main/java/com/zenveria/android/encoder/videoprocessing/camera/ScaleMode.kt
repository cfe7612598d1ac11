/*
 * Mutable scale settings: x and y start at zero, zoom at one.
 */
package com.zenveria.android.encoder.videoprocessing.camera

class ScaleMode {
    var xScale = 0.0
    var yScale = 0.0
    var zoomScale = 1.0
}
