/* Stand-in for Niagara's javax.baja.control.enums.BPriorityLevel: which input of a writable
   point is active; this module only names the fallback level. */
package javax.baja.control.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BPriorityLevel extends BFrozenEnum
{
  public static final BPriorityLevel fallback = new BPriorityLevel(17);

  public static final BPriorityLevel DEFAULT = fallback;

  public static final Type TYPE = Sys.loadType(BPriorityLevel.class);
  public Type getType() { return TYPE; }

  private BPriorityLevel(int ordinal) { super(ordinal); }
}
