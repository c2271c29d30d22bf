package com.belvanor.dashboard;

import com.belvanor.util.MimeTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BWebServlet;
import javax.baja.web.WebOp;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONWriter;

/**
 * Servlet that serves the dashboard files and the dashboard v1 API routes.
 */
public class BDashboardServlet
        extends BWebServlet
{
    public Type getType()
    {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BDashboardServlet.class);

    public BDashboardServlet() {
        setServletName("dashboard");
    }

    public void doGet(WebOp op) throws IOException, ServletException {
        onService(op);
    }

    public void doPost(WebOp op) throws IOException, ServletException {
        onService(op);
    }

    public void doDelete(WebOp op) throws IOException, ServletException {
        onService(op);
    }

    public void doPut(WebOp op) throws IOException, ServletException {
        onService(op);
    }

    public boolean isGzippable(HttpServletRequest request, String contentType) {
        boolean gzip = false;
        if (request.getProtocol().endsWith("1.1")) {
            Enumeration<String> e = request.getHeaders("accept-encoding");
            if (e != null) {
                while (e.hasMoreElements()) {
                    String encoding = e.nextElement();
                    if (encoding.equalsIgnoreCase("gzip")
                            || encoding.equalsIgnoreCase("x-gzip")) {
                        gzip = true;
                        break;
                    }
                }
            }
            if (gzip && MimeTypes.GZIPPED_TYPES.contains(contentType)) {
                return true;
            }
        }
        return false;
    }

    private void return404(WebOp op, String file) throws Exception
    {
        op.setContentType("text/html");
        op.getResponse().getOutputStream().println(
                "<html><body><center>File Not Found! (" + escapeHtml(file) + ")</center></body></html>\n");
        op.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND, "File Not Found");
    }

    // The requested path comes from the client and is echoed into HTML
    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String getContentType(String file) {
        String contentType = "text/html";
        if (file.contains(".")) {
            String ext = file.substring(file.lastIndexOf('.') + 1);
            contentType = MimeTypes.lookupMimeType(ext);
        }
        return contentType;
    }

    private String basename(String path) {
        if (path.contains("\\")) {
            return path.substring(path.lastIndexOf('\\') + 1);
        }
        else if (path.contains("/")) {
            return path.substring(path.lastIndexOf('/') + 1);
        }
        return path;
    }

    private void writeFile(WebOp op, String file) throws IOException {
        HttpServletRequest request = op.getRequest();
        HttpServletResponse response = op.getResponse();

        if (file.contains("\\")) {
            file = file.replace('/', '\\');
        }

        int bufSize = 4096;
        byte[] buffer = new byte[bufSize];

        File resource_file = new File(file);
        long lastModified = resource_file.lastModified();
        String contentType = getContentType(basename(file));

        // Make sure we give back the correct last modified time and
        // handle 304 if the resource has not been modified
        response.setContentType(contentType);
        response.setDateHeader("Last-Modified", lastModified);
        response.setHeader("Content-Disposition", "filename=\"" + basename(file) + "\"");

        if ((request.getHeader("If-Modified-Since") != null) &&
                (lastModified / 1000 * 1000 <= request.getDateHeader("If-Modified-Since"))) {
            response.sendError(HttpServletResponse.SC_NOT_MODIFIED);
            return;
        }

        // Either return back file chunks or a gzipped version depending
        // on client request headers.  Simple stream decoration.
        int length;
        int offset;
        response.setStatus(HttpServletResponse.SC_OK);
        FileInputStream fis = new FileInputStream(resource_file);
        OutputStream os = response.getOutputStream();
        boolean gzippable = isGzippable(request, contentType);
        if (gzippable) {
            os = new GZIPOutputStream(os, bufSize);
            response.setHeader("Content-Encoding", "gzip");
        }
        else {
            response.setContentLength((int) resource_file.length());
        }

        try {
// loop reading the file
            for (length = 0, offset = 0; (length = fis.read(buffer)) != -1; offset += length) {
                os.write(buffer, 0, length);
            }
            os.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            os.close();
            fis.close();
        }
    }

    /**
     * Process webpage and static file requests from clients
     *
     * @param op      the webop
     * @param request the client request
     * @param response the response
     * @param path path relative to the dashboard directory
     * @param resource orig path
     * @throws Exception
     */
    private void processUrlRequest(WebOp op, HttpServletRequest request, HttpServletResponse response, String path, String resource) throws Exception
    {
        String dashboardDir;
        if (path == null || path.length() == 0) {
            dashboardDir = Sys.getStationHome().getCanonicalPath() + "/dashboard";
        }
        else {
            dashboardDir = Sys.getStationHome().getCanonicalPath() + "/dashboard/" + path;
        }

// basic checking for .. in path.
        if (dashboardDir.contains("..")) {
            return404(op, dashboardDir);
            return;
        }

// which file to return
        File file = new File(dashboardDir);
        if (!file.exists()) {
            return404(op, dashboardDir);
            return;
        }

// If the requested file is a directory, return index.html in
// that directory.
        if (file.isDirectory()) {
            File indexfile = new File(dashboardDir + "/index.html");
            if (indexfile.exists()) {
                dashboardDir += "/index.html";
            }
            else {
                return404(op, dashboardDir);
                return;
            }
        }

// return the file
        writeFile(op, dashboardDir);
    }

    /**
     * Process an api and queries from a client.
     *
     * @param op       the webop
     * @param request  the request
     * @param response the response
     * @param consumer consumer with the route
     * @throws Exception
     */
    private void processV1(WebOp op, HttpServletRequest request, HttpServletResponse response, URLConsumer consumer) throws Exception
    {
        response.setContentType("application/json");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache, no-store");

// Extract the requested action and URL parameters
        String httpMethod   = request.getMethod().toUpperCase();
        String key          = httpMethod + "/" + consumer.toString();
        URLConsumer queries = null;

// lookup and run the action
        DashboardAction action = null;
        Matcher m = null;
        boolean actionExecuted = false;
        for (String pattern : opActions.keySet())
        {
            Pattern p = Pattern.compile(pattern);
            m = p.matcher(key);
            if (m.matches())
            {
                action = opActions.get(pattern);
                action.execute(m, op);
                actionExecuted = true;
                break;
            }
        }

        if (!actionExecuted)
        {
            throw new Exception("Unknown route: "
                    + request.getPathInfo()
                    + " with method: "
                    + httpMethod);
        }
    }

    /**
     * Dispatch the request to the correct process method based on the servlet/url.
     *
     * @param op the webop
     * @throws ServletException
     * @throws IOException
     */
    private void onService(WebOp op) throws ServletException, IOException
    {
        try
        {
            HttpServletRequest request = op.getRequest();
            HttpServletResponse response = op.getResponse();
            String pathInfo = request.getPathInfo();
            if (pathInfo == null || pathInfo.length() == 0 || pathInfo.equals("/"))
            {
                return;
            }

// takes full URI and fashions a URLConsumer
            URLConsumer consumer = new URLConsumer(request.getPathInfo());

// remove the servlet name
            String servletName = consumer.pop();
            if (!servletName.equalsIgnoreCase(getServletName()))
            {
                throw new ServletException("Unsupported Servlet Name");
            }

            String route = consumer.toPath();
            String resource = consumer.toString();
            String pop = consumer.pop();
            if (pop.equalsIgnoreCase("v1"))
            {
                processV1(op, request, response, consumer);
            }
            else
            {
                processUrlRequest(op, request, response, route, resource);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            returnError(op, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage(), e.toString());
            return;
        }
    }


    /**
     * Write an error response to the client
     *
     * @param statusCode           response status code
     * @param message              human readable message regarding the error
     * @param detailedErrorMessage technical details of the error
     * @throws IOException
     */
    public static void returnError(WebOp op, int statusCode, String message, String detailedErrorMessage) throws IOException
    {
// return error
        op.getResponse().setStatus(statusCode);
        JSONWriter writer = new JSONWriter(op.getResponse().getWriter());
        writer.object()
                .key("error")
                .object()
                .key("message").value(message)
                .key("detailed_message").value(detailedErrorMessage)
                .endObject()
                .endObject();

//close response object
        op.getResponse().getWriter().close();
    }



    public static Map<String, DashboardAction> opActions = new LinkedHashMap<>();

    static
    {
        opActions.putAll(DashboardOpGroup.ops);
        opActions.putAll(DashboardOpNetworkGroup.ops);
        opActions.putAll(DashboardOpFilters.ops);
        opActions.putAll(DashboardOpLeaders.ops);
        opActions.putAll(DashboardOpUser.ops);
        opActions.putAll(DashboardOpMetrics.ops);
        opActions.putAll(DashboardOpSchedule.ops);
        opActions.putAll(DashboardOpDevice.ops);
        opActions.putAll(DashboardOpStation.ops);
        opActions.putAll(DashboardOpJob.ops);

    }

}
