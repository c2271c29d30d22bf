/* Stand-in for Niagara's javax.baja.sys.BAbsTime: an instant, seen in the station's time zone. */
package javax.baja.sys;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

public final class BAbsTime extends BSimple implements Comparable<BAbsTime>
{
  public static final BAbsTime NULL = new BAbsTime(0);
  public static final BAbsTime DEFAULT = NULL;

  public static BAbsTime now() { return new BAbsTime(Clock.millis()); }

  public static BAbsTime make() { return now(); }

  public static BAbsTime make(long millis) { return new BAbsTime(millis); }

  public static BAbsTime make(int year, BMonth month, int day) { return make(year, month, day, 0, 0, 0, 0); }

  public static BAbsTime make(int year, BMonth month, int day, int hour, int min) { return make(year, month, day, hour, min, 0, 0); }

  public static BAbsTime make(int year, BMonth month, int day, int hour, int min, int sec) { return make(year, month, day, hour, min, sec, 0); }

  public static BAbsTime make(int year, BMonth month, int day, int hour, int min, int sec, int ms)
  {
    LocalDateTime t = LocalDateTime.of(year, month.getOrdinal() + 1, day, hour, min, sec, ms * 1000000);
    return new BAbsTime(t.atZone(zone()).toInstant().toEpochMilli());
  }

  /** The day of the first, at the time of day of the second. */
  public static BAbsTime make(BAbsTime date, BTime time)
  {
    return make(date.getYear(), date.getMonth(), date.getDay(), time.getHour(), time.getMinute(), time.getSecond(), time.getMillisecond());
  }

  public static BAbsTime make(BDate date, BTime time)
  {
    return make(date.getYear(), date.getMonth(), date.getDay(), time.getHour(), time.getMinute(), time.getSecond(), time.getMillisecond());
  }

  /** The day and time of day as seen in the time zone tz. */
  public static BAbsTime make(BDate date, BTime time, javax.baja.timezone.BTimeZone tz)
  {
    LocalDateTime t = LocalDateTime.of(date.getYear(), date.getMonth().getOrdinal() + 1, date.getDay(),
      time.getHour(), time.getMinute(), time.getSecond(), time.getMillisecond() * 1000000);
    return new BAbsTime(t.atZone(tz.getJavaTimeZone().toZoneId()).toInstant().toEpochMilli());
  }

  /**
   * Every time is read in the JVM's default time zone in this stub, unlike Niagara, where each
   * BAbsTime carries its own time zone; make with a BTimeZone only uses that zone to pick the
   * instant, and decodeFromString keeps the instant but drops the parsed offset.
   */
  static ZoneId zone() { return ZoneId.systemDefault(); }

  private ZonedDateTime z() { return Instant.ofEpochMilli(millis).atZone(zone()); }

  public long getMillis() { return millis; }
  public int getYear() { return z().getYear(); }
  public BMonth getMonth() { return BMonth.make(z().getMonthValue() - 1); }
  public int getDay() { return z().getDayOfMonth(); }
  public int getHour() { return z().getHour(); }
  public int getMinute() { return z().getMinute(); }
  public int getSecond() { return z().getSecond(); }
  public int getMillisecond() { return (int)Math.floorMod(millis, 1000L); }
  public BWeekday getWeekday() { return BWeekday.make(z().getDayOfWeek().getValue() % 7); }
  public BDate getDate() { return BDate.make(getYear(), getMonth(), getDay()); }
  public BTime getTime() { return BTime.make(getHour(), getMinute(), getSecond(), getMillisecond()); }
  public long getTimeOfDayMillis() { return getTime().getTimeOfDayMillis(); }
  public int getTimeZoneOffset() { return z().getOffset().getTotalSeconds() * 1000; }
  public String getTimeZoneName(Context cx) { return zone().getDisplayName(TextStyle.SHORT, Locale.getDefault()); }

  public boolean isNull() { return millis == 0; }
  public boolean isBefore(BAbsTime t) { return millis < t.millis; }
  public boolean isAfter(BAbsTime t) { return millis > t.millis; }
  public BAbsTime add(BRelTime r) { return new BAbsTime(millis + r.getMillis()); }
  public BAbsTime subtract(BRelTime r) { return new BAbsTime(millis - r.getMillis()); }
  public BRelTime delta(BAbsTime t) { return BRelTime.make(t.millis - millis); }
  public BAbsTime timeOfDay(int hour, int min, int sec, int ms) { return make(getYear(), getMonth(), getDay(), hour, min, sec, ms); }
  public BAbsTime nextDay() { return fromLocal(z().toLocalDateTime().plusDays(1)); }
  public BAbsTime prevDay() { return fromLocal(z().toLocalDateTime().minusDays(1)); }

  private static BAbsTime fromLocal(LocalDateTime t) { return new BAbsTime(t.atZone(zone()).toInstant().toEpochMilli()); }

  public int compareTo(BAbsTime o) { return Long.compare(millis, o.millis); }

  public String toDateString(Context cx) { return z().format(DateTimeFormatter.ofPattern("dd-MMM-yy", Locale.US)); }
  public String toTimeString(Context cx) { return z().format(DateTimeFormatter.ofPattern("hh:mm:ss a z", Locale.US)); }
  public String toString(Context cx) { return z().format(DateTimeFormatter.ofPattern("dd-MMM-yy hh:mm:ss a z", Locale.US)); }
  public String toString() { return encodeToString(); }

  /** ISO 8601 with the offset, as "2024-05-01T13:20:00.000-04:00". */
  public String encodeToString()
  {
    return z().toOffsetDateTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
  }

  public BObject decodeFromString(String s) { return make(OffsetDateTime.parse(s.trim()).toInstant().toEpochMilli()); }

  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime)o).millis == millis; }
  public int hashCode() { return Long.hashCode(millis); }

  public static final Type TYPE = Sys.loadType(BAbsTime.class);
  public Type getType() { return TYPE; }

  private BAbsTime(long millis) { this.millis = millis; }
  private final long millis;
}
