/* Stand-in for Niagara's javax.baja.bacnet.export.BBacnetBinaryValuePrioritizedDescriptor: exports a point as a BACnet binary value with a priority array object. */
package javax.baja.bacnet.export;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetBinaryValuePrioritizedDescriptor extends BBacnetPointDescriptor
{
  public static final Type TYPE = Sys.loadType(BBacnetBinaryValuePrioritizedDescriptor.class);
  public Type getType() { return TYPE; }
}
