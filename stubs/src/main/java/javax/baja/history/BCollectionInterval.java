/* Stand-in for Niagara's javax.baja.history.BCollectionInterval: the time between the
   records of an interval history. */
package javax.baja.history;

import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BCollectionInterval extends BSimple
{
  public static final BCollectionInterval DEFAULT = new BCollectionInterval(BRelTime.makeMinutes(15));

  public static BCollectionInterval make(BRelTime interval) { return new BCollectionInterval(interval); }

  public BRelTime getInterval() { return interval; }

  public String encodeToString() { return interval.encodeToString(); }

  public BObject decodeFromString(String s) { return make(BRelTime.make(Long.parseLong(s.trim()))); }

  public boolean equals(Object o) { return o instanceof BCollectionInterval && ((BCollectionInterval)o).interval.equals(interval); }

  public int hashCode() { return interval.hashCode(); }

  public String toString() { return encodeToString(); }

  public static final Type TYPE = Sys.loadType(BCollectionInterval.class);
  public Type getType() { return TYPE; }

  private BCollectionInterval(BRelTime interval) { this.interval = interval; }
  private final BRelTime interval;
}
