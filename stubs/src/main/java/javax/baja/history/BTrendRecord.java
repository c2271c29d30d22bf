/* Stand-in for Niagara's javax.baja.history.BTrendRecord: a record of a point's value and status. */
package javax.baja.history;

import javax.baja.status.BStatus;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BTrendRecord extends BHistoryRecord
{
  public static final Property status = newProperty(0, BStatus.ok, null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }

  /** The property that holds the value. */
  public abstract Property getValueProperty();

  public static final Type TYPE = Sys.loadType(BTrendRecord.class);
}
