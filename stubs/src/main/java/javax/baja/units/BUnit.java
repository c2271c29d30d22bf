/* Stand-in for Niagara's javax.baja.units.BUnit: a unit's name and symbol. */
package javax.baja.units;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BUnit extends BSimple
{
  public static final BUnit NULL = new BUnit("null", "");

  public static BUnit make(String name, String symbol) { return new BUnit(name, symbol); }

  public String getUnitName() { return name; }

  public String getSymbol() { return symbol; }

  public boolean isNull() { return this == NULL; }

  public String encodeToString() { return name + ";" + symbol; }

  public BObject decodeFromString(String s)
  {
    int i = s.indexOf(';');
    return i < 0 ? UnitDatabase.getUnit(s) : make(s.substring(0, i), s.substring(i + 1));
  }

  public String toString() { return symbol; }

  public static final Type TYPE = Sys.loadType(BUnit.class);
  public Type getType() { return TYPE; }

  private BUnit(String name, String symbol) { this.name = name; this.symbol = symbol; }
  private final String name;
  private final String symbol;
}
