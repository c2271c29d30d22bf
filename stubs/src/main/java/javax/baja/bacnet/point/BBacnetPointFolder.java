/* Stand-in for Niagara's javax.baja.bacnet.point.BBacnetPointFolder: a folder of BACnet proxy points
   under a device's points. */
package javax.baja.bacnet.point;

import javax.baja.bacnet.BIBacnetObjectContainer;
import javax.baja.driver.point.BPointFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetPointFolder extends BPointFolder implements BIBacnetObjectContainer
{
  public static final Type TYPE = Sys.loadType(BBacnetPointFolder.class);
  public Type getType() { return TYPE; }
}
