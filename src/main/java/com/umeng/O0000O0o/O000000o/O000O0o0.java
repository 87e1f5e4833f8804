/*
 * Runs the step posted by O000O0OO and delivers the parsed profile map to the listener that the
 * handler resolves from the parent's stored listener.
 */
package com.umeng.O0000O0o.O000000o;

import com.umeng.socialize.O0000OOo_2;
import com.umeng.socialize.O00000Oo.O00000o;
import com.umeng.socialize.O00000Oo.O0000Oo0;

import java.util.Map;

class O000O0o0 implements Runnable
{
  final O000O0OO bBS;
  final Map a;

  O000O0o0(O000O0OO parent, Map jsonMap)
  {
    this.bBS = parent;
    this.a = jsonMap;
  }

  @Override
  public void run() {
    // A non-null "errcode" entry, whatever its value, turns the result into an error: a Throwable
    // built from RequestForUserProfileFailed's message and "errmsg". Otherwise the whole map,
    // credentials included, goes to the success callback with action 0.
    Object errCode = a.get("errcode");
    if (errCode != null) {
      String errMsg = (String)a.get("errmsg");
      Throwable errThr = new Throwable(O0000Oo0.RequestForUserProfileFailed.getMessage() + errMsg);
      O0000OOo_2 listener = bBS.bBO.O00000oO(bBS.bBR);
      listener.O000000o(O00000o.WEIXIN, 0, errThr);
    } else {
      O0000OOo_2 listener = bBS.bBO.O00000oO(bBS.bBR);
      listener.O000000o(O00000o.WEIXIN, 0, a);
    }
  }
}
