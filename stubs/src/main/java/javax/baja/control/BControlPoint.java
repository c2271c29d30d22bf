/* Stand-in for Niagara's javax.baja.control.BControlPoint: a point that executes when it
   starts and when an input changes, then lets its extensions see the new out value. */
package javax.baja.control;

import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.control.ext.BNullProxyExt;
import javax.baja.log.Log;
import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BControlPoint extends BComponent implements BIStatus
{
  public static final Property facets = newProperty(0, BFacets.NULL, null);
  public static final Property proxyExt = newProperty(0, new BNullProxyExt(), null);

  public BFacets getFacets() { return (BFacets)get(facets); }
  public void setFacets(BFacets v) { set(facets, v, null); }
  public BAbstractProxyExt getProxyExt() { return (BAbstractProxyExt)get(proxyExt); }
  public void setProxyExt(BAbstractProxyExt v) { set(proxyExt, v, null); }

  public Property getOutProperty() { return getProperty("out"); }

  public BStatusValue getOutStatusValue() { return (BStatusValue)get(getOutProperty()); }

  public BStatusValue getStatusValue() { return getOutStatusValue(); }

  public BStatus getStatus() { return getOutStatusValue().getStatus(); }

  /** The out value with its status ("90.0 {ok}"). */
  public String toString() { return getOutStatusValue().toString(); }

  public void started() throws Exception { execute(); }

  public void changed(Property p, Context cx)
  {
    if (!isRunning() || p == getOutProperty() || p == proxyExt) return;
    if (get(p) instanceof BLink || get(p) instanceof BComponent) return;
    execute();
  }

  /** Computes out with onExecute, then hands it to each point extension. */
  public synchronized void execute()
  {
    if (executing) return;
    executing = true;
    try
    {
      BStatusValue out = getOutStatusValue();
      onExecute(out, null);
      for (BPointExtension ext : getChildren(BPointExtension.class)) ext.onExecute(out, null);
    }
    finally { executing = false; }
  }

  public void onExecute(BStatusValue out, Context cx) {}

  private boolean executing;

  protected static final Log log = Log.getLog("control");

  public static final Type TYPE = Sys.loadType(BControlPoint.class);
}
