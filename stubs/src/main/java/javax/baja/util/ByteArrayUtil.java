/* Stand-in for Niagara's javax.baja.util.ByteArrayUtil. */
package javax.baja.util;

public final class ByteArrayUtil
{
  /** As "0a ff 10". */
  public static String toHexString(byte[] b)
  {
    if (b == null) return "null";
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < b.length; i++)
    {
      if (i > 0) sb.append(' ');
      sb.append(String.format("%02x", b[i] & 0xff));
    }
    return sb.toString();
  }

  private ByteArrayUtil() {}
}
