/* Stand-in for Niagara's javax.baja.sys.BRelTime: a duration in milliseconds. */
package javax.baja.sys;

public final class BRelTime extends BSimple implements Comparable<BRelTime>
{
  public static final BRelTime DEFAULT = new BRelTime(0);

  public static BRelTime make(long millis) { return new BRelTime(millis); }
  public static BRelTime makeSeconds(int s) { return new BRelTime(s * 1000L); }
  public static BRelTime makeMinutes(int m) { return new BRelTime(m * 60000L); }
  public static BRelTime makeHours(int h) { return new BRelTime(h * 3600000L); }
  public static BRelTime makeDays(int d) { return new BRelTime(d * 86400000L); }

  public long getMillis() { return millis; }
  public int getSeconds() { return (int)(millis / 1000); }
  public int getMinutes() { return (int)(millis / 60000); }
  public int getHours() { return (int)(millis / 3600000); }
  public int getDays() { return (int)(millis / 86400000); }

  public int compareTo(BRelTime o) { return Long.compare(millis, o.millis); }

  public boolean equals(Object o) { return o instanceof BRelTime && ((BRelTime)o).millis == millis; }
  public int hashCode() { return Long.hashCode(millis); }

  public String encodeToString() { return String.valueOf(millis); }
  public BObject decodeFromString(String s) { return make(Long.parseLong(s.trim())); }

  public String toString() { return millis + "ms"; }

  public static final Type TYPE = Sys.loadType(BRelTime.class);
  public Type getType() { return TYPE; }

  private BRelTime(long millis) { this.millis = millis; }
  private final long millis;
}
