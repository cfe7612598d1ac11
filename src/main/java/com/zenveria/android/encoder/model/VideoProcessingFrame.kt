package com.zenveria.android.encoder.model

import com.zenveria.android.encoder.videoprocessing.ImageType

/**
 * Class used as data storage for image.
 * It contains image data, metadata about resolution and rotation, also contains ImageType,
 * which describes one of supported image formats.
 * @param rotationDegree Value of rotation in degrees.
 * @param width Width of image.
 * @param height Height of image.
 * @param bytes Bytes array of image data.
 * @param awidth Real width of image, used to correctly read bytes array according to image type.
 * @param aheight Real height of image, used to correctly read bytes array according to image type.
 * @param imageType Supported image type, describing format of [bytes].
 * @see com.zenveria.android.encoder.videoprocessing.ImageType
 */
class VideoProcessingFrame(val bytes: ByteArray?, val width: Int, val height: Int, val abytes: ByteArray?, val awidth: Int, val aheight: Int, val rotationDegree: Int, val imageType: ImageType)  {}
