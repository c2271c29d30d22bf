/*
 * Serves JSON HTTP requests for a Niagara web servlet by checking the path's servlet name and
 * version, then dispatching on a METHOD/path string. GET and POST both go to onService, which
 * validates that prefix and calls processV1. processV1 sets JSON no-cache headers and runs the
 * first action in the static opActions table whose regex matches the whole string. Any exception
 * on that path is caught and written as a 500 JSON error by returnError.
 */
package com.belvanor.lmcsserver;

import com.belvanor.lmcsserver.actions.ConfigAction;
import com.belvanor.lmcsserver.actions.DashboardAction;
import com.belvanor.lmcsserver.actions.DeviceStatusAction;
import com.belvanor.lmcsserver.actions.DiscoverAction;
import com.belvanor.lmcsserver.actions.DiscoverResultsAction;
import com.belvanor.lmcsserver.actions.OptimizeAction;
import com.belvanor.lmcsserver.actions.SendAction;
import com.belvanor.lmcsserver.actions.SendResultsAction;
import com.belvanor.lmcsserver.actions.StatusAction;
import com.belvanor.lmcsserver.actions.StopProgrammingAction;
import com.belvanor.lmcsserver.actions.UploadAction;
import com.belvanor.lmcsserver.config.ConfigManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BWebServlet;
import javax.baja.web.WebOp;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONWriter;

public class BServlet
  extends BWebServlet
{

  public String getServletName() {
    return getString(servletName);
  }

  public void setServletName(String v) {
    setString(servletName, v, null);
  }


  public Type getType() {
    return TYPE;
  }

  /**
   * Default servlet name lmcsServer; onService requires the first path segment to equal it,
   * ignoring case.
   */
  public static final Property servletName = newProperty(0, "lmcsServer", null);
  public static final Type TYPE = Sys.loadType(BServlet.class);
  public static final Logger log = Logger.getLog("LmcsServer");


  public void doGet(WebOp op) throws Exception {
    onService(op);
  }

  public void doPost(WebOp op) throws Exception {
    onService(op);
  }














  private void onService(WebOp op) throws ServletException, IOException {
    try {
      HttpServletRequest request = op.getRequest();
      HttpServletResponse response = op.getResponse();
      String path = request.getPathInfo();
      
      // A missing, empty or bare / path returns with nothing written, not an error.
      if (path == null || path.length() == 0 || path.equals("/"))
        return; 
      URLConsumer consumer = new URLConsumer(request.getPathInfo());
      
      // With the default name, a path starting /lmcsServer/v1/ passes both checks; a mismatch
      // throws, and the catch below turns it into a 500.
      if (!consumer.pop().equalsIgnoreCase(getServletName())) {
        throw new ServletException("Unsupported Servlet Name");
      }
      String version = consumer.pop();
      if (!version.equalsIgnoreCase("v1")) {
        throw new ServletException("Unsupported Servlet Version: " + version);
      }
      processV1(op, request, response, consumer);
    }
    catch (Exception e) {
      // Every failure, including an unknown route, ends here as a 500 with the exception's
      // message, and its toString as the detailed message.
      e.printStackTrace();
      returnError(op, 500, e.getMessage(), e.toString());
    } 
  }





  private void processV1(WebOp op, HttpServletRequest request, HttpServletResponse response, URLConsumer consumer) throws Exception {
    int count = 0;
    response.setContentType("application/json");
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Cache-Control", "no-cache, no-store");

    String method = request.getMethod().toUpperCase();
    // Route keys such as GET/devicestatus/[0-9]+ expect this string to read like
    // GET/devicestatus/42.
    String opAction = method + "/" + consumer.toString();


    // Keys ending in status, such as GET/status, are not logged.
    if (!opAction.endsWith("status")) log.message(1, "[Received " + opAction + "]");


    boolean reqMatched = false;
    Matcher m = null;
    Pattern p = null;
    // Since matches() needs the whole string to match and no two keys overlap, at most one action
    // fits, so HashMap iteration order does not change which one runs; GET/discover does not match
    // GET/discover/results.
    for (String opRegex : opActions.keySet()) {
      p = Pattern.compile(opRegex);
      m = p.matcher(opAction);
      if (m.matches()) {
        opActions.get(opRegex).execute(m, op);
        reqMatched = true;
        
        break;
      } 
    } 
    if (!reqMatched) throw new Exception("Unknown route: " + request.getPathInfo() + " with method: " + method);

  }



  /**
   * Sets the status, writes a body shaped as {"error":{"message":...,"detailed_message":...}} and
   * closes the writer, so nothing more can be written to the response.
   */
  public static void returnError(WebOp op, int errCode, String message, String detailedMsg) throws IOException {
    op.getResponse().setStatus(errCode);
    (new JSONWriter(op.getResponse().getWriter()))
      .object()
      .key("error").object()
      .key("message").value(message)
      .key("detailed_message").value(detailedMsg)
      .endObject()
      .endObject();
    op.getResponse().getWriter().close();
  }

  /**
   * Maps each route regex to the action that serves it; filled once by the static block below and
   * read on every request.
   */
  public static Map<String, DashboardAction> opActions = new HashMap<String, DashboardAction>();

  static {
    opActions.put("GET/status", new StatusAction());
    opActions.put("GET/devicestatus/[0-9]+", new DeviceStatusAction());
    opActions.put("GET/stop", new StopProgrammingAction());
    opActions.put("POST/upload", new UploadAction());
    opActions.put("GET/optimize", new OptimizeAction());
    opActions.put("GET/discover/results", new DiscoverResultsAction());
    opActions.put("GET/discover", new DiscoverAction());
    opActions.put("GET/send/results", new SendResultsAction());
    opActions.put("POST/send", new SendAction());

    // Adds one route per ConfigSetting, using its name lowercased followed by a numeric last
    // segment; a setting named LOGLEVEL gives GET/config/loglevel/[0-9]+.
    for (ConfigManager.ConfigSetting setting : ConfigManager.ConfigSetting.values()) {
      opActions.put("GET/config/" + setting.name().toLowerCase() + "/[0-9]+", new ConfigAction());
    }
    opActions.put("GET/config", new ConfigAction());
  }
}
