/* Stand-in for Niagara's javax.baja.sys.BDate: a calendar day. */
package javax.baja.sys;

import java.time.LocalDate;

public final class BDate extends BSimple implements Comparable<BDate>
{
  public static final BDate NULL = new BDate(null);
  public static final BDate DEFAULT = NULL;

  public static BDate make() { return BAbsTime.now().getDate(); }

  public static BDate make(int year, BMonth month, int day) { return new BDate(LocalDate.of(year, month.getOrdinal() + 1, day)); }

  public static BDate make(BAbsTime t) { return t.getDate(); }

  public int getYear() { return d.getYear(); }
  public BMonth getMonth() { return BMonth.make(d.getMonthValue() - 1); }
  public int getDay() { return d.getDayOfMonth(); }
  public BWeekday getWeekday() { return BWeekday.make(d.getDayOfWeek().getValue() % 7); }
  public boolean isNull() { return d == null; }

  public boolean isBefore(BDate o) { return d.isBefore(o.d); }
  public boolean isAfter(BDate o) { return d.isAfter(o.d); }
  public BDate nextDay() { return new BDate(d.plusDays(1)); }
  public BDate prevDay() { return new BDate(d.minusDays(1)); }
  public int compareTo(BDate o) { return d.compareTo(o.d); }

  public boolean equals(Object o) { return o instanceof BDate && java.util.Objects.equals(((BDate)o).d, d); }
  public int hashCode() { return java.util.Objects.hashCode(d); }

  public String encodeToString() { return d == null ? "null" : d.toString(); }
  public BObject decodeFromString(String s) { return "null".equals(s) ? NULL : new BDate(LocalDate.parse(s.trim())); }
  public String toString() { return encodeToString(); }

  public static final Type TYPE = Sys.loadType(BDate.class);
  public Type getType() { return TYPE; }

  private BDate(LocalDate d) { this.d = d; }
  private final LocalDate d;
}
