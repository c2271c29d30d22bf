/*
 * Enum writable point built on BSimpleEnumWritableBase that can be created with given facets, and
 * that forces a change notice on input in when a valid value equal to the current one is written
 * again.
 */
package com.belvanor.component;

import javax.baja.status.BStatusEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSimpleEnumWritable
 */
public class BSimpleEnumWritable extends BSimpleEnumWritableBase
{

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSimpleEnumWritable.class);

  
  public static BSimpleEnumWritable make(BFacets facets)
  {
    BSimpleEnumWritable writable = new BSimpleEnumWritable();
    writable.setFacets(facets);
    return writable;
  }

  // Fire a change even when the same valid input is written again
  @Override public void setIn(BStatusEnum v) {
    // Only a non-null, ok value equal to the current in triggers the extra changed call, which
    // comes before super.setIn stores the value.
    if (!v.isNull() && v.getStatus().isOk() && getIn().equals(v)) {
      this.changed(in, null);
    }
    super.setIn(v);
  }
  
}
