/*
 * Walks a host list in order, one host per call to next; call hasNext first, because next past the
 * end throws IndexOutOfBoundsException.
 */
package com.megvii.liveness;

import java.util.ArrayList;

public class HostSelector {
    public final ArrayList<String> hosts;
    public int index = 0;

    public HostSelector(ArrayList<String> hosts) {
        this.hosts = hosts;
    }

    public boolean hasNext() {
        return index < hosts.size();
    }

    public String next() {
        return hosts.get(index++);
    }
}
