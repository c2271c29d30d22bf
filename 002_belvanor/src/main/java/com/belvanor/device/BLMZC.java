package com.belvanor.device;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BLMZC is the model for the related object in the station
 */

@SuppressWarnings("serial")
public class BLMZC
extends BLMCP
{
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	//region Type

	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BLMZC.class);

	//endregion Type

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

	/*+ ------------ BEGIN USER CODE SECTION ------------- +*/
	
	public BLMZC()
	{
		this.icon = BIcon.make( "local:|module://lmxm/com/belvanor/icons/16x16/ZoneController.png");
		
	}
	
	@Override
	public String getIconURL()
	{
		return "/module/lmxm/com/belvanor/icons/default/ZoneController.png";
	}
	
	
	@Override
	public String getIconName()
	{
		return "ZoneController.png";
	}

}
