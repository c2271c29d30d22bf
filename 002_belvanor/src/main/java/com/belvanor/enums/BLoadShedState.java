package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * BLoadShedState describes what actions are allowed for this object when in LoadShed Mode. 
 * Possible values are:
 * <ul>
 * <li>DISABLED</li>
 * <li>ALLOW_OVERRIDE</li>
 * <li>OVERRIDE_FORBIDDEN</li>
 * </ul>
 */
public final class BLoadShedState
    extends BFrozenEnum
{
    //DISABLED, ALLOW_OVERRIDE, OVERRIDE_FORBIDDEN
  /** DISABLED - No actions allowed */
  public static final int DISABLED   = 1;
    /** ALLOW_OVERRIDE - Actions allowed if not already actively forcibly controlled */
  public static final int ALLOW_OVERRIDE = 2;
    /** OVERRIDE_FORBIDDEN - Occupancy sensing actions always allowed whether object is force controlled or not*/
  public static final int OVERRIDE_FORBIDDEN = 3;


  public static final BLoadShedState Disabled    = 
      new BLoadShedState(DISABLED);
  public static final BLoadShedState AllowOverride     = 
      new BLoadShedState(ALLOW_OVERRIDE);
  public static final BLoadShedState OverrideForbidden    = 
      new BLoadShedState(OVERRIDE_FORBIDDEN);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLoadShedState.class);

  public static BLoadShedState make(int ordinal)
  {
    return (BLoadShedState)Disabled.getRange().get(ordinal, false);
  }
  
  public static BLoadShedState make(String name)
  {
    return (BLoadShedState)Disabled.getRange().get(name);
  }

  private BLoadShedState(int ordinal) { super(ordinal); }

  /** The default value */
  public static final BLoadShedState DEFAULT = Disabled;
}
