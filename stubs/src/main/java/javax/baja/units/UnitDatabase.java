/* Stand-in for Niagara's javax.baja.units.UnitDatabase: the units this module names. */
package javax.baja.units;

import java.util.HashMap;
import java.util.Map;

public final class UnitDatabase
{
  private static final Map<String, BUnit> units = new HashMap<>();
  static
  {
    String[][] list = {
      { "ampere", "A" }, { "footcandle", "fc" }, { "kelvin", "K" }, { "kilowatt", "kW" }, { "minute", "min" },
      { "percent", "%" }, { "percent per second", "%/s" }, { "second", "s" }, { "square foot", "ft\u00b2" },
      { "volt", "V" }, { "watt", "W" }, { "watts per square foot", "W/ft\u00b2" } };
    for (String[] u : list) units.put(u[0], BUnit.make(u[0], u[1]));
    units.put("null", BUnit.NULL);
  }

  /** The unit of that name; an unknown name gives a unit whose symbol is its name. */
  public static BUnit getUnit(String name)
  {
    synchronized (units) { return units.computeIfAbsent(name, n -> BUnit.make(n, n)); }
  }

  private UnitDatabase() {}
}
