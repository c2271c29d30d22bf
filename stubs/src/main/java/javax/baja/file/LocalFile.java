/* Part of the Niagara stand-in: a BIFile that is a file on the local disk. */
package javax.baja.file;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocalFile implements BIFile
{
  public LocalFile(FilePath path) { this.path = path; }

  public FilePath getFilePath() { return path; }

  public InputStream getInputStream() throws IOException { return new FileInputStream(path.toFile()); }

  public void delete() throws IOException { BFileSystem.INSTANCE.delete(path); }

  public String toString() { return path.toString(); }

  private final FilePath path;
}
