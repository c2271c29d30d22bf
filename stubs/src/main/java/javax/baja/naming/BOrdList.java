/* Stand-in for Niagara's javax.baja.naming.BOrdList: a list of ords, encoded with newlines. */
package javax.baja.naming;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOrdList extends BSimple
{
  public static final BOrdList NULL = new BOrdList(new BOrd[0]);
  public static final BOrdList DEFAULT = NULL;

  public static BOrdList make(BOrd[] ords) { return new BOrdList(ords.clone()); }

  public static BOrdList add(BOrdList list, BOrd ord)
  {
    BOrd[] a = Arrays.copyOf(list.ords, list.ords.length + 1);
    a[a.length - 1] = ord;
    return new BOrdList(a);
  }

  public int size() { return ords.length; }

  public BOrd get(int index) { return ords[index]; }

  public BOrd[] toArray() { return ords.clone(); }

  public boolean isNull() { return ords.length == 0; }

  public boolean equals(Object o) { return o instanceof BOrdList && Arrays.equals(((BOrdList)o).ords, ords); }

  public int hashCode() { return Arrays.hashCode(ords); }

  public String encodeToString()
  {
    StringBuilder sb = new StringBuilder();
    for (BOrd o : ords) sb.append(sb.length() == 0 ? "" : "\n").append(o);
    return sb.toString();
  }

  public BObject decodeFromString(String s)
  {
    List<BOrd> list = new ArrayList<>();
    for (String line : s.split("\n")) if (!line.trim().isEmpty()) list.add(BOrd.make(line.trim()));
    return new BOrdList(list.toArray(new BOrd[0]));
  }

  public String toString() { return encodeToString(); }

  public static final Type TYPE = Sys.loadType(BOrdList.class);
  public Type getType() { return TYPE; }

  private BOrdList(BOrd[] ords) { this.ords = ords; }
  private final BOrd[] ords;
}
