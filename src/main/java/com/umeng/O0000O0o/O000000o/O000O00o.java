/*
 * Callback that routes each incoming request by its O000oo type code to one of two static handler
 * methods. Its result callback does nothing.
 */
package com.umeng.O0000O0o.O000000o;

import com.umeng.O0000O0o.O00000Oo.O00000Oo;
import com.umeng.O0000O0o.O00000Oo.O00000o0;
import com.umeng.O0000O0o.O00000Oo.O0000OOo;

class O000O00o implements O0000OOo
{
  final O000000o bBE;

  O000O00o(O000000o handler)
  {
    this.bBE = handler;
  }

  public void O000000o(O00000o0 request)
  {
    // dispatch by the request's type code
    int i = request.O000oo();
    // Code 1 is cast to O0000o0 and code 2 to O00oOooO before the call, so a request whose class
    // does not match its code throws ClassCastException. Any other code is ignored.
    switch (i) {
    case 1:
      O000000o.access$5800(bBE, (com.umeng.O0000O0o.O00000Oo.O0000o0)request);
      break;
    case 2:
      O000000o.access$6600(bBE, (com.umeng.O0000O0o.O00000Oo.O00oOooO)request);
    }
  }

  public void O000000o(O00000Oo result)
  {
  }
}
