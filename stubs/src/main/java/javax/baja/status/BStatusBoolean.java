/* Stand-in for Niagara's javax.baja.status.BStatusBoolean. */
package javax.baja.status;

import javax.baja.sys.*;

public class BStatusBoolean extends BStatusValue implements javax.baja.sys.BIBoolean
{
  public static final Property value = newProperty(0, false, null);

  public BStatusBoolean() {}
  public BStatusBoolean(boolean v) { setValue(v); }
  public BStatusBoolean(boolean v, BStatus s) { setValue(v); setStatus(s); }

  public boolean getValue() { return ((BBoolean)get(value)).getBoolean(); }
  public void setValue(boolean v) { set(value, BBoolean.make(v), null); }
  public boolean getBoolean() { return getValue(); }
  public Property getValueProperty() { return value; }

  public static final Type TYPE = Sys.loadType(BStatusBoolean.class);
  public Type getType() { return TYPE; }
}
