/* Stand-in for Niagara's javax.baja.sys.BSimple: an immutable value with a string encoding. */
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class BSimple extends BValue
{
  public void encode(DataOutput out) throws IOException { out.writeUTF(encodeToString()); }

  public BObject decode(DataInput in) throws IOException { return decodeFromString(in.readUTF()); }

  public String encodeToString() throws IOException { return toString(); }

  /**
   * A type that does not override this throws here; in Niagara every simple must supply its own
   * decoding.
   */
  public BObject decodeFromString(String s) throws IOException
  {
    throw new IOException("cannot decode " + getType());
  }

  public boolean equals(Object o)
  {
    try { return o != null && o.getClass() == getClass() && encodeToString().equals(((BSimple)o).encodeToString()); }
    catch (IOException e) { return false; }
  }

  public int hashCode()
  {
    try { return encodeToString().hashCode(); } catch (IOException e) { return 0; }
  }
}
