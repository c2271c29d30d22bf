/* Stand-in for Niagara's javax.baja.bacnet.datatypes.BBacnetOctetString: bytes, written as hex digits (e.g. "0A"). */
package javax.baja.bacnet.datatypes;

import java.util.Arrays;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetOctetString extends BSimple
{
  public static final BBacnetOctetString DEFAULT = new BBacnetOctetString(new byte[0]);

  public static BBacnetOctetString make(byte[] bytes) { return new BBacnetOctetString(bytes.clone()); }

  public byte[] getBytes() { return bytes.clone(); }

  public String encodeToString()
  {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) sb.append(String.format("%02X", b & 0xff));
    return sb.toString();
  }

  public BObject decodeFromString(String s)
  {
    s = s.replaceAll("[^0-9A-Fa-f]", "");
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) b[i] = (byte)Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return new BBacnetOctetString(b);
  }

  public String toString() { return encodeToString(); }

  public boolean equals(Object o) { return o instanceof BBacnetOctetString && Arrays.equals(((BBacnetOctetString)o).bytes, bytes); }

  public int hashCode() { return Arrays.hashCode(bytes); }

  public static final Type TYPE = Sys.loadType(BBacnetOctetString.class);
  public Type getType() { return TYPE; }

  private BBacnetOctetString(byte[] bytes) { this.bytes = bytes; }

  private final byte[] bytes;
}
