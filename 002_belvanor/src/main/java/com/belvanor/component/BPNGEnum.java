/*
 * Component holding one enum property, lockState, which starts as BPNGType.unlocked and carries
 * enum facets built from the BPNGType range, so the value is described by that type's members; the
 * getter and setter read and write it through the component's property store.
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

/**
 * Component holding a lock state of type BPNGType.
 */
public class BPNGEnum extends BComponent{

	//<editor-fold> desc="lockState property"

	public static final Property lockState = newProperty(0, BPNGType.unlocked, BFacets.makeEnum(BEnumRange.make(BPNGType.TYPE)));

	  public BEnum getLockState() {
	      return (BEnum) get(lockState);

	  }

	  /**
	   * Writes with a null context, so change handling sees no context.
	   */
	  public void setLockState(BEnum value) {
	      set(lockState, value, null);
	  }

	//</editor-fold>

	@Override
	public Type getType() {
	    return TYPE;
	  }

	public static final Type TYPE =  Sys.loadType(BPNGEnum.class);
}
