/* Part of the Niagara stand-in: resolves history ords ("history:^name?period=timeRange;start=..;end=..",
   "history:/station/name") and the BQL that this module runs on a history:
     select * [where timestamp >= baja:AbsTime '<iso>' and timestamp <= ((BqlTime.now)-(baja:RelTime '<ms>')) ...]
     historyFunc:HistoryRollup.rollup((select ...), baja:RelTime '<ms>')
   A rollup gives one BRollupRecord (count, min, max, avg, sum) per interval that holds records;
   the intervals start at the query's lower time bound (else at the first record's interval). */
package javax.baja.history;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.collection.BListTable;
import javax.baja.collection.Column;
import javax.baja.history.db.BHistoryDatabase;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BEnum;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;

public final class HistoryQuery
{
  public static boolean isHistory(BObject o) { return o instanceof BHistory; }

  /** "^name" or "/device/name", optionally followed by "?period=timeRange;start=<iso>;end=<iso>". */
  public static BObject resolve(String body)
  {
    int q = body.indexOf('?');
    String name = (q < 0 ? body : body.substring(0, q)).trim();
    String params = q < 0 ? "" : body.substring(q + 1).trim();
    BHistory h = find(name);
    if (params.isEmpty()) return h;
    String period = null;
    BAbsTime start = null, end = null;
    for (String p : params.split(";"))
    {
      int e = p.indexOf('=');
      if (e < 0) continue;
      String k = p.substring(0, e).trim(), v = p.substring(e + 1).trim();
      if (k.equals("period")) period = v;
      else if (k.equals("start")) start = absTime(v);
      else if (k.equals("end")) end = absTime(v);
    }
    if (period != null && !period.equals("timeRange")) throw new UnresolvedException("history period " + period);
    // Only the timeRange period is read; Niagara's history ords also take named periods such as
    // today or yesterday, which throw UnresolvedException here.
    return h.timeQuery(start, end);
  }

  private static BHistory find(String name)
  {
    BHistoryDatabase db;
    try { db = ((BHistoryService)Sys.getService(BHistoryService.TYPE)).getDatabase(); }
    catch (ServiceNotFoundException e) { throw new UnresolvedException("history:" + name + " (no history service)"); }
    BHistory h;
    if (name.startsWith("^")) h = db.findHistory(name.substring(1));
    else if (name.startsWith("/")) h = db.getHistory((BHistoryId)BHistoryId.NULL.decodeFromString(name));
    else h = db.findHistory(name);
    if (h == null) throw new UnresolvedException("history:" + name);
    return h;
  }

  /** Runs a select, or a rollup of a select, on the history. */
  public static BObject bql(BObject history, String bql)
  {
    // Only "select *" with timestamp conditions joined by "and", or a rollup of such a select, is
    // run; column lists and other BQL that Niagara accepts on histories throw UnresolvedException
    // here.
    BHistory h = (BHistory)history;
    String s = bql.trim();
    if (s.startsWith("historyFunc:"))
    {
      s = s.substring("historyFunc:".length()).trim();
      String fn = "HistoryRollup.rollup(";
      if (!s.startsWith(fn) || !s.endsWith(")")) throw new UnresolvedException("bql:" + bql);
      String args = s.substring(fn.length(), s.length() - 1);
      int comma = args.lastIndexOf(',');
      if (comma < 0) throw new UnresolvedException("bql:" + bql);
      long interval = relTime(args.substring(comma + 1));
      if (interval <= 0) throw new UnresolvedException("bql:" + bql);
      long[] range = where(stripParens(args.substring(0, comma)), bql);
      List<BHistoryRecord> records = h.select(range[0], range[1]);
      return table(rollup(records, range[0] == Long.MIN_VALUE ? null : range[0], interval));
    }
    long[] range = where(s, bql);
    return table(h.select(range[0], range[1]));
  }

////////////////////////////////////////////////////////////////
// Parsing
////////////////////////////////////////////////////////////////

  private static final Pattern SELECT = Pattern.compile("(?is)select\\s+\\*\\s*(?:where\\s+(.*))?");
  private static final Pattern COND = Pattern.compile("(?s)timestamp\\s*(>=|<=|>|<|=)\\s*(.+)");
  private static final Pattern ABS = Pattern.compile("baja:AbsTime'([^']*)'");
  private static final Pattern NOW = Pattern.compile("BqlTime\\.now(?:([+-])baja:RelTime'(-?\\d+)')?");
  private static final Pattern REL = Pattern.compile("baja:RelTime\\s*'(-?\\d+)'");

