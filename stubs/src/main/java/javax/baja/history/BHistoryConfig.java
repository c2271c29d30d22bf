/* Stand-in for Niagara's javax.baja.history.BHistoryConfig: a history's id, collection
   interval and capacity. */
package javax.baja.history;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHistoryConfig extends BStruct
{
  public static final Property id = newProperty(0, BHistoryId.NULL, null);
  public static final Property interval = newProperty(0, BCollectionInterval.DEFAULT, null);
  public static final Property capacity = newProperty(0, BCapacity.DEFAULT, null);

  public BHistoryId getId() { return (BHistoryId)get(id); }
  public void setId(BHistoryId v) { set(id, v, null); }
  public BCollectionInterval getInterval() { return (BCollectionInterval)get(interval); }
  public void setInterval(BCollectionInterval v) { set(interval, v, null); }
  public BCapacity getCapacity() { return (BCapacity)get(capacity); }
  public void setCapacity(BCapacity v) { set(capacity, v, null); }

  public static final Type TYPE = Sys.loadType(BHistoryConfig.class);
  public Type getType() { return TYPE; }
}
