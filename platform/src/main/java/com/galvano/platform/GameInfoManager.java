package com.galvano.platform;

public class GameInfoManager {

    /** The store a game sells through (meta-data com.galvano.platform.market), with its code for the billing server. */
    public enum Market {
        /**
         * code is the value the billing server gets. Constants are matched by name against the
         * market meta-data, so renaming one breaks manifests that use it.
         */
        GOOGLE(1, true), GOOGLE_BETA(2, true), ONESTORE(3, true), MYCARD(4, false), NSTORE(5, false);

        final int code;
        /** whether owned items are restored (re-consumed) after billing setup */
        final boolean consumable;

        Market(int code, boolean consumable) {
            this.code = code;
            this.consumable = consumable;
        }
    }
}
