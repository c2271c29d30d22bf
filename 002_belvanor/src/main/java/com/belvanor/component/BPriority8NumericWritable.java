/*
 * Numeric writable point that copies its fallback into input in8 when fallback changes while
 * running, so a positive fallback drives in8 and any other value clears it. While the point is
 * being decoded, in8 is reset to 0.0 with null status, so no saved in8 survives a reload. Every
 * change then goes on to the superclass handling.
 */
package com.belvanor.component;

import javax.baja.control.BNumericWritable;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BPriority8NumericWritable
 *
 * Numeric writable that mirrors a valid positive fallback into in8.
 */
public class BPriority8NumericWritable extends BNumericWritable
{

	@Override
	public void changed(Property property, Context context)
	{
		
		if (context==Context.decoding)
		{
			//ALWAYS Clear In8 on start-up
			if (property==in8)
			{
				this.setIn8(new BStatusNumeric(0.0,BStatus.nullStatus));
			}
		}
		
		if (isRunning())
		{
			//override values
			if (property==fallback && context!=Context.decoding)
			{
				// A fallback whose status is neither ok nor null leaves in8 as it was.
				if (getFallback().getStatus().isOk() || getFallback().getStatus().isNull())
				{
					//Only send positive values to active overrides.
					if (getFallback().getValue()>0.0)
					{
						// For example, 12.5/ok is copied as in8 12.5/ok.
						setIn8(new BStatusNumeric(getFallback().getValue(),getFallback().getStatus()));
					}	
					else
					{
						// Zero or negative values, for example 0 or -5, give in8 0.0 with null
						// status rather than that number.
						setIn8(new BStatusNumeric(0.0,BStatus.nullStatus));
					}
				}
			}
		}
		
		
		// The superclass still handles every change after the mirroring.
		super.changed(property, context);
	}
	
  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPriority8NumericWritable.class);

}
