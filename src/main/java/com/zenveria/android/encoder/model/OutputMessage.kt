/*
 * Pairs a byte payload with a timestamp; data must be assigned before it is read.
 */
package com.zenveria.android.encoder.model

class OutputMessage(){
    var timestamp: Long = 0
    lateinit var data: ByteArray
}
