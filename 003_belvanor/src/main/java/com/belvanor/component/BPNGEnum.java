/*
 * Holds one enum property, lockState, which defaults to BPNGType.unlocked and carries enum facets
 * built from the BPNGType range; its getter and setter read and write that property slot.
 */
package com.belvanor.component;

import com.belvanor.enums.BPNGType;

import javax.baja.sys.BComponent;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BPNGEnum
  extends BComponent
{

////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////

  public static final Property lockState = newProperty(0, com.belvanor.enums.BPNGType.unlocked,BFacets.makeEnum(BEnumRange.make(com.belvanor.enums.BPNGType.TYPE)));
  /**
   * The value read from the slot is cast to BEnum so callers get the enum type directly.
   */
  public BEnum getLockState() { return (BEnum)get(lockState); }
  /**
   * Passes a null context to set.
   */
  public void setLockState(BEnum v) { set(lockState, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BPNGEnum.class);

  /**
   * Returns the TYPE that Sys.loadType registered for this class.
   */
  public Type getType() { return TYPE; }

} // end BPNGEnum
