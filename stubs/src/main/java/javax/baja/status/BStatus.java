/* Stand-in for Niagara's javax.baja.status.BStatus: the status bits of a point value. */
package javax.baja.status;

import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.sys.BValue;

public final class BStatus extends BSimple implements BIStatus
{
  public static final int DISABLED = 0x01;
  public static final int FAULT = 0x02;
  public static final int DOWN = 0x04;
  public static final int ALARM = 0x08;
  public static final int STALE = 0x10;
  public static final int OVERRIDDEN = 0x20;
  public static final int NULL = 0x40;
  public static final int UNACKED_ALARM = 0x80;

  private static final String[] names = { "disabled", "fault", "down", "alarm", "stale", "overridden", "null", "unackedAlarm" };

  public static final BStatus ok = new BStatus(0, BFacets.NULL);
  public static final BStatus disabled = new BStatus(DISABLED, BFacets.NULL);
  public static final BStatus fault = new BStatus(FAULT, BFacets.NULL);
  public static final BStatus down = new BStatus(DOWN, BFacets.NULL);
  public static final BStatus alarm = new BStatus(ALARM, BFacets.NULL);
  public static final BStatus stale = new BStatus(STALE, BFacets.NULL);
  public static final BStatus overridden = new BStatus(OVERRIDDEN, BFacets.NULL);
  public static final BStatus nullStatus = new BStatus(NULL, BFacets.NULL);
  public static final BStatus DEFAULT = ok;

  public static BStatus make(int bits) { return bits == 0 ? ok : new BStatus(bits, BFacets.NULL); }

  public static BStatus make(int bits, BFacets facets) { return new BStatus(bits, facets == null ? BFacets.NULL : facets); }

  /** The status with a facet added, such as the priority level that made a point's out. */
  public static BStatus make(BStatus status, String key, BValue value)
  {
    return new BStatus(status.bits, BFacets.make(status.facets, BFacets.make(key, value)));
  }

  public BFacets getFacets() { return facets; }

  public int getBits() { return bits; }
  public BStatus getStatus() { return this; }
  public boolean isOk() { return (bits & (DISABLED | FAULT | DOWN | ALARM | STALE | NULL)) == 0; }
  public boolean isValid() { return (bits & (DISABLED | FAULT | DOWN | STALE | NULL)) == 0; }
  public boolean isDisabled() { return (bits & DISABLED) != 0; }
  public boolean isFault() { return (bits & FAULT) != 0; }
  public boolean isDown() { return (bits & DOWN) != 0; }
  public boolean isAlarm() { return (bits & ALARM) != 0; }
  public boolean isStale() { return (bits & STALE) != 0; }
  public boolean isOverridden() { return (bits & OVERRIDDEN) != 0; }
  public boolean isNull() { return (bits & NULL) != 0; }
  public boolean isUnackedAlarm() { return (bits & UNACKED_ALARM) != 0; }

  public boolean equals(Object o) { return o instanceof BStatus && ((BStatus)o).bits == bits; }
  public int hashCode() { return bits; }

  /** As "{ok}" or "{down,stale}". */
  public String encodeToString()
  {
    StringBuilder sb = new StringBuilder("{");
    for (int i = 0; i < names.length; i++)
      if ((bits & (1 << i)) != 0) sb.append(sb.length() > 1 ? "," : "").append(names[i]);
    return sb.append(sb.length() == 1 ? "ok}" : "}").toString();
  }

  public BObject decodeFromString(String s)
  {
    int b = 0;
    for (String n : s.replace("{", "").replace("}", "").split(","))
      for (int i = 0; i < names.length; i++) if (names[i].equals(n.trim())) b |= 1 << i;
    return make(b);
  }

  public String toString() { return encodeToString(); }

  public static final Type TYPE = Sys.loadType(BStatus.class);
  public Type getType() { return TYPE; }

  private BStatus(int bits, BFacets facets) { this.bits = bits; this.facets = facets; }
  private final int bits;
  private final BFacets facets;
}
