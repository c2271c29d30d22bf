/* Stand-in for Niagara's com.tridium.httpd.CookieUtil: cookie names are made per port, so that
   stations served on one host keep their cookies apart. */
package com.tridium.httpd;

import javax.servlet.http.HttpServletRequest;

public final class CookieUtil
{
  /** The name followed by "_" and the port the request came to. */
  public static String getCookieName(HttpServletRequest request, String name)
  {
    return name + "_" + request.getLocalPort();
  }

  private CookieUtil() {}
}
