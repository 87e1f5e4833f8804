/*
 * Listener wrapper. A success is not forwarded with its data; instead it schedules an O000OO00
 * that calls the handler's O00000oo with the wrapped listener. Errors and cancels pass straight to
 * the listener that the handler's O00000oO returns.
 */
package com.umeng.O0000O0o.O000000o;

import com.umeng.socialize.O0000OOo_2;
import com.umeng.socialize.O00000Oo.O00000o;

import java.util.Map;

class O000O0o implements O0000OOo_2
{
  final O000000o bBN;
  final O0000OOo_2 bpk;

  O000O0o(O000000o handler, O0000OOo_2 listener)
  {
    this.bBN = handler;
    this.bpk = listener;
  }

  public void O000000o(O00000o platform, int action, Map data)
  {
    // The platform, action and data arguments are dropped here. The task is handed to
    // O00000o0.O000000o with the flag true.
    O000OO00 completeTask = new O000OO00(this);
    com.umeng.socialize.O00000o0.O000000o.O000000o(completeTask, true);
  }

  public void O000000o(O00000o platform, int action, Throwable error)
  {
    O0000OOo_2 listener = bBN.O00000oO(bpk);
    listener.O000000o(platform, action, error);
  }

  public void onCancel(O00000o platform, int action)
  {
    O0000OOo_2 listener = bBN.O00000oO(bpk);
    listener.onCancel(platform, action);
  }

  public void O00000o0(O00000o platform)
  {
  }
}
