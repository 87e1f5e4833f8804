/*
 * Runnable that reports a failure to the listener the handler's O00000Oo gives for bBL. It passes
 * bBJ and a Throwable joining UnKnowCode's message with the bundle's "error" string.
 */
package com.umeng.O0000O0o.O000000o;

import android.os.Bundle;

import com.umeng.socialize.O00000Oo.O0000Oo0;

class O0000o00 implements Runnable
{
  final O000000o bBN;
  final Bundle bBP;

  O0000o00(O000000o handler, Bundle bundle)
  {
    this.bBN = handler;
    this.bBP = bundle;
  }

  @Override
  public void run()
  {
    bBN.O00000Oo(bBN.bBL)
        .O000000o(bBN.bBJ, new Throwable(O0000Oo0.UnKnowCode.getMessage() + bBP.getString("error")));
  }
}
