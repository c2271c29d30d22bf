/* Part of the Niagara stand-in: the BQL that this module uses on components,
   "select *|slotPath|names from module:Type[, module:Type] [where a = 'x' and b like 'y*']". */
package javax.baja.naming;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.collection.BComponentTable;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BNumber;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BEnum;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

final class Bql
{
  private static final Pattern SELECT = Pattern.compile(
    "\\s*select\\s+(.+?)\\s+from\\s+(.+?)(?:\\s+where\\s+(.+))?\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  static BObject query(BComponent base, String bql)
  {
    Matcher m = SELECT.matcher(bql);
    if (!m.matches()) throw new SyntaxException("bql:" + bql);
    String[] columns = m.group(1).trim().equals("*") ? new String[0] : m.group(1).trim().split("\\s*,\\s*");
    List<Type> types = new ArrayList<>();
    for (String t : m.group(2).split(",")) types.add(Sys.getType(t.trim()));
    String where = m.group(3);
    List<BComponent> rows = new ArrayList<>();
    collect(base, types, where, rows);
    return new BComponentTable(rows, columns, Bql::column);
  }

  private static void collect(BComponent c, List<Type> types, String where, List<BComponent> rows)
  {
    for (Type t : types)
      if (c.getType().is(t)) { if (where == null || matches(c, where)) rows.add(c); break; }
    for (BComponent kid : c.getChildComponents()) collect(kid, types, where, rows);
  }

  /**
   * Only =, != and like are read; Niagara's BQL also has <, >, <= and >=, which throw
   * SyntaxException here.
   */
  private static final Pattern TERM = Pattern.compile("\\s*([\\w.]+)\\s*(=|!=|like)\\s*('(?:[^']*)'|[-\\w.]+)\\s*", Pattern.CASE_INSENSITIVE);

  /** Terms joined by "and" (all must hold) or "or" (one must). */
  static boolean matches(BComponent c, String where)
  {
    // Splitting on "or" and then "and" makes "and" bind tighter; parentheses are not read, unlike
    // Niagara's BQL, which allows them.
    for (String any : where.split("(?i)\\s+or\\s+"))
    {
      boolean all = true;
      for (String term : any.split("(?i)\\s+and\\s+"))
      {
        Matcher m = TERM.matcher(term);
        if (!m.matches()) throw new SyntaxException("bql where " + term);
        String value = text(column(c, m.group(1)));
        String lit = m.group(3).startsWith("'") ? m.group(3).substring(1, m.group(3).length() - 1) : m.group(3);
        boolean ok;
        switch (m.group(2).toLowerCase())
        {
          case "like": ok = value != null && value.matches(lit.replace(".", "\\.").replace("*", ".*").replace("?", ".")); break;
          case "!=": ok = !equal(value, lit); break;
          default: ok = equal(value, lit);
        }
        if (!ok) { all = false; break; }
      }
      if (all) return true;
    }
    return false;
  }

  private static boolean equal(String value, String lit)
  {
    if (value == null) return false;
    if (value.equals(lit)) return true;
    try { return Double.parseDouble(value) == Double.parseDouble(lit); }
    catch (NumberFormatException e) { return false; }
  }

  /** A column: slotPath, name, or a path of property names such as out.value. */
  static BObject column(BComponent c, String name)
  {
    if (name.equals("slotPath")) return javax.baja.sys.BString.make(String.valueOf(c.getSlotPath()));
    if (name.equals("name")) return javax.baja.sys.BString.make(c.getName());
    BObject v = c;
    for (String part : name.split("\\."))
    {
      if (!(v instanceof BComplex)) return null;
      BComplex x = (BComplex)v;
      v = x.get(part);
    }
    return v;
  }

  private static String text(BObject v)
  {
    if (v == null) return null;
    if (v instanceof javax.baja.status.BStatusValue) v = ((javax.baja.status.BStatusValue)v).getValueValue();
    if (v instanceof BNumber) return String.valueOf(((BNumber)v).getDouble());
    if (v instanceof BEnum) return ((BEnum)v).getTag();
    if (v instanceof BBoolean) return v.toString();
    return v.toString();
  }

  private Bql() {}
}
