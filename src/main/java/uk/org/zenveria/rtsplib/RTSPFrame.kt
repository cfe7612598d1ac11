/*
 * Holds one frame's bytes together with its sec and usec timestamp.
 */
package uk.org.zenveria.rtsplib

internal class RTSPFrame(val bytes: ByteArray, val sec: Long, val usec: Long) {
}
