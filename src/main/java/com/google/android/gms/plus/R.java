package com.google.android.gms.plus;

/**
 * Declares values in com.google.android.gms.plus.R.
 */
public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int ic_plusone_medium_off_client         = 0x7f050019;
        public static final int ic_plusone_small_off_client          = 0x7f05001a;
        public static final int ic_plusone_standard_off_client       = 0x7f05001b;
        public static final int ic_plusone_tall_off_client           = 0x7f05001c;
    }
}
