/* Stand-in for Niagara's javax.baja.web.BLoginTemplate: writes the web service's login page
   (the web service answers GET /login with the template its loginTemplate setting names). */
package javax.baja.web;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BLoginTemplate extends BObject
{
  public abstract void write(BWebService service, HttpServletRequest request, HttpServletResponse response, boolean failed) throws Exception;

  public static final Type TYPE = Sys.loadType(BLoginTemplate.class);
  public Type getType() { return TYPE; }
}
