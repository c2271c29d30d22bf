/* Stand-in for Niagara's javax.baja.bacnet.enums.BBacnetBinaryPv: the binary present value (inactive, active). */
package javax.baja.bacnet.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetBinaryPv extends BFrozenEnum
{
  public static final BBacnetBinaryPv inactive = new BBacnetBinaryPv(0);
  public static final BBacnetBinaryPv active = new BBacnetBinaryPv(1);

  public static final BBacnetBinaryPv DEFAULT = inactive;

  public static final Type TYPE = Sys.loadType(BBacnetBinaryPv.class);
  public Type getType() { return TYPE; }

  private BBacnetBinaryPv(int ordinal) { super(ordinal); }
}
