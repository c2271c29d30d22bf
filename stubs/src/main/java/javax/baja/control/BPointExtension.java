/* Stand-in for Niagara's javax.baja.control.BPointExtension: sees each out value its point computes. */
package javax.baja.control;

import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

public abstract class BPointExtension extends BComponent
{
  public BControlPoint getParentPoint() { return (BControlPoint)getParentComponent(); }

  public void onExecute(BStatusValue out, Context cx) {}

  public boolean isParentLegal(BComponent parent) { return parent instanceof BControlPoint; }
}
