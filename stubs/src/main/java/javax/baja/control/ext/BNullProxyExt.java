/* Stand-in for Niagara's javax.baja.control.ext.BNullProxyExt: the proxy of a point that no driver feeds. */
package javax.baja.control.ext;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BNullProxyExt extends BAbstractProxyExt
{
  public boolean isNull() { return true; }

  public static final Type TYPE = Sys.loadType(BNullProxyExt.class);
  public Type getType() { return TYPE; }
}
