/* Stand-in for Niagara's javax.baja.bacnet.datatypes.BBacnetDate: a BACnet date (255 in a field means "any"). */
package javax.baja.bacnet.datatypes;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetDate extends BSimple
{
  public static final int UNSPECIFIED = 255;

  public static final BBacnetDate DEFAULT = new BBacnetDate(UNSPECIFIED, UNSPECIFIED, UNSPECIFIED, UNSPECIFIED);

  /** year is the BACnet year (years since 1900), month 1..12, day 1..31, dayOfWeek 1 (Monday)..7. */
  public static BBacnetDate make(int year, int month, int day, int dayOfWeek) { return new BBacnetDate(year, month, day, dayOfWeek); }

  public String encodeToString()
  {
    return (year == UNSPECIFIED ? "*" : String.valueOf(year + 1900)) + "-" + field(month) + "-" + field(day) + " " + field(dayOfWeek);
  }

  public BObject decodeFromString(String s)
  {
    String[] p = s.trim().split("[- ]");
    return make(p[0].equals("*") ? UNSPECIFIED : Integer.parseInt(p[0]) - 1900, parse(p[1]), parse(p[2]), p.length > 3 ? parse(p[3]) : UNSPECIFIED);
  }

  static String field(int v) { return v == UNSPECIFIED ? "*" : String.format("%02d", v); }

  static int parse(String s) { return s.equals("*") ? UNSPECIFIED : Integer.parseInt(s); }

  public String toString() { return encodeToString(); }

  public static final Type TYPE = Sys.loadType(BBacnetDate.class);
  public Type getType() { return TYPE; }

  private BBacnetDate(int year, int month, int day, int dayOfWeek)
  {
    this.year = year;
    this.month = month;
    this.day = day;
    this.dayOfWeek = dayOfWeek;
  }

  private final int year, month, day, dayOfWeek;
}
