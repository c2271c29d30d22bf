/* Stand-in for Niagara's javax.baja.status.BStatusEnum. */
package javax.baja.status;

import javax.baja.sys.*;

public class BStatusEnum extends BStatusValue implements javax.baja.sys.BIEnum
{
  public static final Property value = newProperty(0, BDynamicEnum.DEFAULT, null);

  public BStatusEnum() {}
  public BStatusEnum(BEnum v) { setValue(v); }
  public BStatusEnum(BEnum v, BStatus s) { setValue(v); setStatus(s); }

  public BEnum getValue() { return (BEnum)get(value); }
  public void setValue(BEnum v) { set(value, v, null); }
  public BEnum getEnum() { return getValue(); }
  public static BStatusEnum make(BEnum v) { return new BStatusEnum(v); }
  public Property getValueProperty() { return value; }

  public static final Type TYPE = Sys.loadType(BStatusEnum.class);
  public Type getType() { return TYPE; }
}
