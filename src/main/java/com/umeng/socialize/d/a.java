/*
 * Declares two conversions, from a d_2 to a Bundle and from a d_2 plus a Bundle to a d_2.
 */
package com.umeng.socialize.d;

import android.os.Bundle;

import com.umeng.socialize.d_2;

public interface a {
    d_2 a(d_2 info, Bundle b);

    Bundle c(d_2 info);
}
