/* Stand-in for Niagara's javax.baja.bacnet.export.BBacnetAnalogValueDescriptor: exports a point as a BACnet analog value object. */
package javax.baja.bacnet.export;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetAnalogValueDescriptor extends BBacnetPointDescriptor
{
  public static final Type TYPE = Sys.loadType(BBacnetAnalogValueDescriptor.class);
  public Type getType() { return TYPE; }
}
