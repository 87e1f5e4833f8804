/*
 * Runnable that delivers a stored result map as a WEIXIN success, with action code 0, to the
 * listener the handler resolves from its bBK.
 */
package com.umeng.O0000O0o.O000000o;

import com.umeng.socialize.O0000OOo_2;
import com.umeng.socialize.O00000Oo.O00000o;

import java.util.Map;

class O00oOooO implements Runnable
{
  final O000000o bBN;
  final Map a;

  O00oOooO(O000000o handler, Map result)
  {
    this.bBN = handler;
    this.a = result;
  }

  @Override
  public void run() {
    O0000OOo_2 listener = bBN.O00000oO(bBN.bBK);
    listener.O000000o(O00000o.WEIXIN, 0, a);
  }
}
