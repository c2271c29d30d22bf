/* Stand-in for Niagara's javax.baja.bacnet.datatypes.BBacnetUnsigned: a BACnet unsigned integer. */
package javax.baja.bacnet.datatypes;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetUnsigned extends BSimple
{
  public static final BBacnetUnsigned DEFAULT = new BBacnetUnsigned(0);

  public static BBacnetUnsigned make(long value)
  {
    if (value < 0) throw new IllegalArgumentException("unsigned value < 0: " + value);
    return new BBacnetUnsigned(value);
  }

  public long getLong() { return value; }

  public int getInt() { return (int)value; }

  public String encodeToString() { return String.valueOf(value); }

  public BObject decodeFromString(String s) { return make(Long.parseLong(s.trim())); }

  public String toString() { return String.valueOf(value); }

  public boolean equals(Object o) { return o instanceof BBacnetUnsigned && ((BBacnetUnsigned)o).value == value; }

  public int hashCode() { return Long.hashCode(value); }

  public static final Type TYPE = Sys.loadType(BBacnetUnsigned.class);
  public Type getType() { return TYPE; }

  private BBacnetUnsigned(long value) { this.value = value; }

  private final long value;
}
