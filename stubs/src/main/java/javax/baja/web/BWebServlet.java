/* Stand-in for Niagara's javax.baja.web.BWebServlet: a servlet under the web service, reached at
   /<servletName>/...; the web service hands it each request as a WebOp. */
package javax.baja.web;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.servlet.http.HttpServletResponse;

public abstract class BWebServlet extends BAbstractService
{
  /** The first segment of the paths this servlet serves. */
  public static final Property servletName = newProperty(0, "", null);
  public String getServletName() { return getString(servletName); }
  public void setServletName(String v) { setString(servletName, v, null); }

  /** Not found, unless a servlet serves GET. */
  public void doGet(WebOp op) throws Exception { op.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND); }

  public void doPost(WebOp op) throws Exception { op.getResponse().sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED); }

  public void doPut(WebOp op) throws Exception { op.getResponse().sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED); }

  public void doDelete(WebOp op) throws Exception { op.getResponse().sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED); }

  public static final Type TYPE = Sys.loadType(BWebServlet.class);
  public Type getType() { return TYPE; }
}
