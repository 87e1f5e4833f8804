/*
 * Minimal text fetch over URLConnection. The method a opens and connects to the URL, and O000O0o0
 * reads the stream line by line into one string. Failures come back as returned text, not as
 * exceptions.
 */
package com.umeng.O0000O0o.O000000o;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class O000OO
{
  public static String O000O0o0(InputStream inputStream)
  {
    // The reader decodes with the platform default charset.
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
    StringBuilder builder = new StringBuilder();
    try {
      String line;
      while ((line = reader.readLine()) != null) {
        // Each line gets "\n" appended, so the result always ends with a newline. For example, a
        // body of "a\r\nb" yields "a\nb\n".
        builder.append(line + "\n");
      }
    }
    catch (IOException e) {
      // A read error keeps the lines read so far, and the finally block still closes the stream.
      e.printStackTrace();
    }
    finally {
      try {
        inputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return builder.toString();
  }

  public static String a(String url)
  {
    try
    {
      URL baseUrl = new URL(url);
      URLConnection connection = baseUrl.openConnection();
      if (connection == null) {
        return "";
      }
      connection.connect();
      InputStream inputStream = connection.getInputStream();
      if (inputStream == null) {
        return "";
      }
      return O000O0o0(inputStream);
    }
    catch (Exception e) {
      // Any exception, such as a malformed URL or a connect failure, yields "##" plus its message,
      // for example "##null" when the message is null.
      return "##" + e.getMessage();
    }
  }
}
