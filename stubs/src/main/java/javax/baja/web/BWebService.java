/* Stand-in for Niagara's javax.baja.web.BWebService: serves HTTP on 127.0.0.1 through Jetty while
   it runs. A request for /<name>/... goes to the BWebServlet child of that servletName, whose
   request's pathInfo is the whole path ("/lmcsServer/v1/status"). The request's user is the user
   service's user named by a Basic Authorization header (the password is not checked), else the
   defaultUser. GET /login, when no servlet is named "login", writes the loginTemplate's page. */
package javax.baja.web;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.baja.log.Log;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

public class BWebService extends BAbstractService
{
  /** The port to serve on; the system property niagara.httpPort, when set, is used instead (0: any free port). */
  public static final Property httpPort = newProperty(0, 8080, null);
  public int getHttpPort() { return getInt(httpPort); }
  public void setHttpPort(int v) { setInt(httpPort, v, null); }

  /** The user of requests that name no known user. */
  public static final Property defaultUser = newProperty(0, "admin", null);
  public String getDefaultUser() { return getString(defaultUser); }
  public void setDefaultUser(String v) { setString(defaultUser, v, null); }

  /** The type ("module:Name") of the BLoginTemplate that writes the login page; "" for none. */
  public static final Property loginTemplate = newProperty(0, "", null);
  public String getLoginTemplate() { return getString(loginTemplate); }
  public void setLoginTemplate(String v) { setString(loginTemplate, v, null); }

  /** How users are told apart: by the HTTP Basic Authorization header. */
  public BEnum getAuthenticationScheme() { return BDynamicEnum.make(0, SCHEMES); }

  private static final BEnumRange SCHEMES = BEnumRange.make(new int[] { 0 }, new String[] { "basic" });

////////////////////////////////////////////////////////////////
// Serving
////////////////////////////////////////////////////////////////

  public void started() throws Exception { startServing(); }

  public void stopped() throws Exception { stopServing(); }

  /** The port being served on, or -1 when not serving. */
  public synchronized int getBoundPort()
  {
    if (server == null) return -1;
    return ((ServerConnector)server.getConnectors()[0]).getLocalPort();
  }

  private synchronized void startServing() throws Exception
  {
    if (server != null) return;
    String p = System.getProperty("niagara.httpPort");
    int port = p != null && !p.trim().isEmpty() ? Integer.parseInt(p.trim()) : getHttpPort();

    QueuedThreadPool pool = new QueuedThreadPool();
    pool.setDaemon(true);
    pool.setName("WebService");
    Server s = new Server(pool);
    ServerConnector connector = new ServerConnector(s);
    connector.setHost("127.0.0.1");
    connector.setPort(port);
    s.addConnector(connector);

    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
    context.setContextPath("/");
    ServletHolder holder = new ServletHolder(new Dispatcher());
    File uploads = new File(System.getProperty("java.io.tmpdir"));
    holder.getRegistration().setMultipartConfig(new MultipartConfigElement(uploads.getAbsolutePath()));
    context.addServlet(holder, "/*");
    s.setHandler(context);
    try
    {
      s.start();
    }
    catch (Exception e)
    {
      s.stop();
      throw e;
    }
    server = s;
    log.message("serving http://127.0.0.1:" + getBoundPort() + "/");
  }

  private synchronized void stopServing() throws Exception
  {
    if (server == null) return;
    Server s = server;
    server = null;
    s.stop();
    log.message("stopped serving");
  }

  /** The servlet of that name: an exact match, else one that differs only in case. */
  private BWebServlet findServlet(String name)
  {
    BWebServlet[] all = getChildren(BWebServlet.class);
    for (BWebServlet s : all) if (name.equals(s.getServletName())) return s;
    for (BWebServlet s : all) if (name.equalsIgnoreCase(s.getServletName())) return s;
    return null;
  }

  /** The user named by a Basic Authorization header, else the default user, else the first user. */
  private BUser findUser(HttpServletRequest request)
  {
    BUserService users;
    try { users = BUserService.getService(); }
    catch (RuntimeException e) { return null; }
    String auth = request.getHeader("Authorization");
    if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6))
    {
      try
      {
        String up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int c = up.indexOf(':');
        BUser u = users.getUser(c < 0 ? up : up.substring(0, c));
        if (u != null) return u;
      }
      catch (IllegalArgumentException e) { /* not base64 */ }
    }
    BUser u = users.getUser(getDefaultUser());
    if (u != null) return u;
    BUser[] all = users.getChildren(BUser.class);
    return all.length > 0 ? all[0] : null;
  }

  private void writeLogin(HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    BLoginTemplate t = (BLoginTemplate)Sys.getType(getLoginTemplate()).getInstance();
    int state = 0;
    try { state = Integer.parseInt(request.getParameter("state")); } catch (NumberFormatException e) { /* first try */ }
    response.setContentType("text/html");
    if (t instanceof IStateLoginTemplate) ((IStateLoginTemplate)t).write(this, request, response, LoginState.make(state));
    else t.write(this, request, response, state == 1);
  }

  /** Hands each request to the servlet named by the path's first segment. */
  private final class Dispatcher extends HttpServlet
  {
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
      String path = request.getPathInfo() == null ? "/" : request.getPathInfo();
      String name = path.substring(1);
      int slash = name.indexOf('/');
      if (slash >= 0) name = name.substring(0, slash);
      WebOp op = new WebOp(request, response, findUser(request));
      try
      {
        BWebServlet servlet = findServlet(name);
        String method = request.getMethod().toUpperCase();
        if (servlet == null)
        {
          if (name.equals("login") && method.equals("GET") && !getLoginTemplate().trim().isEmpty()) writeLogin(request, op.getResponse());
          else response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
        else if (method.equals("GET") || method.equals("HEAD")) servlet.doGet(op);
        else if (method.equals("POST")) servlet.doPost(op);
        else if (method.equals("PUT")) servlet.doPut(op);
        else if (method.equals("DELETE")) servlet.doDelete(op);
        else response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
      }
      catch (Exception e)
      {
        log.error(request.getMethod() + " " + path, e);
        if (!response.isCommitted()) response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e));
      }
      finally
      {
        op.finish();
      }
    }
  }

  private Server server;
  private static final Log log = Log.getLog("web");

  public static final Type TYPE = Sys.loadType(BWebService.class);
  public Type getType() { return TYPE; }
}
