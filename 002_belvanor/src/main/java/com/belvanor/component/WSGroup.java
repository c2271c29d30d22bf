package com.belvanor.component;

import javax.baja.sys.Context;

public interface WSGroup
{
	 // required methods
 
	 public String getName();
	 
	 public String getDisplayName(Context cx);
  
	 public String getDescription();
 
	 public String getActionType();
	 
	 /**
	  * XML for the group's current status
	  * @return XML for a group
	  */
	 public String statusXML();
	 
	 /**
	  * No status
	  * @return XML for a group
	  */
	 public String toXML();
 
	 /**
	  * XML for the group, optionally including status
	  * @param includeStatus
	  * @return XML for a group
	  */
	 public String toXML(boolean includeStatus);
	 
}
