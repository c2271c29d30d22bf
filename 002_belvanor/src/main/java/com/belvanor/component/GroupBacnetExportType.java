/*
 * Manages BACnet exports of a dashboard group's points in the local device's export table, with
 * one enum constant per kind of point. Each constant finds its point in the group by slot name and
 * looks for an existing descriptor with a BQL query on the export table. It then creates, replaces
 * or removes that descriptor. exportStatus and toggleExport are the entry points, and both are
 * keyed by each constant's guiKey. Re-exporting always removes the old descriptor and builds a new
 * one with a new object identifier.
 */
package com.belvanor.component;

import com.belvanor.dashboard.DashboardDevice;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.enums.BAuditLogSeverity;
import com.belvanor.service.BGUIServlet;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.util.AuditLogger;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.export.BBacnetPointDescriptor;
import javax.baja.collection.BICollection;
import javax.baja.control.BControlPoint;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;

import org.json.JSONObject;

public enum GroupBacnetExportType {
	NORMAL_AFTER_HOURS (5,"bacnet:BacnetBinaryValuePrioritizedDescriptor",false,"AfterHours"),
	SWITCH_LOCK (5,"bacnet:BacnetBinaryValuePrioritizedDescriptor",false,"SwitchLock"),
	OCCUPANCY (5,"bacnet:BacnetBinaryValueDescriptor",false,"Occupancy"),
	
	LIGHT_WATTS (2,"bacnet:BacnetAnalogValueDescriptor",true,"LightKw"),
	PLUG_WATTS (2,"bacnet:BacnetAnalogValueDescriptor",true,"PlugKw"),
	DENSITY (2,"bacnet:BacnetAnalogValueDescriptor",true,"LPD");
	
	/**
	 * Object-type number placed in the BACnet object identifier of a new export.
	 */
	private int type;
	private String objectType;
	private String guiKey;
	/**
	 * Affects only status reporting: read-only constants report "enabled" instead of a control
	 * status, while writability comes from toggleExport.
	 */
	private boolean readOnly;
	
	
	GroupBacnetExportType(int type,String objectType,boolean readOnly,String guiKey)
	{
		this.objectType = objectType;
		this.type = type;
		this.guiKey = guiKey;
		this.readOnly = readOnly;
	}
	
	/**
	 * Returns the first descriptor of the given type whose pointOrd equals the point's handle ord.
	 * Returns null when there is no such descriptor or when either argument is null.
	 */
	private BBacnetPointDescriptor getDescriptor (BControlPoint inpoint, String inobjectType)
	{
		if (inpoint == null || inobjectType == null) return null;
		BComponent comp = BSegManBacnet.findBACnetService().getLocalDevice().getExportTable();
        BOrd ord = BOrd.make("bql:select * from " + inobjectType + " where pointOrd='"+inpoint.getHandleOrd()+"'");
        BICollection coloc = (BICollection)ord.resolve(comp).get();
        Cursor cur = coloc.cursor();
        if (cur.next()) {
            return (BBacnetPointDescriptor)(Object)cur.get();
        }
        return null;
	}
	
	/**
	 * Fills in a descriptor for the point and adds it to the export table if it has no parent yet.
	 * The instance number comes from the service counter for key ttype; export passes 1 there for
	 * every constant, and the enum's type arrives as objType.
	 */
	private void addExport (BControlPoint inpoint, int ttype, int objType, BBacnetPointDescriptor descriptor,String name,boolean makeWritable,boolean makeWriteAll)
	{
		descriptor.setPointOrd(inpoint.getHandleOrd());
		BBacnetObjectIdentifier objectid = BBacnetObjectIdentifier.make(objType,BSegManBacnet.findService().incrementBacnetExportCounter(ttype));
		descriptor.setObjectId(objectid);
		if (name == null) {
			BComplex p  = (BComplex) inpoint.getParent();
			if (p != null) {
				BComplex par = p;
				if (par != null) {
					// climb up to the owning device or group
					while (par.getParent() != null && !(((par) instanceof DashboardDevice) || ((par) instanceof DashboardGroup)  )) {par = par.getParent();}
					// A null name becomes the name of the nearest DashboardDevice or
					// DashboardGroup ancestor (or the topmost ancestor if there is none) plus the
					// point name. For example, group Room101 and point lightKw give
					// "Room101.lightKw".
					name = par.getName() + "." + inpoint.getName();
				} else {
					name = p.getName() + "." + inpoint.getName();
				}
			} else {name = inpoint.getName();}
			
		} 
		descriptor.setObjectName(name);
		
		if (descriptor.getParent() == null) 
		{
			BComponent comp = BSegManBacnet.findBACnetService().getLocalDevice().getExportTable();
			String tObjectID = objectid.toString();
			// The table slot is named after the identifier text with every colon removed, and the
			// addition is audit-logged.
			String oid = BGUIServlet.strReplace(tObjectID, ":", "");
			comp.add(oid,descriptor);
			AuditLogger.logAuditEvent(BAuditLogSeverity.low, "BACnet Export Added", oid, name, null);
		}
		
		// writeAll opens inputs in1 to in16, writable alone opens only in16, and otherwise "no"
		// turns writing off.
		if (makeWritable) {
			if (makeWriteAll) {
				descriptor.doMakeWritable(BString.make("in1,in2,in3,in4,in5,in6,in7,in8,in9,in10,in11,in12,in13,in14,in15,in16"));
			} else {
				descriptor.doMakeWritable(BString.make("in16"));	
			}
		} else {
			descriptor.doMakeWritable(BString.make("no"));
		}
	}
	
