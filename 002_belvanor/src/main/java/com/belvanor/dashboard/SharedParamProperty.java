/*
 * Describes one editable parameter shown on a tile: its label, property key, input type, optional
 * dropdown choices and the minimum permission needed to edit it. toJSON downgrades the type to
 * "readonly" for users below that permission, and the lookup methods map a dropdown id to its
 * display name.
 */
package com.belvanor.dashboard;

import com.belvanor.enums.BTilePermission;

import java.util.List;

import org.json.JSONObject;

public class SharedParamProperty
{
	public final String label;
	public final String property;
	public final String type;
	public final List<DropDownValue> dropdownOptions;
	/**
	 * This field is not final, so the edit threshold can change after construction.
	 */
	public BTilePermission minimumPermissionToEdit;
	public final boolean shownInSummaryPane;
	
	public SharedParamProperty(final String label, final String property, final String type, final List<DropDownValue> dropdownOptions, final BTilePermission permissions, final boolean shownInSummaryPane)
	{
		this.label = label;
		this.property = property;
		this.type = type;
		this.dropdownOptions = dropdownOptions;
		this.minimumPermissionToEdit = permissions;
		this.shownInSummaryPane = shownInSummaryPane;
	}
	
	/**
	 * Matches ids case-insensitively and returns the id itself when no option matches. A null id
	 * throws when options exist.
	 */
	public String getDisplayValue(final String id)
	{
		if(this.dropdownOptions != null)
		{
			for (DropDownValue opt : this.dropdownOptions)
			{
				if(id.equalsIgnoreCase(opt.id))
				{
					return opt.name;
				}
			}
		}
		return id;
	}
	
	/**
	 * Ordinals are compared directly. With a minimum of 2, a user at 1 gets read-only and a user
	 * at 2 can edit. A type of "readonly" in any letter case always wins.
	 */
	public boolean isReadOnly(final BTilePermission userPermissions)
	{
		return 	(this.type.equalsIgnoreCase("readonly"))
				|| (userPermissions.getOrdinal() < this.minimumPermissionToEdit.getOrdinal());
	}
	
	public JSONObject toJSON(final BTilePermission userPermissions)
	{
		JSONObject retVal = new JSONObject();
		retVal.put("label", this.label);
		retVal.put("property", this.property);
		if (!isReadOnly(userPermissions))
		{
			retVal.put("type", this.type);
		}
		else
		{
			retVal.put("type", "readonly");
		}
		
		if (this.dropdownOptions != null)
		{
			for (DropDownValue opt : this.dropdownOptions)
			{
				// append always builds an array, even for one option. Without options the key is
				// left out.
				retVal.append("dropdownOptions", opt.toJSON());
			}
		}
		
		return retVal;
	}
	
	/**
	 * Unlike getDisplayValue, this returns null when nothing matches, and a null id simply finds
	 * no match.
	 */
	public String lookupDropdownValue(final String id)
	{
		if(this.dropdownOptions != null)
		{
			for (DropDownValue opt : this.dropdownOptions)
			{
				if(opt.id.equalsIgnoreCase(id))
				{
					return opt.name;
				}
			}
		}
		
		return null;
		
	}
}
