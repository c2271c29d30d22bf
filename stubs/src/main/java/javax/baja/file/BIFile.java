/* Stand-in for Niagara's javax.baja.file.BIFile: a file of the station's file space. */
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;

public interface BIFile
{
  FilePath getFilePath();

  InputStream getInputStream() throws IOException;

  void delete() throws IOException;
}
