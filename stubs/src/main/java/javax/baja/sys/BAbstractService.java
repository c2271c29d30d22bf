/* Stand-in for Niagara's javax.baja.sys.BAbstractService: a component found by Sys.getService. */
package javax.baja.sys;

public abstract class BAbstractService extends BComponent
{
  public Type[] getServiceTypes() { return new Type[] { getType() }; }

  public void serviceStarted() throws Exception {}

  public void serviceStopped() throws Exception {}

  public static final Type TYPE = Sys.loadType(BAbstractService.class);
}
