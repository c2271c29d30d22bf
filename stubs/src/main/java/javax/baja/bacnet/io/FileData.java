/* Stand-in for Niagara's javax.baja.bacnet.io.FileData: the answer of an atomic stream read of a file object. */
package javax.baja.bacnet.io;

public class FileData
{
  public FileData(byte[] fileData) { this.fileData = fileData; }

  public byte[] getFileData() { return fileData; }

  private final byte[] fileData;
}
