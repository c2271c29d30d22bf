/* Stand-in for Niagara's javax.baja.control.ext.BAbstractProxyExt: ties a point to a driver's value. */
package javax.baja.control.ext;

import javax.baja.control.BPointExtension;

public abstract class BAbstractProxyExt extends BPointExtension
{
  /** True for the proxy of a point that no driver feeds. */
  public boolean isNull() { return false; }
}
