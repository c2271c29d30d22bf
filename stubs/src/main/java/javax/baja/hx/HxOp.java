/* Stand-in for Niagara's javax.baja.hx.HxOp: a web op that reads the request's form, including
   multipart forms; an uploaded file is saved under the station home's upload/ folder. */
package javax.baja.hx;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.file.LocalFile;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.web.WebOp;
import javax.servlet.ServletException;
import javax.servlet.http.Part;

public class HxOp extends WebOp
{
  public HxOp(WebOp op) { super(op); }

  /** The form field's value (for a file field, the uploaded file's name), or null. */
  public String getFormValue(String name)
  {
    if (!isMultipart()) return getRequest().getParameter(name);
    Part p = part(name);
    if (p == null) return null;
    if (p.getSubmittedFileName() != null) return p.getSubmittedFileName();
    try (InputStream in = p.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    catch (IOException e) { throw new BajaRuntimeException(e); }
  }

  /** The file uploaded in that field, saved under the station home; null if none was sent. */
  public BIFile getFile(String name)
  {
    if (!isMultipart()) return null;
    String key = HxOp.class.getName() + ".file." + name;
    Object saved = getRequest().getAttribute(key);
    if (saved != null) return (BIFile)saved;
    Part p = part(name);
    if (p == null || p.getSubmittedFileName() == null || p.getSubmittedFileName().isEmpty()) return null;
    String fileName = new File(p.getSubmittedFileName().replace('\\', '/')).getName().replaceAll("[^A-Za-z0-9._-]", "_");
    String rel = "upload/" + System.currentTimeMillis() + "_" + fileName;
    File dest = new File(Sys.getStationHome(), rel);
    dest.getParentFile().mkdirs();
    try (InputStream in = p.getInputStream()) { Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING); }
    catch (IOException e) { throw new BajaRuntimeException(e); }
    BIFile f = new LocalFile(new FilePath("^" + rel));
    getRequest().setAttribute(key, f);
    return f;
  }

  private boolean isMultipart()
  {
    String ct = getRequest().getContentType();
    return ct != null && ct.toLowerCase().startsWith("multipart/form-data");
  }

  private Part part(String name)
  {
    try { return getRequest().getPart(name); }
    catch (IOException | ServletException e) { throw new BajaRuntimeException(e); }
  }
}
