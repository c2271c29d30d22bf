/* Stand-in for Niagara's javax.baja.bacnet.export.BBacnetBinaryValueDescriptor: exports a point as a BACnet binary value object. */
package javax.baja.bacnet.export;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetBinaryValueDescriptor extends BBacnetPointDescriptor
{
  public static final Type TYPE = Sys.loadType(BBacnetBinaryValueDescriptor.class);
  public Type getType() { return TYPE; }
}
