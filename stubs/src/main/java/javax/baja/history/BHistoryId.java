/* Stand-in for Niagara's javax.baja.history.BHistoryId: names a history as "/device/name"
   (the device is the station). */
package javax.baja.history;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHistoryId extends BSimple
{
  public static final BHistoryId NULL = new BHistoryId("", "");
  public static final BHistoryId DEFAULT = NULL;

  public static BHistoryId make(String deviceName, String historyName) { return new BHistoryId(deviceName, historyName); }

  public String getDeviceName() { return device; }

  public String getHistoryName() { return name; }

  public boolean isNull() { return name.isEmpty(); }

  public String encodeToString() { return isNull() ? "" : "/" + device + "/" + name; }

  /** From "/device/name". */
  public BObject decodeFromString(String s)
  {
    s = s.trim();
    if (s.isEmpty()) return NULL;
    if (s.startsWith("/")) s = s.substring(1);
    int i = s.indexOf('/');
    if (i < 0) throw new IllegalArgumentException("history id " + s);
    return make(s.substring(0, i), s.substring(i + 1));
  }

  public boolean equals(Object o) { return o instanceof BHistoryId && encodeToString().equals(((BHistoryId)o).encodeToString()); }

  public int hashCode() { return encodeToString().hashCode(); }

  public String toString() { return encodeToString(); }

  public static final Type TYPE = Sys.loadType(BHistoryId.class);
  public Type getType() { return TYPE; }

  private BHistoryId(String device, String name) { this.device = device; this.name = name; }
  private final String device;
  private final String name;
}
