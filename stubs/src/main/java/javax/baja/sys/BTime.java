/* Stand-in for Niagara's javax.baja.sys.BTime: a time of day. */
package javax.baja.sys;

public final class BTime extends BSimple implements Comparable<BTime>
{
  public static final BTime MIDNIGHT = new BTime(0);
  public static final BTime DEFAULT = MIDNIGHT;

  public static BTime make(int hour, int min, int sec) { return make(hour, min, sec, 0); }

  public static BTime make(int hour, int min, int sec, int ms)
  {
    if (hour < 0 || hour > 23 || min < 0 || min > 59 || sec < 0 || sec > 59 || ms < 0 || ms > 999)
      throw new IllegalArgumentException("bad time " + hour + ":" + min + ":" + sec + "." + ms);
    return new BTime(((hour * 60L + min) * 60 + sec) * 1000 + ms);
  }

  public static BTime make(long timeOfDayMillis) { return new BTime(Math.floorMod(timeOfDayMillis, 86400000L)); }

  public static BTime make(BAbsTime t) { return t.getTime(); }

  public int getHour() { return (int)(ms / 3600000); }
  public int getMinute() { return (int)(ms / 60000 % 60); }
  public int getSecond() { return (int)(ms / 1000 % 60); }
  public int getMillisecond() { return (int)(ms % 1000); }
  public long getTimeOfDayMillis() { return ms; }

  public BTime add(BRelTime r) { return make(ms + r.getMillis()); }
  public boolean isBefore(BTime t) { return ms < t.ms; }
  public boolean isAfter(BTime t) { return ms > t.ms; }
  public boolean equivalent(Object o) { return equals(o); }
  public int compareTo(BTime o) { return Long.compare(ms, o.ms); }

  public boolean equals(Object o) { return o instanceof BTime && ((BTime)o).ms == ms; }
  public int hashCode() { return Long.hashCode(ms); }

  public String encodeToString() { return String.format("%02d:%02d:%02d.%03d", getHour(), getMinute(), getSecond(), getMillisecond()); }

  public BObject decodeFromString(String s)
  {
    String[] p = s.trim().split("[:.]");
    return make(Integer.parseInt(p[0]), Integer.parseInt(p[1]), p.length > 2 ? Integer.parseInt(p[2]) : 0, p.length > 3 ? Integer.parseInt(p[3]) : 0);
  }

  public String toString(Context cx) { return String.format("%02d:%02d", getHour(), getMinute()); }
  public String toString() { return encodeToString(); }

  public static final Type TYPE = Sys.loadType(BTime.class);
  public Type getType() { return TYPE; }

  private BTime(long ms) { this.ms = ms; }
  private final long ms;
}
