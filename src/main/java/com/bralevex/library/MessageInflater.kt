/*
 * Decompresses raw deflate messages, using an Inflater with nowrap set, by passing a reused input
 * buffer through an okio InflaterSource. Output goes back into the caller's buffer. When
 * resetBeforeWrite is false, the inflater keeps its state from one message to the next.
 */
package com.bralevex.library

import java.io.Closeable
import java.util.zip.Inflater

import okio.Buffer
import okio.InflaterSource
import okio.Source

class MessageInflater(private val resetBeforeWrite: Boolean) : Closeable {
    private val inputBuffer: Buffer = Buffer()
    private val inflater: Inflater = Inflater(true)
    private val inflaterSource: InflaterSource = InflaterSource(inputBuffer as Source, inflater)

    override fun close() {
        // Closing the source also releases the inflater.
        inflaterSource.close()
    }

    fun inflate(buffer: Buffer) {
        // The previous call must have consumed all of its input.
        require(inputBuffer.size == 0L)
        if (resetBeforeWrite) {
            inflater.reset()
        }
        inputBuffer.writeAll(buffer)
        // 追加 00 00 ff ff 块尾
        inputBuffer.writeInt(65535)

        // The loop reads until the inflater's running byte count covers every byte added for this
        // message.
        val totalBytesIn = inflater.getBytesRead() + inputBuffer.size
        do {
            inflaterSource.readOrInflate(buffer, java.lang.Long.MAX_VALUE)
        } while (inflater.getBytesRead() < totalBytesIn)
    }
}
