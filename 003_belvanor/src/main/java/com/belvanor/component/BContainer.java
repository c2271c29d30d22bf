/*
 * Plain component that adds no slots or behavior, only registering its own Type with the
 * framework.
 */
package com.belvanor.component;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BContainer extends BComponent
{
	public static final Type TYPE = Sys.loadType(BContainer.class);

	public Type getType() { return TYPE; }
}
