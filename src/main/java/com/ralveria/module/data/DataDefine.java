package com.ralveria.module.data;

/**
 * The platform's items as the dialogs show them.
 */
public class DataDefine {
    /** A game server: where it is, its game source, its measured delay in ms (-1 unreachable) and its state (0 normal, 1 busy, 2 full). */
    public static class ItemDataListVer {
        public String area;
        public String address;
        public String gameSrc;
        /**
         * Starts at -1, the same value as unreachable, so a server not yet measured reads as
         * unreachable.
         */
        public int delay = -1;
        public int state;
    }

    /** A product: the play time it buys in seconds and its price. */
    public static class ItemDataListHor {
        public int time;
        public String price;
    }
}
