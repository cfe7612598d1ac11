/*
 * Pairs a held NAL buffer with its timestamp until decoding can start.
 */
package com.zenveria.android.viewer.api

class NalCache(val nalData32: ByteArray, val timeStamp: Long)
