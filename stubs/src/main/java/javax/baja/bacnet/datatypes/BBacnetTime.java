/* Stand-in for Niagara's javax.baja.bacnet.datatypes.BBacnetTime: a BACnet time of day (255 in a field means "any"). */
package javax.baja.bacnet.datatypes;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetTime extends BSimple
{
  public static final BBacnetTime DEFAULT = new BBacnetTime(255, 255, 255, 255);

  public static BBacnetTime make(int hour, int minute, int second, int hundredth) { return new BBacnetTime(hour, minute, second, hundredth); }

  public String encodeToString()
  {
    return BBacnetDate.field(hour) + ":" + BBacnetDate.field(minute) + ":" + BBacnetDate.field(second) + "." + BBacnetDate.field(hundredth);
  }

  public BObject decodeFromString(String s)
  {
    String[] p = s.trim().split("[:.]");
    return make(BBacnetDate.parse(p[0]), BBacnetDate.parse(p[1]), BBacnetDate.parse(p[2]), p.length > 3 ? BBacnetDate.parse(p[3]) : 0);
  }

  public String toString() { return encodeToString(); }

  public static final Type TYPE = Sys.loadType(BBacnetTime.class);
  public Type getType() { return TYPE; }

  private BBacnetTime(int hour, int minute, int second, int hundredth)
  {
    this.hour = hour;
    this.minute = minute;
    this.second = second;
    this.hundredth = hundredth;
  }

  private final int hour, minute, second, hundredth;
}
