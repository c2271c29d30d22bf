/*
 * Defines a frozen Niagara enum with four members at consecutive ordinals 0 through 3, each a
 * singleton made once by the private constructor. The make factories resolve an ordinal or a tag
 * to one of these members through the range the type shares, so callers never construct values
 * themselves.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSensorModeType
  extends BFrozenEnum
{

////////////////////////////////////////////////////////////////
// Range
////////////////////////////////////////////////////////////////

  public static final int NOTHING = 0;
  /**
   * Ordinals are contiguous from NOTHING at 0, so make(3) yields autoOn and make(1) yields
   * manualOn.
   */
  public static final int MANUAL_ON = 1;
  public static final int ON_ONLY = 2;
  public static final int AUTO_ON = 3;

  public final static BSensorModeType nothing = new BSensorModeType(NOTHING);
  public final static BSensorModeType manualOn = new BSensorModeType(MANUAL_ON);
  public final static BSensorModeType onOnly = new BSensorModeType(ON_ONLY);
  public final static BSensorModeType autoOn = new BSensorModeType(AUTO_ON);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  public final Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
// Factory Methods
////////////////////////////////////////////////////////////////
  public static final BSensorModeType make (int ordinal)
  {
      // nothing is only the handle used to reach the type's range.
      return (BSensorModeType)nothing.getRange().get(ordinal, false);
  }

  public static final BSensorModeType make (String tag)
  {
      return (BSensorModeType)nothing.getRange().get(tag);
  }

////////////////////////////////////////////////////////////////
// Meta-info
////////////////////////////////////////////////////////////////
  public final static Type TYPE = Sys.loadType(BSensorModeType.class);

////////////////////////////////////////////////////////////////
// Private Constructor
////////////////////////////////////////////////////////////////
  private BSensorModeType(int ordinal)
  {
    super(ordinal);
  }

}
