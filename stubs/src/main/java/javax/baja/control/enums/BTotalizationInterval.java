/* Stand-in for Niagara's javax.baja.control.enums.BTotalizationInterval: the time unit a
   totalizer sums its rate over. */
package javax.baja.control.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTotalizationInterval extends BFrozenEnum
{
  public static final BTotalizationInterval hourly = new BTotalizationInterval(0);
  public static final BTotalizationInterval minutely = new BTotalizationInterval(1);

  public static final BTotalizationInterval DEFAULT = hourly;

  /** The length of one interval in ms. */
  public long getMillis() { return this == minutely ? 60000L : 3600000L; }

  public static final Type TYPE = Sys.loadType(BTotalizationInterval.class);
  public Type getType() { return TYPE; }

  private BTotalizationInterval(int ordinal) { super(ordinal); }
}
