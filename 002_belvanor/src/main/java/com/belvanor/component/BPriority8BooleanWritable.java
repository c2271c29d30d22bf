/*
 * Boolean writable point that copies its fallback into input in8 whenever fallback changes while
 * running, so a true fallback drives in8 and a false one clears it. While the point is being
 * decoded, in8 is reset to false with null status, so a saved in8 value never survives a reload.
 * Every property change then goes on to the superclass handling.
 */
package com.belvanor.component;

import javax.baja.control.BBooleanWritable;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BPriority8BooleanWritable
 *
 * Boolean writable that mirrors a valid true fallback into in8.
 */
public class BPriority8BooleanWritable extends BBooleanWritable
{

	@Override
	public void changed(Property property, Context context)
	{
		// Setting in8 here replaces the stored value as it is loaded.
		if (context==Context.decoding)
		{
			//ALWAYS Clear In8 on start-up
			if (property==in8)
			{
				this.setIn8(new BStatusBoolean(false,BStatus.nullStatus));
			}
		}
		
		// Fallback changes reach in8 only when the point is running and the change does not come
		// from decoding.
		if (isRunning())
		{
			//override values
			if (property==fallback && context!=Context.decoding)
			{
				// A fallback whose status is neither ok nor null leaves in8 unchanged.
				if (getFallback().getStatus().isOk() || getFallback().getStatus().isNull())
				{
					//Only send true values to active overrides.
					if (getFallback().getValue())
					{
						// A true fallback is copied with its status; for example, true/ok gives
						// in8 true/ok.
						setIn8(new BStatusBoolean(getFallback().getValue(),getFallback().getStatus()));
					}	
					else
					{
						// False becomes in8 false with null status, so in8 holds no active value.
						setIn8(new BStatusBoolean(false,BStatus.nullStatus));
					}
				}
			}
		}
		
		// The superclass still handles every change, including the fallback changes mirrored
		// above.
		super.changed(property, context);
	}
	
  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  @Override
public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPriority8BooleanWritable.class);

}
