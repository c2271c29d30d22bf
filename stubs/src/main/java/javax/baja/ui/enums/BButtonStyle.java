/* Stand-in for Niagara's javax.baja.ui.enums.BButtonStyle: how a button looks (nothing is drawn). */
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BButtonStyle extends BFrozenEnum
{
  public static final BButtonStyle normal = new BButtonStyle(0);
  public static final BButtonStyle toolBar = new BButtonStyle(1);

  public static final BButtonStyle DEFAULT = normal;

  public static final Type TYPE = Sys.loadType(BButtonStyle.class);
  public Type getType() { return TYPE; }

  private BButtonStyle(int ordinal) { super(ordinal); }
}
