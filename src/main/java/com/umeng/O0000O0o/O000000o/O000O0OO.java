/*
 * Background task that fetches the URL built in the StringBuilder and parses the response as JSON.
 * It stores the bundled response on the handler, adds the app credentials and a uid, and posts the
 * map to an O000O0o0 for delivery. Empty or failing responses go to the handler's oOO0OooO
 * instead.
 */
package com.umeng.O0000O0o.O000000o;

import android.os.Bundle;

import com.umeng.socialize.O0000OOo_2;
import com.umeng.socialize.O0000Oo0.O0000OOo;

import java.util.Map;

class O000O0OO implements Runnable
{
  final O000000o bBO;
  final O0000OOo_2 bBR;
  final StringBuilder bBQ;

  O000O0OO(O000000o handler, StringBuilder urlBuilder, O0000OOo_2 listener)
  {
    this.bBO = handler;
    this.bBQ = urlBuilder;
    this.bBR = listener;
  }

  @Override
  public void run() {
    // fetch the user profile, add the app credentials and deliver it on the main thread
    String responseText = O000OO.a(bBQ.toString());
    try
    {
      Map jsonMap = O0000OOo.Oo000O(responseText);
      // O000OO.a returns "" or a "##"-prefixed message rather than throwing. An unusable response
      // therefore arrives here as a null or empty map, or as an exception caught below.
      if ((jsonMap == null) || (jsonMap.size() == 0))
      {
        bBO.oOO0OooO();
        return;
      }

      Bundle bundle = bBO.Oo00O(responseText);
      bBO.O0000OoO(bundle);

      jsonMap.put("aid", bBO.bBI.aVA);
      jsonMap.put("as", bBO.bBI.oOOOo00O);
      // uid mirrors openid, so it is null when the response has no openid.
      jsonMap.put("uid", jsonMap.get("openid"));
      jsonMap.put("unionid", jsonMap.get("unionid"));

      com.umeng.socialize.O00000o0.O000000o.O00000oo(new O000O0o0(this, jsonMap));
    }
    catch (Exception e)
    {
      bBO.oOO0OooO();
    }
  }
}
