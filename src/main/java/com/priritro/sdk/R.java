package com.priritro.sdk;

/**
 * Automatic generated R doc class
 */
public final class R {

    private R() {
    }

    /**
     * Sub dimen(dimen) R class
     */
    public static final class dimen {

        //Elements
        public static final int activity_horizontal_margin = 0x7f06004b;

        private dimen() {
        }

    }

}
