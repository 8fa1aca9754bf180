package com.bralevex.library.http.util;

import android.os.SystemClock;

/**
 * Server-synchronised clock: each API answer's Date header sets the offset between the server's
 * clock and the device's; until the first answer the device clock is used.
 */
public enum VenusTimeManager {
    INSTANCE;

    private volatile long serverTimeAtSync;
    private volatile long elapsedAtSync = -1;

    public void sync(long serverTime) {
        serverTimeAtSync = serverTime;
        elapsedAtSync = SystemClock.elapsedRealtime();
    }

    public long getServerTime() {
        long elapsed = elapsedAtSync;
        return elapsed < 0 ? System.currentTimeMillis() : serverTimeAtSync + SystemClock.elapsedRealtime() - elapsed;
    }

    /** The last sync, as logged beside a location time that differs from the server's clock. */
    public String getTimerConfig() {
        return "serverTimeAtSync=" + serverTimeAtSync + ",elapsedAtSync=" + elapsedAtSync;
    }
}
