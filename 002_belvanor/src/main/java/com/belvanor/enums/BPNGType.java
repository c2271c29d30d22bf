package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * BPNGType Describes if local 'PNG locks' are enabled and if so what type they are.
 */
public final class BPNGType
    extends BFrozenEnum
{
    //BPNGType {UNLOCKED, P_NGLOCK, PNG_PNLLOCKS}
  /** UNLOCKED - Local 'PNG locks' are not enabled */
  public static final int UNLOCKED          = 0;
  /** PNGLOCK - Local 'PNG locks' are simple locks */
  public static final int P_NGLOCK           = 1;
  /** PNGPNLLocks - Local 'PNG locks' are a complex set of locks */
  public static final int PNG_PNLLOCKS      = 2;
  


  public static final BPNGType unlocked         = new BPNGType(UNLOCKED); 
  public static final BPNGType pNGLock           = new BPNGType(P_NGLOCK);
  public static final BPNGType PngPNLLocks      = new BPNGType(PNG_PNLLOCKS);


  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPNGType.class);

  public static BPNGType make(int ordinal)
  {
    return (BPNGType)unlocked.getRange().get(ordinal, false);
  }
  
  public static BPNGType make(String name)
  {
    return (BPNGType)unlocked.getRange().get(name);
  }

  private BPNGType(int ordinal) { super(ordinal); }
}
