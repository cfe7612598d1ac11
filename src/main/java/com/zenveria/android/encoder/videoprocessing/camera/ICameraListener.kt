/*
 * Declares the callbacks a camera uses to hand over frames: a platform Image with its scale mode,
 * raw byte buffers with an optional second sized buffer, and a restart request.
 */
package com.zenveria.android.encoder.videoprocessing.camera

import android.media.Image
import com.zenveria.android.encoder.videoprocessing.ImageType

public interface ICameraListener {
    fun onReciveImage(image: Image, rotation:Int, scaleMode: ScaleMode)
    @Throws(InterruptedException::class)
    fun onReciveDatas(
        width: Int,
        height: Int,
        imageType: ImageType,
        datas: ByteArray,
        aWidth: Int,
        aHeight: Int,
        adatas: ByteArray?,
        rotation: Int
    )

    fun onReceiveVideoFrame(width: Int, height: Int, imageType: ImageType, datas: ByteArray, rotation: Int)
    fun needRestartCamera()
}
