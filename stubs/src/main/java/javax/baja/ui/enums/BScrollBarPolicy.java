/* Stand-in for Niagara's javax.baja.ui.enums.BScrollBarPolicy: when a scroll pane shows a scroll bar. */
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BScrollBarPolicy extends BFrozenEnum
{
  public static final BScrollBarPolicy asNeeded = new BScrollBarPolicy(0);
  public static final BScrollBarPolicy always = new BScrollBarPolicy(1);

  public static final BScrollBarPolicy DEFAULT = asNeeded;

  public static final Type TYPE = Sys.loadType(BScrollBarPolicy.class);
  public Type getType() { return TYPE; }

  private BScrollBarPolicy(int ordinal) { super(ordinal); }
}
