/* Stand-in for Niagara's javax.baja.status.BStatusString. */
package javax.baja.status;

import javax.baja.sys.*;

public class BStatusString extends BStatusValue
{
  public static final Property value = newProperty(0, "", null);

  public BStatusString() {}
  public BStatusString(String v) { setValue(v); }
  public BStatusString(String v, BStatus s) { setValue(v); setStatus(s); }

  public String getValue() { return ((BString)get(value)).getString(); }
  public void setValue(String v) { set(value, BString.make(v), null); }
  public Property getValueProperty() { return value; }

  public static final Type TYPE = Sys.loadType(BStatusString.class);
  public Type getType() { return TYPE; }
}
