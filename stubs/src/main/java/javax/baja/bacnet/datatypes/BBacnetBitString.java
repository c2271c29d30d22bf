/* Stand-in for Niagara's javax.baja.bacnet.datatypes.BBacnetBitString: a BACnet bit string, written
   as its bits ("1010"). */
package javax.baja.bacnet.datatypes;

import java.util.Arrays;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetBitString extends BSimple
{
  public static final BBacnetBitString DEFAULT = new BBacnetBitString(new boolean[0]);

  public static BBacnetBitString make(boolean[] bits) { return new BBacnetBitString(bits.clone()); }

  /** A bit string of the given length with every bit clear. */
  public static BBacnetBitString emptyBitString(int length) { return new BBacnetBitString(new boolean[length]); }

  public boolean getBit(int index) { return index >= 0 && index < bits.length && bits[index]; }

  public int length() { return bits.length; }

  public String encodeToString()
  {
    StringBuilder sb = new StringBuilder();
    for (boolean b : bits) sb.append(b ? '1' : '0');
    return sb.toString();
  }

  public BObject decodeFromString(String s)
  {
    s = s.trim();
    boolean[] b = new boolean[s.length()];
    for (int i = 0; i < b.length; i++) b[i] = s.charAt(i) == '1';
    return new BBacnetBitString(b);
  }

  public String toString() { return encodeToString(); }

  public boolean equals(Object o) { return o instanceof BBacnetBitString && Arrays.equals(((BBacnetBitString)o).bits, bits); }

  public int hashCode() { return Arrays.hashCode(bits); }

  public static final Type TYPE = Sys.loadType(BBacnetBitString.class);
  public Type getType() { return TYPE; }

  private BBacnetBitString(boolean[] bits) { this.bits = bits; }

  private final boolean[] bits;
}
