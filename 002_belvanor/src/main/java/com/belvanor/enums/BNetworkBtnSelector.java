/*
 * Holds a network ID and a momentary mode as component properties; make cleans up raw integers
 * before building one, while the constructors set both properties as given.
 */
package com.belvanor.enums;

import javax.baja.sys.BComponent;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNetworkBtnSelector
    extends BComponent
{
  public BEnum getMomentaryMode() { return (BEnum)get(momentaryMode); }
  public void setMomentaryMode(BEnum v) { set(momentaryMode, v, null); }
  /**
   * The property is typed as a generic BEnum, but its facets limit the choices to
   * BNetworkMomentaryModeType, with onOff as the default.
   */
  public static final Property momentaryMode = newProperty(0, BNetworkMomentaryModeType.onOff, BFacets.makeEnum(BEnumRange.make(BNetworkMomentaryModeType.TYPE)));

  public int getNetworkID() { return getInt(networkID); }
  public void setNetworkID(int value) { setInt(networkID, value, null); }
  public static final Property networkID = newProperty(0, 1, null);

  // The type is loaded after the properties so that they are initialized when it is reflected
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNetworkBtnSelector.class);

  public static BNetworkBtnSelector make(int networkID, int modeValue)
  {
    BNetworkBtnSelector retVal = null;
    // IDs outside 0 to 65535 fall back to 1; for example, make(70000, 0) gets ID 1.
    if( (networkID < 0) || (networkID > 65535) )
      networkID = 1;

    // Only ordinals 1 to 3 are valid modes; any other value becomes 3 (onOff), so make(70000, 0)
    // also gets onOff.
    if( (modeValue < 1) || (modeValue > 3) )
      modeValue = 3;
    retVal = new BNetworkBtnSelector(networkID, BNetworkMomentaryModeType.make(modeValue));

    return retVal;
  }

  public BNetworkBtnSelector()
  {
    setNetworkID(1);
    setMomentaryMode(BNetworkMomentaryModeType.onOff);
  }
  public BNetworkBtnSelector(int id, BNetworkMomentaryModeType type)
  {
    setNetworkID(id);
    setMomentaryMode(type);
  }

}
