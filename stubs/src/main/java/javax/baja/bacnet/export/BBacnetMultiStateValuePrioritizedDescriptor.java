/* Stand-in for Niagara's javax.baja.bacnet.export.BBacnetMultiStateValuePrioritizedDescriptor: exports a point as a BACnet multi-state value with a priority array object. */
package javax.baja.bacnet.export;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetMultiStateValuePrioritizedDescriptor extends BBacnetPointDescriptor
{
  public static final Type TYPE = Sys.loadType(BBacnetMultiStateValuePrioritizedDescriptor.class);
  public Type getType() { return TYPE; }
}
