/*
 * Pairs frame bytes with a timestamp in microseconds, from the monotonic System.nanoTime clock
 * unless one is given.
 */
package com.megvii.liveness;

public class ByteFrame {
    public byte[] bytes;
    public long timestamp;

    public ByteFrame(byte[] bytes) {
        this.bytes = bytes;
        this.timestamp = System.nanoTime() / 1000;
    }

    public ByteFrame(byte[] bytes, long timestamp) {
        this.bytes = bytes;
        this.timestamp = timestamp;
    }
}
