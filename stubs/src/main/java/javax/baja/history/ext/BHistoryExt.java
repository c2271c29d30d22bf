/* Stand-in for Niagara's javax.baja.history.ext.BHistoryExt: a point extension that records its
   point's out value into a history of the history service. The history's id is
   /<station>/<historyName formatted from this ext>; it is set when the ext starts, is enabled or
   is renamed, and the history is made while the ext is enabled. */
package javax.baja.history.ext;

import javax.baja.control.BControlPoint;
import javax.baja.control.BPointExtension;
import javax.baja.history.BHistory;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryService;
import javax.baja.history.BTrendRecord;
import javax.baja.history.db.BHistoryDatabase;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

public abstract class BHistoryExt extends BPointExtension
{
  public static final Property enabled = newProperty(0, false, null);
  public static final Property historyName = newProperty(0, BFormat.make("%parent.name%"), null);
  public static final Property historyConfig = newProperty(0, new BHistoryConfig(), null);

  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public BFormat getHistoryName() { return (BFormat)get(historyName); }
  public void setHistoryName(BFormat v) { set(historyName, v, null); }
  public BHistoryConfig getHistoryConfig() { return (BHistoryConfig)get(historyConfig); }
  public void setHistoryConfig(BHistoryConfig v) { set(historyConfig, v, null); }

  /** The history this ext records into, or null while there is none. */
  public BHistory getHistory()
  {
    BHistoryDatabase db = database();
    BHistoryId id = getHistoryConfig().getId();
    return db == null || id.isNull() ? null : db.getHistory(id);
  }

////////////////////////////////////////////////////////////////
// Life cycle
////////////////////////////////////////////////////////////////

  public void started() throws Exception
  {
    updateId();
    if (getEnabled()) enable();
  }

  public void stopped() throws Exception { stopCollecting(); }

  public void changed(Property p, Context cx)
  {
    if (!isRunning()) return;
    if (p == enabled)
    {
      if (getEnabled()) enable();
      else stopCollecting();
    }
    else if (p == historyName)
    {
      updateId();
      if (getEnabled()) makeHistory();
    }
    else if (p == historyConfig && getEnabled() && !updating)
    {
      makeHistory();
    }
  }

  private void enable()
  {
    updateId();
    makeHistory();
    startCollecting();
  }

  private void updateId()
  {
    BHistoryId id = BHistoryId.make(deviceName(), getHistoryName().format(this));
    if (id.equals(getHistoryConfig().getId())) return;
    updating = true;
    try { getHistoryConfig().setId(id); }
    finally { updating = false; }
  }

  /** The history of this ext's id, made if need be, with this ext's config. */
  private BHistory makeHistory()
  {
    BHistoryDatabase db = database();
    if (db == null || getHistoryConfig().getId().isNull()) return null;
    return db.makeHistory(getHistoryConfig());
  }

////////////////////////////////////////////////////////////////
// Recording
////////////////////////////////////////////////////////////////

  /** Appends the point's out value, stamped at time, while this ext runs enabled on a point. */
  protected void record(BAbsTime time)
  {
    if (!isRunning() || !getEnabled()) return;
    BComponent parent = getParentComponent();
    if (!(parent instanceof BControlPoint)) return;
    BHistory h = makeHistory();
    if (h == null) return;
    BTrendRecord r = makeRecord(((BControlPoint)parent).getOutStatusValue());
    r.setTimestamp(time);
    h.append(r);
  }

  /** A record of the value and status of out. */
  protected abstract BTrendRecord makeRecord(BStatusValue out);

  protected abstract void startCollecting();

  protected abstract void stopCollecting();

  private static BHistoryDatabase database()
  {
    try { return ((BHistoryService)Sys.getService(BHistoryService.TYPE)).getDatabase(); }
    catch (ServiceNotFoundException e) { return null; }
  }

  private static String deviceName()
  {
    BHistoryDatabase db = database();
    return db != null ? db.getDeviceName() : Sys.getStation() != null ? Sys.getStation().getStationName() : "station";
  }

  private boolean updating;

  public static final Type TYPE = Sys.loadType(BHistoryExt.class);
}
