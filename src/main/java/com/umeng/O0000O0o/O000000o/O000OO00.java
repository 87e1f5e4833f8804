/*
 * Deferred step that hands the wrapped listener from O000O0o back to the handler's O00000oo.
 */
package com.umeng.O0000O0o.O000000o;

class O000OO00
  implements Runnable
{
  final O000O0o bBT;
  O000OO00(O000O0o wrapper)
  {
    this.bBT = wrapper;
  }

  public void run() {
    bBT.bBN.O00000oo(bBT.bpk);
  }
}
