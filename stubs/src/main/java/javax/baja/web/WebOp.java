/* Stand-in for Niagara's javax.baja.web.WebOp: one HTTP request to a servlet, with its response
   and the station user who made it. getWriter and getOutputStream (of the op or of its response)
   may both be used: the writer writes into the same stream, UTF-8 unless a charset was set. */
package javax.baja.web;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.baja.user.BUser;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class WebOp
{
  public WebOp(HttpServletRequest request, HttpServletResponse response, BUser user)
  {
    this.request = request;
    this.response = response instanceof Response ? (Response)response : new Response(response);
    this.user = user;
  }

  /** An op for the same request, response and user. */
  protected WebOp(WebOp op)
  {
    this.request = op.request;
    this.response = op.response;
    this.user = op.user;
  }

  public HttpServletRequest getRequest() { return request; }

  public HttpServletResponse getResponse() { return response; }

  public BUser getUser() { return user; }

  public PrintWriter getWriter() throws IOException { return response.getWriter(); }

  public OutputStream getOutputStream() throws IOException { return response.getOutputStream(); }

  public void setContentType(String contentType) { response.setContentType(contentType); }

  /** Writes out what the writer still holds; called when the servlet is done. */
  void finish() { response.flushWriter(); }

  private final HttpServletRequest request;
  private final Response response;
  private final BUser user;

  /** The response as the servlets see it: its writer and its stream share the one output. */
  static final class Response extends HttpServletResponseWrapper
  {
    Response(HttpServletResponse r) { super(r); }

    public synchronized ServletOutputStream getOutputStream() throws IOException
    {
      if (out == null)
      {
        ServletOutputStream raw = raw();
        out = new ServletOutputStream()
        {
          public void write(int b) throws IOException { flushWriter(); raw.write(b); }
          public void write(byte[] b, int off, int len) throws IOException { flushWriter(); raw.write(b, off, len); }
          public void flush() throws IOException { flushWriter(); raw.flush(); }
          public void close() throws IOException { flushWriter(); raw.close(); }
          public boolean isReady() { return raw.isReady(); }
          public void setWriteListener(WriteListener l) { raw.setWriteListener(l); }
        };
      }
      return out;
    }

    public synchronized PrintWriter getWriter() throws IOException
    {
      if (writer == null)
      {
        String ct = getContentType();
        if (ct == null || !ct.toLowerCase().contains("charset=")) setCharacterEncoding("UTF-8");
        ServletOutputStream raw = raw();
        OutputStream sink = new OutputStream()
        {
          public void write(int b) throws IOException { raw.write(b); }
          public void write(byte[] b, int off, int len) throws IOException { raw.write(b, off, len); }
          public void close() throws IOException { raw.close(); }
        };
        encoder = new OutputStreamWriter(sink, getCharacterEncoding());
        writer = new PrintWriter(encoder)
        {
          public void flush()
          {
            super.flush();
            try { raw.flush(); } catch (IOException e) { setError(); }
          }
        };
      }
      return writer;
    }

    /** Moves what the writer holds into the output, without flushing the output. */
    synchronized void flushWriter()
    {
      try { if (encoder != null) encoder.flush(); }
      catch (IOException e) { /* the output is closed */ }
    }

    private ServletOutputStream raw() throws IOException
    {
      if (raw == null) raw = getResponse().getOutputStream();
      return raw;
    }

    private ServletOutputStream raw;
    private ServletOutputStream out;
    private OutputStreamWriter encoder;
    private PrintWriter writer;
  }
}
