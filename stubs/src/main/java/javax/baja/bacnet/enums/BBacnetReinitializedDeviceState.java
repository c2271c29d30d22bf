/* Stand-in for Niagara's javax.baja.bacnet.enums.BBacnetReinitializedDeviceState: the state asked of a ReinitializeDevice request. */
package javax.baja.bacnet.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Holds only cold and warm start, unlike Niagara's enum, which also has BACnet's backup and
 * restore states.
 */
public final class BBacnetReinitializedDeviceState extends BFrozenEnum
{
  public static final BBacnetReinitializedDeviceState coldStart = new BBacnetReinitializedDeviceState(0);
  public static final BBacnetReinitializedDeviceState warmStart = new BBacnetReinitializedDeviceState(1);

  public static final BBacnetReinitializedDeviceState DEFAULT = coldStart;

  public static final Type TYPE = Sys.loadType(BBacnetReinitializedDeviceState.class);
  public Type getType() { return TYPE; }

  private BBacnetReinitializedDeviceState(int ordinal) { super(ordinal); }
}