	/**
	 * Reads the group value for this constant's slot, trying a second slot name for OCCUPANCY and
	 * DENSITY. Returns null when the value is absent; a value that is not a BControlPoint makes
	 * the cast throw.
	 */
	public BControlPoint findCorrectPoint (DashboardGroup group)
	{
		BValue box = null;
		switch(this) {
			case NORMAL_AFTER_HOURS:
				box = group.getGroupValue("afterHours");
				break;
			case SWITCH_LOCK:
				box = group.getGroupValue("switchLock");
				break;
			case OCCUPANCY:
				box = group.getGroupValue("occ");
				if (box == null) {box = group.getGroupValue("roomOccupancy");}
				break;
			case LIGHT_WATTS:
				box = group.getGroupValue("lightKw");
				break;
			case PLUG_WATTS:
				box = group.getGroupValue("plugKw");
				break;
			case DENSITY:
				box = group.getGroupValue("roomWattsPerFoot");
				if (box == null) {box = group.getGroupValue("powerDensity");}
			
		}
		return (BControlPoint)box;
	}
	
	public void export(boolean writable,boolean writeAll,DashboardGroup group)
	{
		BControlPoint inpoint = findCorrectPoint(group);
		if (inpoint == null) return;
		BBacnetPointDescriptor descriptor = getDescriptor(inpoint,objectType);
		if (descriptor == null) {
			int ttype = type;
			addExport(inpoint, 1, ttype, (BBacnetPointDescriptor)(Object)Sys.getType(objectType).getInstance(), null,writable,writeAll);
		} else {
			BComponent comp = BSegManBacnet.findBACnetService().getLocalDevice().getExportTable();
			
			// The existing descriptor is removed first, so the recursive call finds none and
			// builds a fresh one with new settings and a new object identifier.
			comp.remove(descriptor);
			
			export(writable,writeAll,group);
			
		}
	}
	
	public void remove (DashboardGroup group)
	{
		BControlPoint inpoint = findCorrectPoint(group);
		if (inpoint == null) return;
		BBacnetPointDescriptor descriptor = getDescriptor(inpoint,objectType);
		if (descriptor == null) { return; } else {
			BComponent comp = BSegManBacnet.findBACnetService().getLocalDevice().getExportTable();
			
			comp.remove(descriptor);
			return;
		}
	}
	
	private String getEnabledExport (BControlPoint inpoint)
	{
		if (inpoint == null) return "disabled";
		BBacnetPointDescriptor descriptor = getDescriptor(inpoint,objectType);
		if (descriptor != null)
		{
			if (!readOnly) {
				return BGUIServlet.getControlStatus(descriptor);	
			}
			return "enabled";
		} else {
			return "disabled";
		}
	}
	
	/**
	 * Builds one entry per constant, e.g. {"AfterHours":"disabled","LightKw":"enabled",...}.
	 */
	public static JSONObject exportStatus (DashboardGroup group)
	{
		JSONObject ret = new JSONObject();
		
		for (GroupBacnetExportType type : GroupBacnetExportType.values()) {
			ret.put(type.guiKey, type.getEnabledExport(type.findCorrectPoint(group)));
		}
		
		return ret;
	}
	
	public static void toggleExport (DashboardGroup group, String toToggle, String controlStatus) 
	{
		boolean writable = false;
		boolean writeall = false;
		for (GroupBacnetExportType type : GroupBacnetExportType.values()) {
			// Only the constant whose guiKey matches toToggle, ignoring case, acts. "writable"
			// exports with in16 and "writeall" with all sixteen inputs. "disabled" removes the
			// export, and any other status such as "enabled" exports read-only.
			if (type.guiKey.equalsIgnoreCase(toToggle)) {
				if (controlStatus.equalsIgnoreCase("writable")) {
					writable = true;
				} else if (controlStatus.equalsIgnoreCase("writeall")) {
					writeall = true;
					writable = true;
				}
				
				if (!controlStatus.equalsIgnoreCase("disabled")) {
					type.export(writable, writeall, group);
				} else {
					type.remove(group);
				}
			}
		}
	}
}
