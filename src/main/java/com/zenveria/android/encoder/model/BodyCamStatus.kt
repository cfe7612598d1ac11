/*
 * Groups constants for a device's status LEDs in enums nested in a companion object: named LED
 * states, ASCII-encoded numeric strings and Linux sysfs LED file paths.
 */
package com.zenveria.android.encoder.model

import java.nio.charset.Charset

class BodyCamStatus {
    companion object {
        enum class Statuses {
            ALL_OFF,
            RED_ON,
            RED_OFF,
            GREEN_ON,
            GREEN_OFF,
            GREEN_BLINKING
        }

        /**
         * Each value is its decimal digits as ASCII bytes, the text form sysfs attribute files
         * take; for example, VALUE_255 holds three bytes.
         */
        enum class ByteValues(val value: ByteArray) {
            VALUE_0("0".toByteArray(Charset.forName("ASCII"))),
            VALUE_1("1".toByteArray(Charset.forName("ASCII"))),
            VALUE_10("10".toByteArray(Charset.forName("ASCII"))),
            VALUE_50("50".toByteArray(Charset.forName("ASCII"))),
            VALUE_255("255".toByteArray(Charset.forName("ASCII"))),
        }


        enum class BodycamStrings(val value: String) {
            RED("/sys/class/leds/aw2013_right_red/brightness"),
            GREEN("/sys/class/leds/aw2013_right_green/brightness"),
            GREEN_BLINK("/sys/class/leds/aw2013_right_green/blink")
        }
    }
}
