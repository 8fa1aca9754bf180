/*
 * Callback interface for integer status changes, with one shared Holder instance exposed through
 * the HOLDER constant.
 */
package com.torsavio.module.basecommon.tcp;

public interface ConnectionListener {

    // Shared companion instance
    Holder HOLDER = Holder.INSTANCE;

    void onStatusChanged(int status);

    final class Holder {
        static final Holder INSTANCE = new Holder();

        private Holder() {
        }
    }
}
