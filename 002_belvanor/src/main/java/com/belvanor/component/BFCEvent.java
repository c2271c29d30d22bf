/*
 * Models a light-level event: a footcandle level is compared with a setpoint, and when the
 * condition becomes true an On or Off command is written to a set of target groups, optionally
 * after a delay. Targets are kept as BStringWritable children holding ord strings and are resolved
 * again on each use; only boolean writables, numeric writables and network groups are accepted.
 * changed drives the state from inactive to delayed to active. doActivate either fires at once or
 * schedules the fireEvent action through a Clock ticket, and doFireEvent writes the commands. make
 * and setGroupReferences build the event from XML, and toXML writes it back in the same shape.
 */
package com.belvanor.component;

import com.belvanor.device.BLMDevice;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.device.Displayable;
import com.belvanor.enums.BFCEventState;
import com.belvanor.util.CompTool;

import java.util.ArrayList;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.control.BStringWritable;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFloat;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;
import javax.baja.xml.XElem;

public class BFCEvent
  extends BComponent implements Displayable
{
    
  public static final Property state = newProperty(11, new BStatusEnum (BFCEventState.inactive, BStatus.ok), BFacets.makeEnum(BEnumRange.make(BFCEventState.TYPE)));

  public BStatusEnum getState() {return (BStatusEnum) get(state);}
  public void setState(BStatusEnum v) {set(state,v);}
  
  /**
   * Starts stale, which keeps changed from evaluating the condition until a level with ok status
   * arrives.
   */
  public static final Property level = newProperty (10, new BStatusNumeric(0, BStatus.stale), BFacets.makeNumeric (UnitDatabase.getUnit("footcandle"), 0, 0, 6000));
  public BStatusNumeric getLevel() {return(BStatusNumeric) get(level);}
  public void setLevel(BStatusNumeric v) {set(level, v);}
  
  /**
   * true drives targets on (boolean true, numeric 100); false drives them off (boolean false,
   * numeric 0).
   */
  public static final Property action = newProperty(0, false, BFacets.makeBoolean("On","Off"));
  public boolean getAction() {return getBoolean(action);}
  public void setAction(boolean v) {setBoolean(action,v);}

  /**
   * true tests level > setpoint, false tests level < setpoint.
   */
  public static final Property condition = newProperty(0, true, BFacets.makeBoolean("GreaterThan","LessThan"));
  public boolean getCondition() {return getBoolean(condition);}
  public void setCondition(boolean v) {setBoolean(condition,v);}
  
  public static final Property setpoint = newProperty(0, 0, BFacets.makeInt(UnitDatabase.getUnit ("footcandle"), 0, 6000));
  public int getSetpoint() {return getInt(setpoint);}
  public void setSetpoint(int v) {setInt(setpoint, v);}
  
  /**
   * Minutes between activation and firing; 0 makes doActivate fire immediately.
   */
  public static final Property delay = newProperty(0, 0, BFacets.makeInt(UnitDatabase.getUnit ("minute"), 0, 30));
  public int getDelay() {return getInt(delay);}
  public void setDelay(int v) {setInt(delay, v);}
  
  /**
   * Invoked by the scheduled ticket; the action dispatches to doFireEvent.
   */
  public static final Action fireEvent = newAction(20, null);
  public void fireEvent() {invoke(fireEvent,null, null);}
  
 
  @Override
public Type getType() {
  return TYPE;
}
  
  public static final Type TYPE = Sys.loadType(BFCEvent.class);
  
  /**
   * Fills toFill when it is given, otherwise a new event, so an existing event can be updated in
   * place; group slots already present are neither replaced nor removed here. Unparseable setpoint
   * or delay text is ignored, which leaves the previous value, or 0 on a new event.
   */
  public static BFCEvent make(XElem event, String name, BFCEvent toFill)
  {
	  BFCEvent newfce = null;
	  if (toFill != null)
		  newfce = toFill;
	  else
	  	newfce = new BFCEvent();


	  // Matching is case-sensitive: "on" would not match "On"
	  newfce.setAction("On".equals(getSubElementText(event,"action")));
	  String conditionText = getSubElementText(event,"condition");
	  // Any other text, or a missing condition element, selects LessThan; likewise a missing
	  // action element selects Off.
	  newfce.setCondition("Greater".equals(conditionText) || "Greater Than".equals(conditionText));
	  
	  try{
		  XElem tmpNode = event.elem("setpoint");
		  if (tmpNode != null)
			  newfce.setSetpoint(Integer.parseInt(tmpNode.text().toString()));
	  }
	  catch (Exception ex){}
	  
	  try {
		  XElem tmpNode = event.elem("delay");
		  if (tmpNode != null)
			  newfce.setDelay(Integer.parseInt(tmpNode.text().toString()));
	  }
	  catch (Exception ex){}
	  
	  //Process groups as tree children
	  XElem groupRoot = event.elem("groups");
	  XElem[] nodes;
	  if (groupRoot != null)
	  {
		  // Each group element's text is the ord. The child slot is named after the resolved
		  // component, so if two groups resolve to components with the same name, or a name
		  // matches an existing slot such as level, only the first is kept.
		  nodes = groupRoot.elems("group");
		  for (int x = 0; x < nodes.length; x++)
		  {
			  if (nodes[x].text() != null)
			  {
				  String ordString = nodes[x].text().toString();
				  
				  //Parse ord for the group point.
				  BOrd groupOrd = BOrd.make(ordString);
				  BComponent groupResolved = null;
				  
				  try{
					  groupResolved = (BComponent)groupOrd.resolve(Sys.getStation()).get();
				  }
				  catch (Exception ex)
				  {
					  log.error("Unable to parse ord(1): " + ordString);
				  }
				  
				  if (groupResolved != null)
				  {
					  if (groupResolved instanceof BBooleanWritable ||
						groupResolved instanceof BNumericWritable ||
						groupResolved instanceof BNetworkGroup)
						{	
						  BStringWritable aString = new BStringWritable();
						  // The ord is stored in the fallback because getTargets reads it back
						  // from there.
						  aString.getFallback().setValue(ordString);
						  String propName = groupResolved.getName();
						  
						  if (newfce.getSlot(propName) == null)
						  {
							  newfce.add(propName,aString);
						  }
						}
				  }
				  else
				  {
					  log.message("Removed invalid string reference from FCEvent");
				  }
			  }
		  }
	  }
	  return newfce;
	  
  }
  
  /**
   * Only changes to level, setpoint, action and condition re-evaluate the state. The level is
   * truncated to int first, so with setpoint 50 and GreaterThan, 50.9 does not activate but 51.0
   * does. A level equal to the setpoint meets neither condition and therefore deactivates the
   * event.
   */
  @Override
	  public void changed( Property slot, Context context )
	  {
	  	// checking Level.getStatus().isOk() both initializes values and stops a the fcevent from activating
	  	// Condition and setpoint changed when equiplevel initializes this device
	  	
	  	if (isRunning() && getLevel().getStatus().isOk())
	  	{
	  		if (slot == level || slot == setpoint ||
	  		slot == action || slot == condition)
			  {
				  if (getCondition() && (int)getLevel().getValue() > getSetpoint()
					  || (!getCondition() && (int)getLevel().getValue() < getSetpoint()))
				  {
					  // ordinal 0: inactive
					  if (getState().getEnum().getOrdinal() == 0)
					  {
						  doActivate();
					  }
				  }
				  else
				  {
					  // ordinal 2: active, ordinal 1: delayed
					  if (getState().getEnum().getOrdinal() == 2)
					  {
						  setState(new BStatusEnum (BFCEventState.inactive));
					  }
					  else if (getState().getEnum().getOrdinal() == 1)
					  {
						  // A pending delayed fire is cancelled before resetting; otherwise the
						  // ticket would still fire later, and because the state would not be
						  // active, doFireEvent would drive the targets.
						  cancel();
						  setState(new BStatusEnum (BFCEventState.inactive));
					  }
				  }
			  }
	  		
		  }
	  super.changed( slot, context );
	  }

  public void doActivate()
  {
	  if (!isRunning()) return;
	  // The state becomes delayed before firing, so a zero delay passes through delayed to active
	  // in a single call.
	  this.setState(new BStatusEnum( BFCEventState.delayed));
	  
	  if (getDelay() == 0)
	  {
		  doFireEvent();
	  }
	  else
	  {
		  initTicket();
	  }
  }

  /**
   * Acts once per activation and does nothing if already active. Off values are given status bits
   * 64, while On values keep the status from make.
   */
  public void doFireEvent()
  {
	  if (!isRunning()) return;
	  // ordinal 2: active
	  if (getState().getEnum().getOrdinal() != 2)
	  {
		  this.setState(new BStatusEnum( BFCEventState.active));
		  Object[] groups = getTargets();
		  
		  //for each group, set channels to on or off based on property above
		  for (int x = 0; x < groups.length; x++ )
		  {
			  if (groups[x] instanceof BBooleanWritable)
			  {
				  BBooleanWritable toSetB = (BBooleanWritable)groups[x];
				  BStatusBoolean agr = (BStatusBoolean)BStatusBoolean.make(BBoolean.make(getAction()));
				  if (!getAction())
					  agr.setStatus(64);
					  
				  toSetB.setIn10(agr);
			  }
			  else if (groups[x] instanceof BNumericWritable)
			  {
				  BNumericWritable toSet = (BNumericWritable)groups[x];
				  
				  if (getAction())
					  toSet.setIn10((BStatusNumeric)BStatusNumeric.make(BFloat.make(100)));
				  else
				  {
					  BStatusNumeric toSetSn = (BStatusNumeric)BStatusNumeric.make(BFloat.make(0));
					  toSetSn.setStatus(64);
					  toSet.setIn10(toSetSn);
				  }
			  }
			  else if (groups[x] instanceof BNetworkGroup)
			  {
				  BNetworkGroup toSet = (BNetworkGroup)groups[x];
				  
				  BStatusBoolean agr = (BStatusBoolean)BStatusBoolean.make(BBoolean.make(getAction()));
				  if (!getAction())
					  agr.setStatus(64);
				  toSet.setState(agr);
			  }
		  }
	  }
  }
  
  /**
   * Replaces all target references: every BStringWritable child is removed first, then one is
   * added for each group element that resolves to a supported type. Here the ord comes from each
   * group's handle attribute rather than its text, and it is stored with set(BString) instead of
   * into the fallback.
   */
  public void setGroupReferences(XElem event)
  {
	  //remove stringwritables
	  BStringWritable[] groups = (BStringWritable[])getChildren(BStringWritable.class);
	  for (int x = 0; x < groups.length; x++)
		  remove(groups[x]);

	  //Add group ref points from passed in event
	  XElem groupRoot = event.elem("groups");
      XElem[] nodes;
	  
	  if (groupRoot != null)
	  {
		  nodes = groupRoot.elems("group");
		  for (int x = 0; x < nodes.length; x++)
		  {
			  if (nodes[x].text() != null)
			  {
				  String ordString = nodes[x].get("handle");
				  
				  //Parse ord for the group point.
				  BOrd groupOrd = BOrd.make(ordString);
				  BComponent groupResolved = null;
				  
				  try{
					  groupResolved = (BComponent)groupOrd.resolve(Sys.getStation()).get();
				  }
				  catch (Exception ex)
				  {
					  log.error("Unable to parse ord(2): " + ordString);
				  }
				  
				  if (groupResolved != null)
				  {
					  if (groupResolved instanceof BBooleanWritable ||
						groupResolved instanceof BNumericWritable ||
						groupResolved instanceof BNetworkGroup)
						{	
						  BStringWritable groupRef = new BStringWritable();
						  groupRef.set(BString.make(ordString));
						  
						  String propName = groupResolved.getName();
						  
						  if (getSlot(propName) == null)
						  {
							  add(propName,groupRef);
						  }
						}
				  }
				  else
				  {
					  log.message("Removed invalid string reference from FCEvent");
				  }
			  }
		  }
	  }
  }
  
  /**
   * Returns null when the element is missing or has no text, which make treats as Off and
   * LessThan.
   */
  public static String getSubElementText(XElem root, String name)
  {
	  String rSt = null;
	  XElem tmpNode = null;
	  
	  //Get the new configuration value from text of the matching node
	  tmpNode = root.elem(name);
	  if ((tmpNode != null) && tmpNode.text() != null)
			  rSt = tmpNode.text().toString();
	  
	  return rSt;
  }
  
  /**
   * The output matches what make reads: On/Off, Greater Than/Less Than, and integer setpoint and
   * delay, so a saved event can be read back. Names are wrapped in CDATA so markup characters
   * survive. Groups come from getTargets, which may remove unresolved references as a side effect.
   */
  public String toXML()
  {
	  StringBuffer returnBuf = new StringBuffer();
	  
	  returnBuf.append("<event handle=\"" + getHandleOrd().toString() + "\">\n");
	  returnBuf.append("\t<name><![CDATA[" + getDisplayName(null) + "]]></name>\n");
	  returnBuf.append("\t<action>" + (getAction()?"On":"Off") + "</action>\n");
	  returnBuf.append("\t<condition>" + (getCondition()?"Greater Than":"Less Than") + "</condition>\n");
	  returnBuf.append("\t<setpoint>" + getSetpoint() + "</setpoint>\n");
	  
	  //Save delay in mins
	  returnBuf.append("\t<delay>" + getDelay() + "</delay>\n");
	  returnBuf.append("\t<groups>\n");
	  
	  Object[] groups = getTargets();

	  for (int x = 0; x < groups.length; x++ )
	  {
		  BComponent toSet = ((BComponent)groups[x]);
		  returnBuf.append("\t\t<group handle=\"" + toSet.getHandleOrd().toString() + "\"><![CDATA[" + toSet.getDisplayName(null) + "]]></group>\n");
	  }
	  
	  returnBuf.append("\t</groups>\n");
	  returnBuf.append("</event>");

	  return returnBuf.toString();
	  
  }
  
  /**
   * Resolves each child's fallback ord against the station. References that resolve to another
   * type are kept but skipped, while those that fail to resolve are removed from the event.
   * Removing during the loop works because the children array was taken beforehand.
   */
  public Object[] getTargets()
  {
	  //for each event group, resolve the ord on the string and return the groups it contains
	  BStringWritable[] groups = (BStringWritable[])getChildren(BStringWritable.class);
	  ArrayList al = new ArrayList (); 
	  
	  for (int x = 0; x < groups.length; x++)
	  {
		  BOrd groupOrd = BOrd.make(groups[x].getFallback().getValue());
		  BComponent groupResolved = null;
		
		  try{
			  groupResolved = (BComponent)groupOrd.resolve(Sys.getStation()).get();
		  }
		  catch (Exception ex)
		  {
			  log.error("Unable to parse ord(3): " + groups[x].getOut().getValue());
		  }
		  
		  if (groupResolved != null)
		  {
			  if (groupResolved instanceof BBooleanWritable ||
				groupResolved instanceof BNumericWritable ||
				groupResolved instanceof BNetworkGroup)
				{	
					  al.add(groupResolved);
				}
		  }
		  else
		  {
			  try
			  {
				  //remove it from this event if it's no longer valid
				  remove(groups[x]);
			  }
			  catch (Exception ex)
			  {
				  log.message("Removed invalid string reference from FCEvent");
			  }
		  }
	  }    
	  
	  return al.toArray();
	  
  }

  /**
   * The pending delayed fire, or null; initTicket and cancel keep at most one ticket scheduled.
   */
  Clock.Ticket timer = null;
  public void initTicket()
  {
	  if (!isRunning()) return;
	  if (timer != null)
		  {
		  	timer.cancel();
		  	timer = null;
		  }
	  
	  // The delay is in minutes; for example, 5 fires the fireEvent action five minutes after
	  // activation.
	  timer = Clock.schedule (this, BRelTime.makeMinutes(getDelay()), fireEvent, null);
  }
  
  public void cancel()
  {
	  if (timer != null)
	  {
		  timer.cancel();
		  timer = null;
	  }
  }

	public String getDisplayValue(Property property) {
		return BLMDevice.getDisplayValue(this, property);
	}
	
	public String getStatus(Property property) {
		return BLMDevice.getStatus(this, property);
	}
	
	public String getValueOnly(Property property) {
		return CompTool.getValueOnly(this, property);
    }
	
	public String getDeviceType() {return "FCEvent";}
	public String getDeviceName() {return "FCEvent";}
	public String getIconName() {return null;}
	public String getIconURL() {return null;}
	public String getDescription() {return this.getDisplayName(null);}
	public BWSNetworkBridge getBC() {return BLMDevice.getBC(this);}
	public BBacnetDevice getBacnetDevice() {return BLMDevice.getBacnetDevice(this);}
	private static Log log = Log.getLog("FCEvent");
	
	/**
	 * Displayable members with no meaning for an event return fixed values: empty root XML, serial
	 * number 0 and an empty firmware string.
	 */
	public String getDeviceXML() {
		String xml = "<root></root>";
		
		return xml;
	}
	
	public long getSerialNumber() {
		long sn=0;
		
		return sn;
	}
	
	public String getFirmwareVersion() {		
		return "";
	}
	
	/**
	 * Returns false when key names no property or the slot is read-only; otherwise it returns the
	 * result of CompTool.setPropertyValue.
	 */
	public boolean updateValue(String key, String value,Context cx) {
		boolean success = false;
		
		Property prop = this.getProperty( key );
		
		if( prop != null )
		{
		   	Slot slot = getSlot(key);

		   	// read-only slots are not updated
	        if ((getFlags(slot) & 1) > 0)
	        	return success;
	        
		   	success = CompTool.setPropertyValue(this, prop, value, cx);
		}
		
		return success;
	}
}
