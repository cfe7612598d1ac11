/*
 * Lists four PTT_states values and maps an integer back to one of them by its ordinal.
 */
package com.zenveria.android.encoder.videoprocessing.audio

enum class PTT_states {
    TX,
    RX,
    FREE,
    UNAVAILABLE;

    companion object {
        /**
         * Cached once, so lookups do not copy the values array on every call.
         */
        private val values = PTT_states.values()
        //looks up a state by its ordinal
        fun getByValue(value: Int): PTT_states? {
            for (state in values) {
                if(state.ordinal==value)
                    return state

                }
            return null
            }

    }
}
