package com.umeng.socialize;

/**
 * Stand-in for umeng share's configuration, which is not served: its debug switch.
 */
public class O000000o_2 {

    public static boolean DEBUG;
}
