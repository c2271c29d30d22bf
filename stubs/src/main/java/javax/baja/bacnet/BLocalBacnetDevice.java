/* Stand-in for Niagara's javax.baja.bacnet.BLocalBacnetDevice: the station as a BACnet device, with the
   export table of the station's points that it serves as BACnet objects. */
package javax.baja.bacnet;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.bacnet.stack.server.BBacnetExportTable;

public class BLocalBacnetDevice extends BComponent
{
  public static final Property exportTable = newProperty(0, new BBacnetExportTable(), null);

  public BBacnetExportTable getExportTable() { return (BBacnetExportTable)get(exportTable); }

  public static final Type TYPE = Sys.loadType(BLocalBacnetDevice.class);
  public Type getType() { return TYPE; }
}
