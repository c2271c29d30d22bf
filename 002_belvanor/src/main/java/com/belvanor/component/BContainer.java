/*
 * Plain component type with no slots of its own, usable as a holder for child components.
 */
package com.belvanor.component;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * @see javax.baja.sys.BComponent BComponent
 *
 */
public class BContainer
  extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(com.belvanor.component.BContainer.class);
}
