/*
 * Numeric writable point that tells its parent component its own slot changed whenever the in slot
 * changes. Changes made with the shared ignore context skip that notice.
 */
package com.belvanor.component;

import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BFacets;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSimpleNumericWritable extends BSimpleNumericWritableBase 
{ 
//region Type
  
  /** Get current runtime type. */
  public Type getType() { return TYPE; }
  
  /** Type singleton. */
  public static final Type TYPE = Sys.loadType(BSimpleNumericWritable.class);
  
//endregion Type
  
  public static Context ignore = new BasicContext();
  
  // Notify the parent that this point's slot changed
  public void updateParent()
  {
      Property prop = getPropertyInParent();
      // Nothing is sent until the point is running, or while it isn't held in a parent property,
      // as with an instance fresh from make.
      if(isRunning() && prop != null)
          getParent().asComponent().changed(prop, null);
  }
  
  public void changed(Property cp, Context cx)
  {
      super.changed(cp, cx);
      // The context is compared by identity, so only the ignore instance suppresses the notice.
      if(cp==in && cx!=ignore)
          updateParent();
  }
  
  public static BSimpleNumericWritable make(BFacets facets)
  {
      BSimpleNumericWritable p = new BSimpleNumericWritable();
      p.setFacets(facets);
      return p;
  }
  
  public void setIn(BStatusNumeric value)
  {
      // A repeated non-null OK value calls changed directly with a null context, so the parent is
      // still notified.
      if(!value.isNull() && value.getStatus().isOk() && getIn().equals(value))
      {
          changed(in, null);
      }
      super.setIn(value);
  }
}
