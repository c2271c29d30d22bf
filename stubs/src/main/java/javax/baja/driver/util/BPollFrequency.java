/* Stand-in for Niagara's javax.baja.driver.util.BPollFrequency: how often a tuning policy polls (fast, normal, slow). */
package javax.baja.driver.util;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BPollFrequency extends BFrozenEnum
{
  public static final BPollFrequency fast = new BPollFrequency(0);
  public static final BPollFrequency normal = new BPollFrequency(1);
  public static final BPollFrequency slow = new BPollFrequency(2);

  public static final BPollFrequency DEFAULT = normal;

  public static final Type TYPE = Sys.loadType(BPollFrequency.class);
  public Type getType() { return TYPE; }

  private BPollFrequency(int ordinal) { super(ordinal); }
}
