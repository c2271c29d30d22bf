/* Stand-in for Niagara's javax.baja.file.FilePath: a file's path; "^a/b" is under the station
   home, an absolute path is itself, any other path is taken under the station home. */
package javax.baja.file;

import java.io.File;

import javax.baja.naming.SyntaxException;
import javax.baja.sys.Sys;

public class FilePath
{
  public FilePath(String body)
  {
    if (body == null || body.isEmpty()) throw new SyntaxException("empty file path");
    this.body = body;
  }

  /** The file or folder named by this path. */
  File toFile()
  {
    if (body.startsWith("^")) return new File(Sys.getStationHome(), body.substring(1));
    File f = new File(body);
    return f.isAbsolute() ? f : new File(Sys.getStationHome(), body);
  }

  /** The path as an ord query: "file:" then the body, e.g. "file:^upload/a.zip". */
  public String toString() { return "file:" + body; }

  public boolean equals(Object o) { return o instanceof FilePath && ((FilePath)o).body.equals(body); }

  public int hashCode() { return body.hashCode(); }

  private final String body;
}
