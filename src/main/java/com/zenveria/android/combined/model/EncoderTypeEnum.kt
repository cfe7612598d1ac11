/*
 * Kinds of encoder, looked up from a numeric code.
 */
package com.zenveria.android.combined.model

enum class EncoderTypeEnum(value: Int) {
    Zenveria(0),VB20(1),Mobile(2), Unknown(255);
    companion object {
        /**
         * Codes 0 to 2 map one to one; anything else, such as 3 or 255, gives Unknown.
         */
        fun getByValue(value: Int): EncoderTypeEnum {
            return when(value) {
                0 -> Zenveria
                1 -> VB20
                2 -> Mobile
                else -> Unknown
            }
        }
    }
}
