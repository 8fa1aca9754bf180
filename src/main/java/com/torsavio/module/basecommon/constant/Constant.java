package com.torsavio.module.basecommon.constant;

/**
 * App-wide constants.
 */
public final class Constant {

    private Constant() {
    }

    /**
     * How the finished order's bill was sent: a normal order, or one followed by a relay order.
     */
    public enum SendOrderType {
        NORMAL(1),
        RELAY(2);

        private final int type;

        SendOrderType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
