package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * BDiscoverType describes the status of device discovery 
 */
public final class BDiscoverType
    extends BFrozenEnum
{
    //PLAIN, NEW_ONLY, WHO_IS, NOT_RUNNING
  /** PLAIN - Discover all devices again whether they have been discovered before or not */
  public static final int PLAIN = 0;
    /** NEW_ONLY - Discover only devices that haven't been discovered before */
  public static final int NEW_ONLY = 1;
    /** WHO_IS - Determine devices present by searching for 'WhoIs' messages */
  public static final int WHO_IS = 2;
    /** NOT_RUNNING - Device discovery is not running */
  public static final int NOT_RUNNING = 3;


  public static final BDiscoverType plain = 
      new BDiscoverType(PLAIN);
  public static final BDiscoverType newOnly = 
      new BDiscoverType(NEW_ONLY);
  public static final BDiscoverType whoIs = 
      new BDiscoverType(WHO_IS);
  public static final BDiscoverType notRunning = 
      new BDiscoverType(NOT_RUNNING);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDiscoverType.class);

  public static BDiscoverType make(int ordinal)
  {
    return (BDiscoverType)plain.getRange().get(ordinal, false);
  }
  
  public static BDiscoverType make(String name)
  {
    return (BDiscoverType)plain.getRange().get(name);
  }

  private BDiscoverType(int ordinal) { super(ordinal); }
}
