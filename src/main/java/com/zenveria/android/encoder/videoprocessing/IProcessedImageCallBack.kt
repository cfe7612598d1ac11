package com.zenveria.android.encoder.videoprocessing

/**
 * Receives each frame after it is processed for preview, along with its size and rotation.
 */
interface IProcessedImageCallBack {
    /**
     * Notification when an frame has been processed for preview
     * @param data the image data
     * @param width the width of the iamge
     * @param height the height of the image
     * @param rotation the rotation of the image
     */
    fun onImageProcessedForPreview(data: ByteArray, width: Int, height: Int, rotation: Int)
}