  /** The time range [from, to] (ms, both included) that "select * where ..." asks for. */
  private static long[] where(String select, String bql)
  {
    Matcher m = SELECT.matcher(select.trim());
    if (!m.matches()) throw new UnresolvedException("bql:" + bql);
    long from = Long.MIN_VALUE, to = Long.MAX_VALUE;
    if (m.group(1) == null) return new long[] { from, to };
    for (String cond : m.group(1).trim().split("(?i)\\s+and\\s+"))
    {
      Matcher c = COND.matcher(stripParens(cond));
      if (!c.matches()) throw new UnresolvedException("bql: cannot run " + cond);
      long t = time(c.group(2), bql);
      switch (c.group(1))
      {
        case ">=": from = Math.max(from, t); break;
        case ">": from = Math.max(from, t + 1); break;
        case "<=": to = Math.min(to, t); break;
        case "<": to = Math.min(to, t - 1); break;
        default: from = Math.max(from, t); to = Math.min(to, t); break;
      }
    }
    return new long[] { from, to };
  }

  /** baja:AbsTime '<iso>', or BqlTime.now, less or plus a baja:RelTime '<ms>' (parentheses allowed). */
  private static long time(String expr, String bql)
  {
    String e = expr.replaceAll("[\\s()]", "");
    Matcher a = ABS.matcher(e);
    if (a.matches()) return absTime(a.group(1)).getMillis();
    Matcher n = NOW.matcher(e);
    if (n.matches())
    {
      long t = Clock.millis();
      if (n.group(1) != null) t += (n.group(1).equals("-") ? -1 : 1) * Long.parseLong(n.group(2));
      return t;
    }
    throw new UnresolvedException("bql: cannot read time " + expr + " in " + bql);
  }

  private static long relTime(String expr)
  {
    Matcher m = REL.matcher(expr.trim());
    if (!m.matches()) throw new UnresolvedException("bql: cannot read interval " + expr);
    return Long.parseLong(m.group(1));
  }

  private static BAbsTime absTime(String iso) { return (BAbsTime)BAbsTime.NULL.decodeFromString(iso); }

  /** Drops parentheses that enclose the whole text. */
  private static String stripParens(String s)
  {
    s = s.trim();
    while (s.startsWith("(") && s.endsWith(")") && closes(s)) s = s.substring(1, s.length() - 1).trim();
    return s;
  }

  private static boolean closes(String s)
  {
    int depth = 0;
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '(') depth++;
      else if (c == ')' && --depth == 0 && i < s.length() - 1) return false;
    }
    return depth == 0;
  }

////////////////////////////////////////////////////////////////
// Rollup
////////////////////////////////////////////////////////////////

  private static List<BHistoryRecord> rollup(List<BHistoryRecord> records, Long origin, long interval)
  {
    List<BHistoryRecord> out = new ArrayList<>();
    if (records.isEmpty()) return out;
    long o;
    if (origin != null) o = origin;
    else
    {
      long first = records.get(0).getTimestamp().getMillis();
      long offset = java.util.TimeZone.getDefault().getOffset(first);
      o = Math.floorDiv(first + offset, interval) * interval - offset;
    }
    TreeMap<Long, double[]> buckets = new TreeMap<>();   // count, min, max, sum
    for (BHistoryRecord r : records)
    {
      double v = value(r);
      if (Double.isNaN(v)) continue;
      long k = Math.floorDiv(r.getTimestamp().getMillis() - o, interval);
      double[] b = buckets.get(k);
      if (b == null) buckets.put(k, new double[] { 1, v, v, v });
      else { b[0]++; b[1] = Math.min(b[1], v); b[2] = Math.max(b[2], v); b[3] += v; }
    }
    for (Map.Entry<Long, double[]> e : buckets.entrySet())
    {
      double[] b = e.getValue();
      out.add(new BRollupRecord(BAbsTime.make(o + e.getKey() * interval), (int)b[0], b[1], b[2], b[3]));
    }
    return out;
  }

  /** A trend record's value as a number (booleans 0/1, enums their ordinal); NaN if none or not valid. */
  private static double value(BHistoryRecord r)
  {
    if (!(r instanceof BTrendRecord)) return Double.NaN;
    BTrendRecord t = (BTrendRecord)r;
    if (!t.getStatus().isValid()) return Double.NaN;
    BValue v = t.get(t.getValueProperty());
    if (v instanceof BNumber) return ((BNumber)v).getDouble();
    if (v instanceof BBoolean) return ((BBoolean)v).getBoolean() ? 1 : 0;
    if (v instanceof BEnum) return ((BEnum)v).getOrdinal();
    return Double.NaN;
  }

////////////////////////////////////////////////////////////////
// Tables
////////////////////////////////////////////////////////////////

  /** The records as a table; its columns are the first record's properties. */
  static RecordTable table(List<BHistoryRecord> records) { return new RecordTable(records); }

  static final class RecordTable extends BListTable
  {
    RecordTable(List<BHistoryRecord> rows) { super(rows, columns(rows)); }

    private static String[] columns(List<BHistoryRecord> rows)
    {
      if (rows.isEmpty()) return new String[] { "timestamp" };
      Property[] p = rows.get(0).getPropertiesArray();
      String[] c = new String[p.length];
      for (int i = 0; i < p.length; i++) c[i] = p[i].getName();
      return c;
    }

    protected BObject cell(int row, Column column) { return ((BHistoryRecord)get(row)).get(column.getName()); }
  }

  private HistoryQuery() {}
}
