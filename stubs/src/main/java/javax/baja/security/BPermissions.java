/* Stand-in for Niagara's javax.baja.security.BPermissions: a set of operator and admin
   read/write/invoke rights, encoded as the letters "rwiRWI" (operator lower case, admin upper case). */
package javax.baja.security;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BPermissions extends BSimple
{
  private static final String LETTERS = "rwiRWI";

  public static final BPermissions operatorWrite = new BPermissions(0x02);
  public static final BPermissions adminWrite = new BPermissions(0x10);

  /** From the letters "rwiRWI"; a letter grants that right. */
  public static BPermissions make(String s)
  {
    int mask = 0;
    for (char c : s.toCharArray())
    {
      int i = LETTERS.indexOf(c);
      if (i >= 0) mask |= 1 << i;
    }
    return new BPermissions(mask);
  }

  private BPermissions(int mask) { this.mask = mask; }

  /** Whether every right in p is in this set. */
  public boolean has(BPermissions p) { return (mask & p.mask) == p.mask; }

  public String encodeToString()
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < LETTERS.length(); i++) if ((mask & (1 << i)) != 0) sb.append(LETTERS.charAt(i));
    return sb.toString();
  }

  public BObject decodeFromString(String s) { return make(s); }

  public String toString() { return encodeToString(); }

  public static final Type TYPE = Sys.loadType(BPermissions.class);
  public Type getType() { return TYPE; }

  private final int mask;
}
