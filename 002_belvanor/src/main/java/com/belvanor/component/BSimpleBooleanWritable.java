/*
 * Boolean writable point that reports each change of its own properties to its parent component as
 * a change of the slot holding it, so the parent can react to edits of this point. It can be built
 * with facets, which also become the facets of its set action. Writing a fallback equal to the
 * current valid one still fires a change notice before the normal write.
 */
package com.belvanor.component;

import javax.baja.control.BBooleanWritable;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * @summary
 *  BSimpleBooleanWritable
 */
public class BSimpleBooleanWritable extends BBooleanWritable
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSimpleBooleanWritable.class);

  public BSimpleBooleanWritable(BFacets facets)
  {
    // Null facets leave the superclass defaults in place.
    if(facets != null) 
      setFacets(facets);
  }

  public BSimpleBooleanWritable()
  {
    this(null);
  }

  public void updateParent()
  {
    Property p = getPropertyInParent();
    // Nothing is sent when the point is stopped or is not held in a property of its parent.
    if( !isRunning() || p == null )
      return;
    // The parent is told that slot p changed, with a null context.
    getParent().asComponent().changed(p, null);
  }
  
  @Override
  public void changed(Property p, Context cx)
  {
    // The superclass runs first, so this point's own handling is done before the parent is
    // notified.
    super.changed(p,cx);
    updateParent();
  }

  public static BSimpleBooleanWritable make(BFacets facets)
  {
    BSimpleBooleanWritable sobw = new BSimpleBooleanWritable();
    // Passes the facets on without the null check the constructor applies.
    sobw.setFacets(facets);
    return sobw;
  }

  // The set action uses the point's own facets
  @Override
  public BFacets getSlotFacets(Slot slot)
  {
    if(slot.equals(set))
      return getFacets();
      
    return super.getSlotFacets(slot);
  }

  // Fire a change even when the same valid fallback is written again
  @Override
  public void setFallback(BStatusBoolean v)  {
    // The extra changed call happens only for a non-null, ok value equal to the current fallback;
    // super.setFallback then stores the same value.
    if (!v.isNull() && v.getStatus().isOk() && getFallback().equals(v)) {
      this.changed(fallback, null);
    }
    super.setFallback(v);
  }

}
