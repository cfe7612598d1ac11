/*
 * Pairs a stream name with a list of integer pairs.
 */
package com.zenveria.android.viewer.model

data class StreamParams(
    val streamName: String,
    val camStatus: List<Pair<Int, Int>>
)
