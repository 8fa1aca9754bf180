/*
 * Pools reusable byte arrays up to a total of maxSize bytes. Each array sits in two lists: lruList
 * in insertion order for eviction, and sizeList sorted by length for lookup. put adds an array and
 * then evicts, and get hands out the smallest array that fits or allocates a new one, all
 * synchronized on the pool.
 */
package com.megvii.liveness;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ByteArrayPool {
    public final List<byte[]> lruList;

    public final List<byte[]> sizeList;

    public int currentSize;

    public final int maxSize;

    public static final Comparator<byte[]> BY_SIZE_COMPARATOR = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] lhs, byte[] rhs) {
            return lhs.length - rhs.length;
        }
    };

    public synchronized void put(byte[] android) {
        if (android != null && android.length <= this.maxSize) {
            this.lruList.add(android);
            // The insertion point keeps sizeList ascending: with lengths [4, 8, 16], a 10-byte
            // array gets -3, so pos becomes 2.
            int pos = Collections.binarySearch(this.sizeList, android, BY_SIZE_COMPARATOR);
            if (pos < 0)
                pos = -pos - 1;
            this.sizeList.add(pos, android);
            this.currentSize += android.length;
            trimToSize(this.maxSize);
        }
    }

    private synchronized void trimToSize(int size) {
        while (this.currentSize > size) {
            // The oldest arrays go first until the total fits.
            byte[] android = this.lruList.remove(0);
            this.sizeList.remove(android);
            this.currentSize -= android.length;
        }
    }

    public ByteArrayPool(int maxSize) {
        this.lruList = new LinkedList<byte[]>();
        this.sizeList = new ArrayList<byte[]>(64);
        this.currentSize = 0;
        this.maxSize = maxSize;
    }

    public synchronized byte[] get(int len) {
        // Since sizeList is ascending, the first array at least len long is the smallest fit, and
        // it may be longer than len.
        for (int i = 0; i < this.sizeList.size(); i++) {
            byte[] bytes = this.sizeList.get(i);
            if (bytes.length < len)
                continue;
            this.currentSize -= bytes.length;
            this.sizeList.remove(i);
            this.lruList.remove(bytes);
            return bytes;
        }
        return new byte[len];
    }
}
