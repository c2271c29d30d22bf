/* Stand-in for Niagara's com.tridium.web.WebUtil: helpers for web pages. */
package com.tridium.web;

import javax.servlet.http.HttpServletRequest;

public final class WebUtil
{
  /** The path that the station's pages are under, ending with "/" (the context path; "/" here). */
  public static String getAbsolutePathBase(HttpServletRequest request)
  {
    String c = request.getContextPath();
    return (c == null ? "" : c) + "/";
  }

  private WebUtil() {}
}
