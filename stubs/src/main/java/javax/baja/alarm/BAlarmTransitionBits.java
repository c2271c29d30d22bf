/* Stand-in for Niagara's javax.baja.alarm.BAlarmTransitionBits: which transitions of a source
   make alarms. */
package javax.baja.alarm;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BAlarmTransitionBits extends BSimple
{
  /**
   * Only the toOffnormal bit exists in this stub, whereas Niagara's BAlarmTransitionBits also has
   * the toFault, toNormal and toAlert bits.
   */
  public static final int TO_OFFNORMAL = 0x01;

  public static final BAlarmTransitionBits EMPTY = new BAlarmTransitionBits(0);
  public static final BAlarmTransitionBits toOffnormal = new BAlarmTransitionBits(TO_OFFNORMAL);
  public static final BAlarmTransitionBits DEFAULT = toOffnormal;

  public boolean isToOffnormal() { return (bits & TO_OFFNORMAL) != 0; }

  public String encodeToString() { return isToOffnormal() ? "toOffnormal" : ""; }

  public BObject decodeFromString(String s) { return s.trim().equals("toOffnormal") ? toOffnormal : EMPTY; }

  public boolean equals(Object o) { return o instanceof BAlarmTransitionBits && ((BAlarmTransitionBits)o).bits == bits; }

  public int hashCode() { return bits; }

  public String toString() { return encodeToString(); }

  public static final Type TYPE = Sys.loadType(BAlarmTransitionBits.class);
  public Type getType() { return TYPE; }

  private BAlarmTransitionBits(int bits) { this.bits = bits; }
  private final int bits;
}
