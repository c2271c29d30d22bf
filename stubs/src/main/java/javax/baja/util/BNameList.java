/* Stand-in for Niagara's javax.baja.util.BNameList: a list of names, encoded as "a;b;c". */
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BNameList extends BSimple
{
  public static final BNameList DEFAULT = new BNameList(new String[0]);

  public static BNameList make(String name) { return new BNameList(new String[] { name }); }

  public String[] getNames() { return names.clone(); }

  public String encodeToString() { return String.join(";", names); }

  public BObject decodeFromString(String s) { return s.isEmpty() ? DEFAULT : new BNameList(s.split(";")); }

  public String toString() { return encodeToString(); }

  public static final Type TYPE = Sys.loadType(BNameList.class);
  public Type getType() { return TYPE; }

  private BNameList(String[] names) { this.names = names; }
  private final String[] names;
}
