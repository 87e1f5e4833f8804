/*
 * Runnable that reports a WEIXIN completion, with action code 1 and a null map, to the listener
 * that the handler's O00000oO returns for the stored listener.
 */
package com.umeng.O0000O0o.O000000o;

import com.umeng.socialize.O0000OOo_2;
import com.umeng.socialize.O00000Oo.O00000o;

import java.util.Map;

class O0000o0 implements Runnable
{
  final O000000o bBN;
  final O0000OOo_2 bpk;

  O0000o0(O000000o handler, O0000OOo_2 listener)
  {
    this.bBN = handler;
    this.bpk = listener;
  }

  @Override
  public void run()
  {
    O0000OOo_2 listener = bBN.O00000oO(bpk);

    listener.O000000o(O00000o.WEIXIN, 1, (Map) null);
  }
}
