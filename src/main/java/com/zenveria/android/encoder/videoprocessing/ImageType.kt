package com.zenveria.android.encoder.videoprocessing

/**
 *  The image types the processes acn work on
 */
enum class ImageType {
    /**
     * Scale sends any type without its own code to the native side as ARRAY_CODE.
     */
    UNKNOWN,
    RGB,
    RGBA,
    NV12,
    NV21,
    I420,
    YV12,
    QCOM_S4,
    QCOM_S5,
    YUYV
}
