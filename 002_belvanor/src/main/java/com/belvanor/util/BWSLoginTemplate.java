/*
 * Builds the station's HTML login page and tells the web service where its login resources live.
 * write with a LoginState emits the whole page in one pass, choosing a plain form, a failure
 * notice or a password-reset form by the numeric state. The boolean overload maps failure onto
 * states 1 and 0 and delegates. The page loads its scripts and stylesheet from the web module and
 * hands them values through hidden inputs, while resourceToOrd decides which module serves each
 * login resource path.
 */
package com.belvanor.util;

import com.tridium.httpd.CookieUtil;
import com.tridium.platform.BSystemPlatformService;
import com.tridium.platform.qnx.BSystemPlatformServiceQnx;
import com.tridium.web.WebUtil;
import com.belvanor.component.BWSGlobalConfig;
import com.belvanor.service.BSegManBacnet;

import javax.baja.io.HtmlWriter;
import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BLoginTemplate;
import javax.baja.web.BWebService;
import javax.baja.web.IStateLoginTemplate;
import javax.baja.web.LoginState;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BWSLoginTemplate extends BLoginTemplate implements IStateLoginTemplate
{
  public void write(BWebService service, HttpServletRequest request, HttpServletResponse response, LoginState loginState)
    throws Exception
  {
    // State 0 shows the plain form and 1 adds a failure notice. Any value of 2 or more shows the
    // reset notice, the extra password fields and the reset submit handler.
    int state = loginState.getState();
    HtmlWriter out = new HtmlWriter(response.getWriter());
    String loginUri = "/";
    String absUri = WebUtil.getAbsolutePathBase(request);
    out.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\"");
    out.println("\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
    out.println("<html>");
    out.println("<head>");
    BWSGlobalConfig config = BSegManBacnet.findService().getConfig();
    out.println("  <title>" + config.getStationtitle() + "</title>");
    out.println("  <meta http-equiv='Content-type' content='text/html;' />");
    // The web module's vendor version is added as a query string, so a browser fetches the
    // stylesheet and scripts again when that version changes instead of reusing a cached copy.
    out.println("  <link rel='stylesheet' type='text/css' href='" + absUri + "login/login.css?" + Sys.getRegistry().getModule("web").getVendorVersion() + "'/>");
    out.println("  <script type='text/javascript' src='" + absUri + "login/auth.min.js?" + Sys.getRegistry().getModule("web").getVendorVersion() + "'></script>");
    out.println("  <script type='text/javascript' src='" + absUri + "login/login.js?" + Sys.getRegistry().getModule("web").getVendorVersion() + "'></script>");
    
    out.println("</head>");

    out.println("<body onload='init();'>");

    out.println("<div id='contentwrapper'>");
    out.println("<script type='text/javascript'> ");
    out.println(" if ('ontouchstart' in window) { ");
    out.println("  document.body.className += ' touch-enabled'; ");
    out.println(" } ");
    out.println("</script>");
    out.println("<div align='center'>");
    out.println("<img src='/login/logo' alt='logo'>");
    out.println("</div>");
    out.println("    <br>");
    out.println("<table align='center' id='outertable' <tr=''><tbody><tr><td>");
    if (state == 1) {
      out.println("<div class='failed'>");
      out.println("<b>Login Failed</b><br> Username and/or password invalid.");
      out.println("</div>");
    } else if (state >= 2) {
      out.println("<div class='failed'>");
      out.println("<b>Password Reset</b><br> You are required to reset your password before continuing.");
      out.println("</div>");
    }
    out.println("<div class='top'>");
    // Starts from the station name and replaces it with the configured title; any exception in the
    // lookup leaves the station name in place.
    String station = Sys.getStation().getStationName();
    try {
      station = BSegManBacnet.findService().getConfig().getStationtitle();
    } catch (Exception e) {}
    out.println(station + "</div>");
    out.println("   <br>");
    // Only inputs with a name attribute are posted with this form: token, state and, in the reset
    // state, resetToken. The username and password inputs carry ids only.
    out.println("   <form method='post' action='/login'>");
    out.println("   <table id='formwrapper' align='center'>");
    out.println("   <tbody><tr>");
    out.println("    <td valign='top' class='shrink'><img id='keys' src='/login/keys.png' alt=''></td>");
    out.println("  <td class='expand'>");
    out.println("   <table align='center' id='mainForm'>");
    out.println("   <tbody><tr>");
    out.println("   <td class='shrink'><label>Username:</label></td>");
    out.println("   <td class='expand'><input class='textfield' type='text' id='username' size='20'></td>");
    out.println("  </tr>");
    out.println("  <tr>");
    out.println("  <td class='shrink'><label>Password:</label></td>");
    out.println("  <td class='expand'><input class='textfield' type='password' id='password'></td>");
    out.println("  </tr>");
    if (state >= 2) {
      out.println(" <tr><td colspan='2'><label class='strongPasswordMsg'>Your password must be at least eight characters and contain at least one letter and one number or symbol.</label></td></tr>");

      out.println("<tr><td class='shrink'><label>New<br>Password:</label></td><td class='expand'><input onchange='checkPasswords(true);' onkeyup='checkPasswords(true);' class='textfield passwordValidation' type='password' id='password1' size='20' style='background-image: url(https://localhost/login/fail.png);'></td></tr>");
      out.println("<tr><td class='shrink'><label>Retype<br>Password:</label></td><td class='expand'><input onchange='checkPasswords(true);' onkeyup='checkPasswords(true);' class='textfield passwordValidation' type='password' id='password2' style='background-image: url(https://localhost/login/pass.png);'></td></tr>");
    }
    out.println("  <tr><td colspan='2'><br></td></tr>");
    out.println("  <tr>");
    out.println("  <td colspan='2' align='right'>");
    if (state >= 2) {
      out.println("   <input id='submitButton' type='submit' class='button' value='Login' onclick='return login.doResetPassword();'>");
    } else
      out.println("   <input id='submitButton' type='submit' class='button' value='Login' onclick='return doLogin();'>");
    out.println("   </td>");
    out.println("   </tr>");
    out.println("  </tbody></table>");
    out.println("   </td>");
    out.println(" </tr>");
    out.println(" </tbody></table>");
    // These hidden values hold the authentication scheme tag, the request's cookie name suffix and
    // the absolute path base. They have no name, so they are not posted and only client-side
    // script can read them.
    out.println("  <input type='hidden' id='scheme' value='" + service.getAuthenticationScheme().getTag() + "' />");
    out.println("  <input type='hidden' id='token' name='token' value='' />");
    out.println("  <input type='hidden' id='state' name='state' value='" + state + "' />");
    out.println("  <input type='hidden' id='cookiePostfix' value='" + CookieUtil.getCookieName(request, "") + "'/>");
    out.println("  <input type='hidden' id='absPathBase' value='" + WebUtil.getAbsolutePathBase(request) + "'/>");
    if (state >= 2) {
      out.println("<input type='hidden' id='resetToken' name='resetToken' value=''>");
      
      // Calls checkPasswords(true) after the new-password inputs are written, so they already
      // exist in the page when the call runs.
      out.println("<script type='text/javascript'>");
      out.println("checkPasswords(true);");
      out.println("</script>");
    }

    out.println("  </form>");
    // The footer shows the host id, plus the serial number only when the platform service is the
    // subclass that provides one.
    BSystemPlatformService pfs = (BSystemPlatformService)Sys.getService(BSystemPlatformService.TYPE);
    if ((pfs instanceof BSystemPlatformServiceQnx))
    {
      String serialNumber = ((BSystemPlatformServiceQnx)pfs).getSerialNumber();
      out.println(" <div class='bottom' style='color:#696969'>" + Sys.getHostId() + " - " + serialNumber + "<br/></div>  </td></tr>");
    }
    else
    {
      out.println(" <div class='bottom' style='color:#696969'>" + Sys.getHostId() + "<br/></div>  </td></tr>");
    }
    out.println("</tbody></table>");
    out.println(" </div>");
    
    // Clear the niagara_uri cookie unless it points at a dashboard
    Cookie[] cookies = request.getCookies();
    // Stays 0 unless a cookie named niagara_uri, matched case-insensitively after trimming, has a
    // value containing dashboard; for example, a value of /ord?x/dashboard keeps the cookie.
    int foundDash = 0;
    if (cookies != null)
    {
      for (Cookie c : cookies)
      {
        if (c.getName().trim().equalsIgnoreCase("niagara_uri"))
        {
          if (c.getValue().indexOf("dashboard") >= 0)
          {
            foundDash = 1;
          }
        }
      }
    }
    if (foundDash == 0)
    {
      out.println("<script>");
      // Sets the cookie's expiry to a time before now, which makes the browser delete it for path
      // /.
      out.println("var ex = new Date();ex.setTime(ex.getTime() - 34560000 );document.cookie = 'niagara_uri=; expires='+ex.toGMTString() + '; path=/';");
      out.println("</script>");
    }
    out.println("</body>");
    out.println("</html>");
    out.flush();
    out.close();
  }
  
  public BOrd resourceToOrd(String resource)
  {
    if (resource.startsWith("lmxm/"))
    {
      String netOrd = resource.substring("lmxm/".length(), resource.length());
      return BOrd.make("module://lmxm/com/belvanor/rc/" + netOrd);
    }
    return BOrd.make("module://web/com/tridium/web/rc/" + resource);
  }
  
  public static final Type TYPE = Sys.loadType(BWSLoginTemplate.class);
  
  public Type getType() {
    return TYPE;
  }
  
  /**
   * Keeps the boolean form working by translating failed to state 1 and success to state 0, so
   * this path never produces the reset form.
   */
  public void write(BWebService service, HttpServletRequest request, HttpServletResponse response, boolean failed)
    throws Exception
  {
    write(service, request, response, failed ? LoginState.make(1) : LoginState.make(0));
  }
}
