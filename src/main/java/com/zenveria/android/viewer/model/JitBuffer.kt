/*
 * Queues byte payloads in a fixed ring of reusable slots between a writer calling putStuff and a
 * reader calling getStuff, both under one lock. Each read measures how long its item waited.
 * minWait tracks the shortest recent wait and triggers early dropping. latency grows with queue
 * length and falls by one per read. Once the queue is empty, one extra read repeats the last item.
 */
package com.zenveria.android.viewer.model

import org.joda.time.DateTime

class JitBuffer(private val maxItems: Int, private val reserveSize: Int) {
    var minWait: Long = 0
    private val creep = 1
    private val targetShortWait = 30
    private var repeats = 0
    private val repeatsOnEmpty = 1
    /**
     * head is the last slot read, starting at -1; tail is the next slot to write.
     */
    private var head = -1
    private var tail = 0
    private val listOfItems = mutableListOf<JBItem>()
    var latency = 20
    private val lock = Any()
    var lastWait: Long = 0
    var length: Int = 0

    private class JBItem(size: Int) {
        var added = 0L;
        var data: ByteArray
        var size = 0;

        init {
            added = DateTime.now().millis;
            data = ByteArray(size);
        }
    }

    init {
        for (k in 0 until maxItems) {
            listOfItems.add(JBItem(reserveSize))
        }
    }

    fun reset() {
        listOfItems.clear()
        for (k in 0 until maxItems) {
            listOfItems.add(JBItem(reserveSize))
        }
        head = -1;
        tail = 0;
        repeats = 0;
        length = 0;
        minWait = 0;
        latency = 20;
        lastWait = 0;

    }

    fun putStuff(data: ByteArray, offset: Int, length: Int) {
        // With no reserve, the slot keeps the caller's array itself, so only writes starting at
        // offset 0 or covering the whole array are accepted; any other write is dropped silently.
        if (reserveSize == 0) {
            if (offset == 0 || data.size == length) {

            } else {
                return;
            }

        }
        synchronized(lock) {
            //if things maxlength, ditch the oldest stuff  (move item)
            if (this.length == listOfItems.size || minWait > targetShortWait) {
                getStuff();
                if (minWait > 20) {
                    minWait -= 20;
                } else
                    minWait = 0;
            }


            listOfItems[tail].added = DateTime.now().millis;

            if (reserveSize > 0) {

                if (listOfItems[tail].data.size == 0 || listOfItems[tail].data.size < length) {
                    listOfItems[tail].data = ByteArray(length)
                }
                data.copyInto(listOfItems[tail].data, 0, offset, offset + length)
            } else {
                listOfItems[tail].data = data;
            }
            listOfItems[tail].size = length;
            tail = ++tail % listOfItems.size

            this.length++;
            // For example, five queued items raise latency to at least 100.
            if (latency < this.length * 20)
                latency = this.length * 20;
            repeats = repeatsOnEmpty;
        }
    }

    fun getStuff(): Pair<ByteArray, Int> {
        var retData: ByteArray? = null
        var retSize = 0;
        synchronized(lock) {

            if (length > 0 || repeats > 0) {

                if (length > 0) {
                    head = ++head % listOfItems.size
                    length--;

                    lastWait = DateTime.now().millis - listOfItems[head].added;
                    if (lastWait <= minWait)
                        minWait = lastWait;
                    else
                        minWait += creep;
                } else {
                    lastWait = 0;
                    minWait = 1;
                    repeats--;
                }
                latency -= creep;
                retData = listOfItems[head].data
                retSize = listOfItems[head].size;
            } else {
                lastWait = 0;
            }

        }
        // The array is the slot's own buffer and may be longer than the returned size; a later put
        // can overwrite it.
        return Pair(retData ?: ByteArray(0), retSize)

    }

}
