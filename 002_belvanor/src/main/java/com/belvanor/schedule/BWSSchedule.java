/*
 * Drives a boolean out slot from a date window, a day-of-week selection, holiday exceptions and
 * time ranges. It also supplies static helpers that build, update, list and link schedules and
 * groups from XML text. A started schedule evaluates at once and then every 30 seconds through a
 * clock ticket that invokes the evaluate action; changes to its timing slots also call doEvaluate.
 * doEvaluate checks the holiday override, then isEffective, then isDayGood, then every time range
 * child, and writes out through setScheduleValue only while running. scheduleAddUpdate and
 * doCreateSchedule parse XML with a make factory, then either copy the values onto a schedule
 * already in the Schedules root folder or add the parsed one; scheduleAddUpdate also reconciles
 * links from the output slot to groups.
 */
package com.belvanor.schedule;

import com.belvanor.component.BNetworkGroup;
import com.belvanor.component.BWSGroupBoolean;
import com.belvanor.component.BWSGroupNumeric;
import com.belvanor.component.BWSSwitchedNumeric;
import com.belvanor.component.WSGroup;
import com.belvanor.device.Displayable;
import com.belvanor.service.BSegManBacnet;

import java.util.ArrayList;

import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Knob;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

/** Base class for the various schedule types in the Schedule Manager.
 * 
 * <p> Description exists only for display put of that this component represents. </p>
 * 
 * <p> Effective Start and Effective End determine the range of days this schedule 
 * is active. </p>
 * 
 * <p>Effective Start and End
 * calculations are done only to determine if a schedule is effective. </p>
 * 
 * <p> Days are days of the week.
 * Days are checked before the TimeRange components are checked. These are used
 * to determine which days of the week this component is in effect.
 * </p>
 * 
 * <p> Exceptions are holiday dates that override the days selected. They are 
 * checked before the TimeRanges are evaluated. These are used to set
 * a calendars of holiday dates that this component does not run.
 * </p>
 * 
 * <p> This is the base class for the a version of the component that does logic 
 * operations. </p>
 * 
 * <p> The main function is to check all processes and set the out slot viable.
 * Evaluation can be forced with the evaluate() action that is executed every 
 * 30 seconds.
 * </p>
 *   
 */
public class BWSSchedule
  extends BComponent
{

 
  /**
   * Slot for the {@code description} property.
   *   
   */
  public static final Property description = newProperty(0, "", null);

  /**
      * Get the {@code description} property.
      *   
   */
  public String getDescription() 
  { 
    return getString(description);
  }
  
  /** 
    * Set the {@code description} property.
    *   
  */
  public void setDescription(String v)  
  { 
    setString(description, v, null);
  }

  /**
   * Slot for the {@code effectiveStart} property.
   *   
   */
  public static final Property effectiveStart = 
      newProperty(0, new BWSDate(), null);

  /**
    * Get the {@code effectiveStart} property.
    *   
   */
  public BWSDate getEffectiveStart() 
  { 
    // The cast relies on the slot holding a BWSDate, which its default does; storing another value
    // type through the generic set would make this getter throw.
    return (BWSDate)get(effectiveStart);
  }

  /**
    * Set the {@code effectiveStart} property.
    *   
  */
  public void setEffectiveStart(BWSDate v)  
  { 
    set(effectiveStart, v, null);
  }

  
  /**
   * Slot for the {@code effectiveEnd} property.
   *   
   */
  public static final Property effectiveEnd = 
      newProperty(0, new BWSDate(), null);

  /**
    * Get the {@code effectiveEnd} property.
    *   
   */
  public BWSDate getEffectiveEnd() 
  { 
    return (BWSDate)get(effectiveEnd);
  }

  /**
   * Set the {@code effectiveEnd} property.
   *   
  */
  public void setEffectiveEnd(BWSDate v)  
  { 
    set(effectiveEnd, v, null);
  }

  /**
   * Slot for the {@code days} property.
   *   
   */
  public static final Property days = 
      newProperty(0, BWSDaySelector.make(new BWSWeekdays()), null);

  /**
   * Get the {@code days} property.
   *   
  */
  public BWSDaySelector getDays() 
  { 
    return (BWSDaySelector)get(days); 
  }
    
  /**
   * Set the {@code days} property.
   *   
   */
  public void setDays(BWSDaySelector v) 
  { 
    set(days, v, null); 
  }
  
  /**
   * Slot for the {@code exceptions} property.
   *   
   */
  public static final Property exceptions = 
      newProperty(0, new BWSDaySelector(), null);

  /**
   * Get the {@code exceptions} property.
   *   
  */
  public BWSDaySelector getExceptions() 
  { 
    return (BWSDaySelector)get(exceptions); 
  }
    
  /**
   * Set the {@code exceptions} property.
   *   
   */
  public void setExceptions(BWSDaySelector v) 
  { 
    set(exceptions, v, null); 
  }
  
  /**
   * Slot for the {@code timeRange1} property.
   *   
   */
  public static final Property timeRange1 = 
      newProperty(0, new BWSTimeRange(), null);

  /**
   * Get the {@code timeRange1} property.
   *   
  */
  public BWSTimeRange getTimeRange1() 
  { 
    return (BWSTimeRange)get(timeRange1);
  }
 
  /**
   * Set the {@code timeRange1} property.
   *   
   */
  public void setTimeRange1(BWSTimeRange v) 
  {  
    set(timeRange1, v, null);
  }
  
  /**
   * Slot for the {@code timeRange2} property.
   *   
   */
  public static final Property timeRange2 = 
      newProperty(0, new BWSTimeRange(), null);

  /**
   * Get the {@code timeRange2} property.
   *   
  */
  public BWSTimeRange getTimeRange2() 
  { 
    return (BWSTimeRange)get(timeRange2);
  }
 
  /**
   * Set the {@code timeRange2} property.
   *   
   */
  public void setTimeRange2(BWSTimeRange v) 
  {  
    set(timeRange2, v, null);
  }
  
  /**
   * Slot for the {@code out} property.
   *   
   */
  public static final Property out = 
      newProperty(9, 
                  new BStatusBoolean(false, BStatus.stale), 
                  BFacets.makeBoolean("On", "Off"));

  /**
   * Get the {@code out} property.
   *   
  */
  public BStatusBoolean getOut() 
  { 
    return (BStatusBoolean)get(out);
  }
 
  /**
   * Set the {@code out} property.
   *   
   */
  public void setOut(BStatusBoolean v) 
  {  
    set(out, v, null);
  }

  /** Ord of a holiday schedule. While a weekday schedule finds that holiday
  * schedule in effect, it skips its own evaluation.
  * 
  */
 public static final Property holidayOverride = newProperty(0, BOrd.NULL, null);

 /**
     * Get the {@code holidayOverride} property.
     *   
    */
  public BOrd getHolidayOverride() { return (BOrd)get(holidayOverride); }
    /**
     * Set the {@code holidayOverride} property.
     *   
     */
  public void setHolidayOverride(BOrd v) { set(holidayOverride, v, null); }

  /////////////////////////////////////////////////////////////////
  // Actions
  /////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code xml} action.
   *   
   */
  public static final Action xml = newAction(20, null);

  /**
   * Invoke the {@code xml} action.
   *   
   */
  public void xml() 
  { 
    // The action framework dispatches this to doXml, which logs the full XML including status.
    invoke(xml, null, null); 
  }

  /**
   * Slot for the {@code createSchedule} action.
   *   
   */
  public static final Action createSchedule = 
      newAction(20, BString.make(""), null);

  /**
   * Invoke the {@code createSchedule} action.
   *   
   */
  public void createSchedule(BString s) 
  { 

    // Dispatches to doCreateSchedule with the XML text; the action's default argument is an empty
    // BString.
    invoke(createSchedule, s, null); 
  }

  /**
   * Slot for the {@code evaluate} action.
   *   
   */
  public static final Action evaluate = newAction(20, null);
 
  /////////////////////////////////////////////////////////////////
  // Class
  /////////////////////////////////////////////////////////////////
  
  /**
   * The {@code evaluate} action causes the schedule to run through all it
   * logic processes.
   *   
   */
  public void evaluate() 
  { 
    // Runs doEvaluate through the action, the same path the periodic ticket from initTimer uses
    // every 30 seconds.
    invoke(evaluate, null, null); 
  }
 
  //////////////////////////////////////////////////////////////////////////
  //  BComponent Overrides
  //////////////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }

  /**
   * Static TYPE variable for use with the {@code Schedule} typespec
   */
  public static final Type TYPE = Sys.loadType(BWSSchedule.class);

  /**
   * Matches slot names case-insensitively among the BWSSchedule children of the Schedules root
   * folder and returns the first match. It returns null when nothing matches or the folder is
   * missing. Callers in this class pass names already encoded by strReplace, with spaces as $20,
   * which is the form add and rename store.
   */
  public static BWSSchedule findScheduleByName(String scheduleName)
    {
        BComponent folder = BSegManBacnet.getRootFolder("Schedules");
        if (folder != null)
        {
            BWSSchedule[] sched = (BWSSchedule[])folder.getChildren(BWSSchedule.class);
            for ( int i = 0; i < sched.length; i++ )
            {
                if ( sched[i].getName().equalsIgnoreCase(scheduleName) )
                    return sched[i];
            } // end for (i)
            return null;
        }
        else
            return null;
    }

    /**
     * Builds one schedules element with a child per schedule in the Schedules folder; a missing
     * folder yields an empty schedules element rather than null.
     */
    public static String getSchedulesXML()
    {
        BComponent folder = BSegManBacnet.getRootFolder("Schedules");
        StringBuffer response = new StringBuffer("<schedules>\n");
        if (folder != null)
        {
            BWSSchedule[] sched = (BWSSchedule[])folder.getChildren(BWSSchedule.class);
            for ( int i = 0; i < sched.length; i++ )
            {
                // The t attribute carries segman: plus the runtime class name, the same form
                // scheduleAddUpdate and doCreateSchedule later match by suffix.
                response.append("\t<schedule t=\"segman:" + sched[i].getClass().getName() + "\">");
                // The handle ord lets a client send the schedule back so scheduleAddUpdate can
                // resolve it directly instead of by name.
                response.append("<handle>" + sched[i].getHandleOrd().toString() + "</handle>");
                String schedName = sched[i].getDisplayName(null);
                // CDATA keeps free text such as names and descriptions from breaking the XML, as
                // long as the text itself holds no CDATA end marker.
                response.append("<name><![CDATA[" + schedName + "]]></name>");
                response.append("<description><![CDATA[" + sched[i].getDescription() + "]]></description>");
                response.append("<start>" + sched[i].getEffectiveStart().toString(null) + "</start>");
                response.append("<end>" + sched[i].getEffectiveEnd().toString(null) + "</end>");
                response.append("<type>" + sched[i].getDays().getDayType() + "</type>");
                response.append("<action>" + sched[i].getActionType() + "</action>");
                // Appends the groups this schedule's out slot is linked to, in the same shape
                // getGroupsFromXML reads.
                response.append(sched[i].groupsXML());
                response.append("</schedule>\n");
            } // end for (i)
        } // end if (folder)
        response.append("</schedules>");
        return response.toString();
    }
    
    /**
     * Lists the WSGroup children of the Groups folder, then the BNetworkGroup children of the
     * NetworkGroups folder, all inside one groups element. A missing folder just contributes no
     * entries.
     */
    public static String getGroupsXML()
    {
        BComponent folder = BSegManBacnet.getRootFolder("Groups");
        StringBuffer response = new StringBuffer("<groups>\n");
        if (folder != null)
        {
            WSGroup[] sched = (WSGroup[])folder.getChildren(WSGroup.class);
            for ( int i = 0; i < sched.length; i++ )
            {
                response.append("\t<group t=\"segman:" + sched[i].getClass().getName() + "\">");
                response.append("<handle>" + ((BComponent)sched[i]).getHandleOrd().toString() + "</handle>");
                response.append("<name><![CDATA[" + sched[i].getDisplayName(null) + "]]></name>");
                response.append("<description><![CDATA[" + sched[i].getDescription() + "]]></description>");
                response.append("<actionType>" + sched[i].getActionType() + "</actionType>");
                response.append("<status>" + sched[i].statusXML() + "</status>\n");
                response.append("</group>\n");
            }
        } // end if (folder)
        // The local variables are reused for the second folder; the response buffer keeps growing,
        // so both kinds appear as group elements.
        folder = BSegManBacnet.getRootFolder("NetworkGroups");
        if (folder != null)
        {
            BNetworkGroup[] sched = (BNetworkGroup[])folder.getChildren(BNetworkGroup.class);
            for ( int i = 0; i < sched.length; i++ )
            {
                response.append("\t<group t=\"segman:" + sched[i].getClass().getName() + "\">");
                response.append("<handle>" + ((BComponent)sched[i]).getHandleOrd().toString() + "</handle>");
                response.append("<name><![CDATA[" + sched[i].getDisplayName(null) + "]]></name>");
                response.append("<description><![CDATA[" + sched[i].getDescription() + "]]></description>");
                // Network groups report the fixed action type networkID instead of calling
                // getActionType.
                response.append("<actionType>" + "networkID" + "</actionType>");
                response.append("<status>" + sched[i].statusXML() + "</status>\n");
                response.append("</group>\n");
            }
        } // end if (folder)
        response.append("</groups>");
        return response.toString();
    }
    
  
    /**
     * Walks all child components and keeps only WSGroup ones, comparing names case-insensitively;
     * null when no match or no Groups folder.
     */
    public static WSGroup findGroupByName(String name)
    {
        BComponent folder = BSegManBacnet.getRootFolder("Groups");
        if (folder != null)
        {
            BComponent[] children = folder.getChildComponents();
            for ( int i = 0; i < children.length; i++ )
            {
                if ( children[i] instanceof WSGroup &&
                     children[i].getName().equalsIgnoreCase(name) )
                    return (WSGroup)children[i];
            } // end for (i)
            return null;
        }
        else
            return null;
    }

    /**
     * Parses group XML, encodes the name, looks up an existing group by handle and then by name,
     * and hands both to the factory chosen by the t suffix. It returns null when the Groups folder
     * is missing, t matches none of the three suffixes, or any step throws.
     */
    public static BComponent groupAddUpdate(String text)
    {
        BComponent group = null;
        BComponent folder = BSegManBacnet.getRootFolder("Groups");
        if ( folder == null )
            return group;
        try
        {
            XParser parser = XParser.make(text);
            XElem root = parser.parse();
            String groupName = "";
            XElem name = root.elem("name");
            if (name != null)
            {
                if (name.text() != null)
                    groupName = strReplace(name.text().toString(), " ", "$20");
                else
                    log.message("name is null");
            }
            else
                log.message("cannot find name");
            WSGroup tsg = null;
            XElem handle = root.elem("handle");
            if (handle != null && handle.text() != null)
            {
                String handleStr = handle.text().toString();
                if (handleStr != null 
                && handleStr.length() > 0 )
                {
                    // A non-empty handle is resolved against the station; any exception here lands
                    // in the catch below, so the method returns null.
                    BOrd ord = BOrd.make(handleStr);
                    BComponent comp = (BComponent)ord.resolve(Sys.getStation()).get();
                    if (comp != null && comp instanceof WSGroup)
                        tsg = (WSGroup)comp;
                }
            }
            // Falls back to the name lookup when there is no handle or it does not resolve to a
            // WSGroup; tsg may still be null, and the factory then receives null as the existing
            // group.
            if ( tsg == null )
            {
                tsg = findGroupByName(groupName);
            }
            // Only the suffix of t is checked, so any package prefix is accepted.
            if (root.attrIndex("t") >= 0 && root.get("t").endsWith("WSGroupBoolean"))
            {    
                group = BWSGroupBoolean.make(root, groupName, tsg);
            }
            else if (root.attrIndex("t") >= 0 && root.get("t").endsWith("WSGroupNumeric"))
            {    
                group = BWSGroupNumeric.make(root, groupName, tsg); 
            }
            else if (root.attrIndex("t") >= 0 && root.get("t").endsWith("WSSwitchedNumeric"))
            {    
                group = BWSSwitchedNumeric.make(root, groupName, tsg);
            }
        }
        catch (Exception e)
        {
            log.message("groupAddUpdate crash:" + e.getMessage());
            e.printStackTrace();
        }
        return group;
    }
    
    /**
     * Parses schedule XML, then either updates an existing schedule of the same type in place or
     * adds the parsed one to the Schedules folder. Afterwards it makes the links from the output
     * slot match the groups listed in the XML. Any exception is printed and the parsed schedule,
     * possibly null, is returned.
     */
    public static BWSSchedule scheduleAddUpdate(String text)
    {
        BWSSchedule sched = null;
        try
        {
            // Names the source slot used when linking to groups; level schedules link from level
            // instead of out.
            String slotName = "out";
            XParser parser = XParser.make(text);
            XElem root = parser.parse();
            // The class is picked by the suffix of t; for example
            // t="segman:com.belvanor.schedule.BWSLevelSchedule" ends with WSLevelSchedule, so
            // BWSLevelSchedule.make builds it and its links come from the level slot.
            if (root.attrIndex("t") >= 0 && root.get("t").endsWith("WSSchedule"))
                sched = make(root);
            else if (root.attrIndex("t") >= 0 && root.get("t").endsWith("WSLevelSchedule"))
            {
                sched = BWSLevelSchedule.make(root);
                slotName = "level";
            }
            else if (root.attrIndex("t") >= 0 && root.get("t").endsWith("WSAfterHoursSchedule"))
                sched = BWSAfterHoursSchedule.make(root);
            // The element name is only a default; a name element below replaces it.
            String schedName = root.name();
            // A holiday override is kept only for weekday schedules; for any other day type it is
            // cleared so doEvaluate never consults one.
            if (sched.getDays().isWeekdays()) {
                XElem overrideSchedule = root.elem("overrideSchedule");
                if (overrideSchedule != null)
                {
                    XElem oid = overrideSchedule.elem("handle");
                    if (oid != null && oid.text() != null)
                    {
                        BOrd oidOrd = BOrd.make(oid.text().toString());
                        sched.setHolidayOverride(oidOrd);
    
                    }
                }
            } else {
                sched.setHolidayOverride(BOrd.NULL);
            }
            XElem name = root.elem("name");
            if (name != null)
            {
                if (name.text() != null)
                    schedName = strReplace(name.text().toString(), " ", "$20");
                else
                    log.warning("name is null");
            }
            else
               log.warning("cannot find name");
            if ( sched != null )
            {
                boolean addIt = false;
                BWSSchedule tSched = null;
                // A handle, when given, must resolve to a component of exactly the same type as
                // the parsed schedule; otherwise the lookup falls back to the encoded name.
                XElem handle = root.elem("handle");
                if (handle != null && handle.text() != null)
                {
                    String handleStr = handle.text().toString();
                    if (handleStr != null 
                    && handleStr.length() > 0 )
                    {
                        BOrd ord = BOrd.make(handleStr);
                        BComponent comp = (BComponent)ord.resolve(Sys.getStation()).get();
                        if (comp != null && comp.getType() == sched.getType())
                            tSched = (BWSSchedule)comp;
                    }
                }
                if ( tSched == null )
                    tSched = findScheduleByName(schedName);
                // Reuse happens only for a type match, so a name found with a different type leads
                // to the replace branch below.
                if ( tSched != null && tSched.getType() == sched.getType() )
                    addIt = true;
                if ( addIt )
                {
                    // Dates are rebuilt from date and active flag, and the other values are
                    // cloned, so tSched gets its own copies rather than values still held by the
                    // parsed schedule.
                    tSched.setDescription(sched.getDescription());
                    tSched.setEffectiveStart(
                        BWSDate.make(sched.getEffectiveStart().getDate(), sched.getEffectiveStart().getActive()));
                    tSched.setEffectiveEnd(BWSDate.make(sched.getEffectiveEnd().getDate(), 
                                                        sched.getEffectiveEnd().getActive()));
                    tSched.setDays((BWSDaySelector)sched.getDays().clone());
                    tSched.setExceptions((BWSDaySelector)sched.getExceptions().clone());
                    tSched.setTimeRange1((BWSTimeRange)sched.getTimeRange1().clone());
                    tSched.setTimeRange2((BWSTimeRange)sched.getTimeRange2().clone());
                    // Level schedules carry an extra control level that must follow the other
                    // values onto the existing component.
                    if ( sched instanceof BWSLevelSchedule )
                    {
                        ((BWSLevelSchedule)tSched).setControlLevel(((BWSLevelSchedule)sched).getControlLevel());                    
                    }
                    // Renames the existing slot in the Schedules folder when the submitted name
                    // differs, so later name lookups find it under the new name.
                    if ( !tSched.getName().equals(schedName) )
                    {
                        BComponent folder = BSegManBacnet.getRootFolder("Schedules");    
                        folder.rename(folder.getSlot(tSched.getName()).asProperty(), schedName);
                    }
                    // The override ord is rebuilt from its string form rather than shared with the
                    // parsed schedule.
                    if (sched.getHolidayOverride() == BOrd.NULL) {
                        tSched.setHolidayOverride(BOrd.NULL);
                    } else {
                        log.message("ORD:" + sched.getHolidayOverride().toString());
                        tSched.setHolidayOverride(BOrd.make(sched.getHolidayOverride().toString()));
                    }
                }
                else
                {
                    // The replace path removes any old schedule of another type, ignoring
                    // failures, and adds the parsed schedule under the encoded name; it then
                    // becomes tSched for linking.
                    BComponent folder = BSegManBacnet.getRootFolder("Schedules");    
                    try
                    {
                        if ( tSched != null )
                            folder.remove(tSched);
                    }
                    catch (Exception e) {}
                    folder.add(schedName, sched);
                    tSched = sched;
                }
                // Knobs are the links leaving the source slot; they are read once, before new
                // links are added, and the removal pass below uses the same array.
                Knob[] knobs = tSched.getKnobs(tSched.getSlot(slotName));
                // Only group types allowed for this schedule type are returned, so listed groups
                // of another kind are neither linked nor kept linked.
                BComponent[] groups = getGroupsFromXML(root, tSched.getType());
                for ( int i = 0; i < groups.length; i++ )
                {
                    // A group needs a link only if no existing knob targets it.
                    boolean notLinked = true;
                    for (int j = 0; j < knobs.length; j++)
                    {
                        if ( knobs[j].getTargetComponent() == groups[i] )
                            notLinked = false;
                    }
                    if ( notLinked )
                    {
                        // Ordinary groups receive the value on in10, network groups on state.
                        String toSlot = "in10";
                        if ( groups[i] instanceof BNetworkGroup )
                            toSlot = "state";
                        // The link is built with tSched as source and added as an unnamed child of
                        // the group, so it lives on the target side.
                        BLink link = tSched.makeLink(tSched, 
                                                     tSched.getSlot(slotName), //property
                                                     groups[i].getSlot(toSlot),
                                                     null);
                        groups[i].add(null, link);
                    }
                } // end for (i)
                // Removes every outgoing link whose target is not in the list, whatever kind of
                // component it points to. For example, with links to A and B and XML listing B and
                // C, C gets a new link, A's link is removed and B's stays.
                for (int j = 0; j < knobs.length; j++)
                {
                    boolean notLinked = true;
                    for ( int i = 0; i < groups.length; i++ )
                    {
                        if ( knobs[j].getTargetComponent() == groups[i] )
                           notLinked = false;
                    }
                    if ( notLinked )
                    {
                        BLink link = knobs[j].getLink();
                        knobs[j].getTargetComponent().remove(link);
                    }
                } // end for (j)
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // On the update path this is the parsed copy, not the component living in the station.
        return sched;
    }
  
    /**
     * Resolves each group handle under the groups element and keeps a group only if its type suits
     * the schedule type. BNetworkGroup is always accepted, BWSGroupBoolean and BWSSwitchedNumeric
     * only for after-hours schedules, and BWSGroupNumeric only for level schedules. For a plain
     * BWSSchedule, only network groups pass.
     */
    protected static BComponent[] getGroupsFromXML(XElem root, Type type)
    {
        ArrayList aList = new ArrayList();
        XElem group = root.elem("groups");
        if (group != null)
        {
            XElem[] children = group.elems("group");
            for ( int j = 0; j < children.length; j++ )
            {
                XElem handle = children[j].elem("handle");
                if (handle != null)
                {
                    BOrd ord = BOrd.make(handle.text().toString());
                    BComponent tGrp = (BComponent)ord.resolve(Sys.getStation()).get();
                    if (tGrp != null)
                    {
                        if ( (tGrp.getType() == BWSGroupBoolean.TYPE && BWSAfterHoursSchedule.TYPE == type ) || 
                             (tGrp.getType() == BWSSwitchedNumeric.TYPE && BWSAfterHoursSchedule.TYPE == type ) || 
                              tGrp.getType() == BNetworkGroup.TYPE || 
                             (tGrp.getType() == BWSGroupNumeric.TYPE && BWSLevelSchedule.TYPE == type ))
                                aList.add(tGrp);
                    }
                }
            } // end for (j)
        }
        // Copies the untyped list into an array so callers can index it directly.
        BComponent[] c = new BComponent[aList.size()];
        for ( int i = 0; i < aList.size(); i++ )
            c[i] = (BComponent)aList.get(i);
        return c;
    }

    public static BWSSchedule make(XElem root)
    {
        return make(root, null);
    }
    
    /**
     * Parses description, effective dates, two time ranges, days and exceptions, then fills the
     * given schedule or a new BWSSchedule. It returns null unless start, end and both time ranges
     * were found; in that case a passed-in schedule is left unchanged.
     */
    public static BWSSchedule make(XElem root, BWSSchedule sched)
    {
        String description = "";
        BWSDate start = null;
        BWSDate end = null;
        BWSTimeRange t1 = null;
        BWSTimeRange t2 = null;
        // Missing days or exceptions elements fall back to empty selectors, unlike the days
        // property default of weekdays.
        BWSDaySelector days = new BWSDaySelector();
        BWSDaySelector exceptions = new BWSDaySelector();
        XElem t1Start = null;
        XElem t1End = null;
        XElem t2Start = null;
        XElem t2End = null;
        // A missing description only logs and leaves the empty string.
        XElem d = root.elem("description");
        if (d != null)
        {
            if (d.text() != null)
                description = d.text().toString();
            else
                log.message("description is null");
        }
        else
            log.message("cannot find description");
        d = root.elem("effectiveStart");
        if (d != null)
        {
            start = BWSDate.make(d);
        }
        d = root.elem("effectiveEnd");
        if (d != null)
            end = BWSDate.make(d);
        d = root.elem("timeRange1");
        if (d != null)
        {
            // A time range is built only when it has both start and end; one missing half leaves
            // t1 null, which makes the whole parse fail below.
            t1End = d.elem("end");
            t1Start = d.elem("start");
            if (t1Start != null && t1End != null)
                t1 = BWSTimeRange.make(BWSScheduleTime.make(t1Start), BWSScheduleTime.make(t1End));
            else
                log.message("Start or End was missing");
        }
        else
            log.message("Cannot find timeRange");
        d = root.elem("timeRange2");
        if (d != null)
        {
            t2End = d.elem("end");
            t2Start = d.elem("start");
            if (t2Start != null && t2End != null)
                t2 = BWSTimeRange.make(BWSScheduleTime.make(t2Start), BWSScheduleTime.make(t2End));
            else
                log.message("Start or End was missing");
        }
        else
            log.message("Cannot find timeRange");
        d = root.elem("days");
        if (d != null)
            days = BWSDaySelector.make(d);
        d = root.elem("exceptions");
        if (d != null)
            exceptions = BWSDaySelector.make(d);
        if (sched == null)
        {
            sched = new BWSSchedule();
        }
        if (start == null)
            log.message("ERROR: start was null");
        if (end == null)
            log.message("ERROR: end was null");
        if (t1 == null)
            log.message("ERROR: t1 was null");
        if (t2 == null)
            log.message("ERROR: t2 was null");
        // All four timing values are required; days and exceptions always have a value by this
        // point.
        if (start != null && end != null && t1 != null && t2 != null)
        {
            sched.setDescription(description);
            sched.setEffectiveStart(start);
            sched.setEffectiveEnd(end);
            sched.setTimeRange1(t1);
            sched.setTimeRange2(t2);
            sched.setDays(days);
            sched.setExceptions(exceptions);
        }
        else
            sched = null;
        return sched;
    }
    
  /**
   * Parses schedule XML and looks up an existing schedule only by the root element name, with no
   * handle lookup and no $20 encoding. A match gets the description and timing slots copied onto
   * it; otherwise the parsed schedule is added under that name. Failures are printed and otherwise
   * ignored.
   */
  public void doCreateSchedule(BString s)
  {
      try 
      {
          BWSSchedule sched = null;
          XParser parser = XParser.make(s.toString());
          XElem root = parser.parse();
          // Nothing is done when parsing yields no root element.
          if (root == null)
              return;
          String schedName = root.name();
          if (root.attrIndex("t") >= 0 && root.get("t").endsWith("WSSchedule"))
          {    
              log.message("Found schedule");
              sched = make(root);
          }
          else if (root.attrIndex("t") >= 0 && root.get("t").endsWith("WSLevelSchedule"))
          {    
              log.message("Found level schedule");
              sched = BWSLevelSchedule.make(root); 
          }
          else if (root.attrIndex("t") >= 0 && root.get("t").endsWith("WSAfterHoursSchedule"))
          {    
              log.message("Found ah schedule");
              sched = BWSAfterHoursSchedule.make(root); 
          }
          // A null result means an unknown t suffix or missing timing data; in either case nothing
          // is stored.
          if ( sched != null )
          {
              log.message("getting folder");
              BWSSchedule tSched = findScheduleByName(schedName);
              if ( tSched != null )
              {
                  tSched.setDescription(sched.getDescription());
                  tSched.setEffectiveStart(
                      BWSDate.make(sched.getEffectiveStart().getDate(), 
                                   sched.getEffectiveStart().getActive()));
                  tSched.setEffectiveEnd(BWSDate.make(sched.getEffectiveEnd().getDate(), 
                                                      sched.getEffectiveEnd().getActive()));
                  tSched.setDays((BWSDaySelector)sched.getDays().clone());
                  tSched.setExceptions((BWSDaySelector)sched.getExceptions().clone());
                  tSched.setTimeRange1((BWSTimeRange)sched.getTimeRange1().clone());
                  tSched.setTimeRange2((BWSTimeRange)sched.getTimeRange2().clone());
              }
              else
              {
                  BSegManBacnet.getRootFolder("Schedules").add(schedName, sched);
              }
          }
      }
      catch (Exception e)
      {
          e.printStackTrace();
      }
  }
  
  /**
   * Feeds the type and action elements of the generated XML; public and not final, so a subclass
   * can report a different label.
   */
  public String getActionType()
  {
      return "On/Off";
  }
  
  /**
   * Writes the value and sets the status to ok on the out struct in place, replacing the stale
   * status of the default. Nothing is written while the component is not running.
   */
  protected void setScheduleValue(boolean v)
  {
      if ( !isRunning() )
          return;
      getOut().setValue(v);
      getOut().setStatus(BStatus.ok);
  }
  
  /**
   * Any change to the date, day, exception or time range slots reevaluates at once rather than
   * waiting up to 30 seconds. A change to any other property whose value is a BWSTimeRange does
   * the same. The superclass handler still runs afterwards.
   */
  public void changed(
     javax.baja.sys.Property property, 
     javax.baja.sys.Context context)
  {
      if ( property == this.effectiveEnd ||
           property == this.effectiveStart ||
           property == this.timeRange1 || 
           property == this.timeRange2 || 
           property == this.days || 
           property == this.exceptions )
           doEvaluate();
      else if ( property == this.days ) {
          this.slotVisible("holidayOverride", getDays().isWeekdays());
       
      }
      else if ( get(property) instanceof BWSTimeRange )
      {
          doEvaluate();
      }
      super.changed(property, context);
  }

  /**
   * Computes out for the current clock time, in this order: holiday override, effective window,
   * day checks, then time ranges. Each failing step sets false and stops.
   */
  public void doEvaluate()
  {
      if ( !isRunning() )
          return;
      boolean timeOK = true;
      BAbsTime now = Clock.time();
      // The date is dropped so the ranges compare only the time of day.
      BTime t = BTime.make(now.getHour(), now.getMinute(), now.getSecond());

      // While the holiday schedule is in effect, leave the out value untouched.
      if (getDays().isWeekdays() && getHolidayOverride() != BOrd.NULL) {
          try {
              BComponent comp = (BComponent)getHolidayOverride().resolve(Sys.getStation()).get();
              if (comp instanceof BWSSchedule) {
                  BWSSchedule holidaySchedule = (BWSSchedule)comp;
                  if (holidaySchedule.isEffective(now) && holidaySchedule.isDayGood(now)) {
                      return;
                  }
              }
              
          } catch (Exception e) {
          }
      }

      
      timeOK = isEffective(now);
      if (!timeOK) {
          setScheduleValue(false);
          return;                                                  
      }

      if (!isDayGood(now)) {
          setScheduleValue(false);
          return;
      }

      // Time ranges are ORed across every BWSTimeRange child, including any beyond the two
      // declared slots. For example, with 07:00-12:00 and 13:00-18:00, the time 12:30 matches
      // neither and out becomes false.
      timeOK = false;
      BWSTimeRange[] tr = (BWSTimeRange[])getChildren(BWSTimeRange.class);
      for ( int i = 0; i < tr.length; i++ )
      {
          if ( tr[i].isTimeInRange(t) )
              timeOK = true;
      }
      setScheduleValue(timeOK);
  }
  
  /**
   * A day passes only if the days selector accepts it and the exceptions selector does not; a date
   * listed in exceptions therefore turns the schedule off even when its weekday is selected.
   */
  public boolean isDayGood(BAbsTime now) 
  {
      if ( !getDays().isDayGood(now) )
          return false;
      if ( getExceptions().isDayGood(now) )
          return false;
      return true;
  }

  /**
   * Each bound applies only while its active flag is set, so two inactive dates make every instant
   * effective. The start rejects when its compare returns negative, and the end rejects when its
   * compare returns positive.
   */
  public boolean isEffective(BAbsTime now) 
  {
    if ( getEffectiveStart().getActive() && getEffectiveStart().compare(now) < 0 )
        return false;
    if (getEffectiveEnd().getActive() && getEffectiveEnd().compare(now) > 0)
        return false;
    return true;
  }

  /**
   * Logs the XML with the status block included.
   */
  public void doXml()
  {
      log.message(toXML(true));
  }
  
    /**
     * Toggles only bit 4, the hidden flag, keeping all other flags. For example, flags 5 with true
     * become 1 (shown), and flags 1 with false become 5 (hidden).
     */
    public void slotVisible(String name, boolean start)
    {
        Slot s = getSlot(name);
        int flags = getFlags(s);
        int setFlags = 0;
        // 4 is the hidden flag bit
        if (start == true) {
            setFlags = flags & ~4;
        } else {
            setFlags = flags | 4;
        }
        setFlags(s, setFlags);
    }


  /**
   * Reports the out value as text, nested by toXML inside a status element.
   */
  public String statusXML()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("\t\t<out>" + getOut().valueToString(null) + "</out>\n");
    return buf.toString();
  }
  
  /**
   * Emits the elements that make and scheduleAddUpdate read back. overrideSchedule appears only
   * when an override ord is set, with its handle in the form scheduleAddUpdate resolves.
   */
  public String propertiesXML()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("\t<description><![CDATA[" + getDescription() + "]]></description>\n");
    buf.append( getEffectiveStart().toXML() +
                getEffectiveEnd().toXML() );
    buf.append( getTimeRange1().toXML() );
    buf.append( getTimeRange2().toXML() );
    buf.append( getDays().toXML() );
    if ( getHolidayOverride() != BOrd.NULL)
        buf.append("\t<overrideSchedule><handle>" + getHolidayOverride().toString() + "</handle></overrideSchedule>\n");
    buf.append( getExceptions().toXML() );
    buf.append(groupsXML());
    return buf.toString();
  }
  
  
  /**
   * Lists the targets linked from out, ordinary groups first and network groups second, each with
   * a handle that getGroupsFromXML can resolve later.
   */
  public String groupsXML()
  {
    WSGroup[] groups = getAllGroups(out);
    StringBuffer buf = new StringBuffer();
    buf.append("\t<groups>\n");
    for ( int i = 0; i < groups.length; i++ )
    {
        WSGroup tsg = groups[i];
        buf.append("\t\t<group t=\"segman:" + this.getClass().getName() + "\">\n");
        buf.append("\t\t\t<name><![CDATA[" + tsg.getDisplayName(null) + "]]></name>\n");
        buf.append("\t\t\t<description><![CDATA[" + tsg.getDescription() + "]]></description>\n");
        buf.append("\t\t\t<handle>" + ((BComponent)tsg).getHandleOrd().toString() + "</handle>");
        buf.append("\t\t</group>\n");
    } // end for (i)
    BComponent[] comps = getAllNetworkIDLinks(out);
    for ( int i = 0; i < comps.length; i++ )
    {
        BComponent tsg = comps[i];
        buf.append("\t\t<group t=\"segman:" + this.getClass().getName() + "\">\n");
        buf.append("\t\t\t<name><![CDATA[" + tsg.getDisplayName(null) + "]]></name>\n");
        // Network group targets are cast to Displayable to reach their description.
        buf.append("\t\t\t<description><![CDATA[" + ((Displayable)tsg).getDescription() + "]]></description>\n");
        buf.append("\t\t\t<handle>" + ((BComponent)tsg).getHandleOrd().toString() + "</handle>");
        buf.append("\t\t</group>\n");
    } // end for (i)
    buf.append("\t</groups>\n");
    return(buf.toString());
  }
  
  public String toXML()
  {
    return toXML(false);
  }

  /**
   * Wraps name, type and properties in one schedule element; status adds the current out value,
   * used by doXml.
   */
  public String toXML(boolean status)
  {
    String name = getDisplayName(null);
    StringBuffer buf = new StringBuffer();
    buf.append("<schedule t=\"segman:" + this.getClass().getName() + "\">\n");
    buf.append("\t<name><![CDATA[" + name + "]]></name>\n");
    buf.append("\t<type>" + getActionType() + "</type>\n");
    buf.append(propertiesXML());
    if ( status )
        buf.append("\t<status>\n" + statusXML() + "\n\t</status>\n");
    buf.append("</schedule>\n");
    return buf.toString();
  }

  /**
   * Initializes the periodic timer to have the schedule evaluate it self
   *   
   */
  private final void initTimer()
  { 
    // Cancels any earlier ticket so a restart does not leave two periodic timers running.
    if (ticket != null) ticket.cancel();  
    // The clock invokes the evaluate action on this component every 30 seconds until the ticket is
    // cancelled.
    ticket = Clock.schedulePeriodically(this, 
                                  BRelTime.makeSeconds(30), evaluate, null);
  }

  public void started() throws Exception
  { 
    // Evaluating before the timer starts means out does not stay stale until the first tick.
    doEvaluate();  
    initTimer(); 
  }
  
  public void stopped() throws Exception
  { 
    // Cancelling stops the periodic evaluation; started creates a fresh ticket.
    if (ticket != null) ticket.cancel(); 
  }
  
  /**
   * Unwraps status values to their plain value and formats with the slot facets when present, so
   * the out slot's boolean facets can render its value with the On and Off text.
   */
  protected String getDisplayValue(Property prop)
  {
    BValue value = get(prop);
    if (prop.getFacets() == null)
    	if (value instanceof BStatusValue) {
        	return ((BStatusValue) value).getValueValue().toString(null);
    	} else {
        	return value.toString(null);
    	}
    if (value instanceof BStatusValue) {
    	return ((BStatusValue) value).getValueValue().toString(prop.getFacets());
    } else {
    	return value.toString(prop.getFacets());
    }
  }

  /**
   * Looks up a group case-insensitively among WSGroup children of the Groups folder; null when
   * none matches or the folder is missing.
   */
  public WSGroup getGroup(String name)
  {
    BComponent folder = BSegManBacnet.getRootFolder("Groups");
    if (folder == null)
      return null;
    WSGroup tsg = null;
    BComponent[] children = (BComponent[])folder.getChildren(WSGroup.class);
    for ( int i = 0; i < children.length; i++ )
    {
      BComponent group = children[i];
      if (group.getName().equalsIgnoreCase(name))
        return (WSGroup)group;
    }
    return tsg;
  }


  /**
   * Collects the WSGroup targets of links leaving the given slot, in knob order.
   */
  public WSGroup[] getAllGroups(Property source)
  {
    ArrayList aList = new ArrayList();
    Knob[] knobs = getKnobs(source);
    for ( int i = 0; i < knobs.length; i++ )
    {
        BComponent destination = knobs[i].getTargetComponent();
        if ( destination instanceof WSGroup )
           aList.add(destination);
    } // end for (i)
    WSGroup[] groups = new WSGroup[aList.size()];
    for ( int i = 0; i < aList.size(); i++ )
    {
        groups[i] = (WSGroup)aList.get(i);
    } // end for (i)
    return groups;
  }

  /**
   * Collects the BNetworkGroup targets of links leaving the given slot, in knob order.
   */
  public BComponent[] getAllNetworkIDLinks(Property source)
  {
    ArrayList aList = new ArrayList();
    Knob[] knobs = getKnobs(source);
    for ( int i = 0; i < knobs.length; i++ )
    {
        BComponent destination = knobs[i].getTargetComponent();
        if ( destination instanceof BNetworkGroup )
           aList.add(destination);
    } // end for (i)
    BComponent[] groups = new BComponent[aList.size()];
    for ( int i = 0; i < aList.size(); i++ )
    {
        groups[i] = (BComponent)aList.get(i);
    } // end for (i)
    return groups;
  }
  
  public WSGroup getFirstGroup()
  {
      return getFirstGroup(out);
  }

  /**
   * Returns the first WSGroup target in knob order, or null when the slot links to none.
   */
  public WSGroup getFirstGroup(Property source)
  {
    Knob[] knobs = getKnobs(source);
    for ( int i = 0; i < knobs.length; i++ )
    {
        BComponent destination = knobs[i].getTargetComponent();
        if ( destination instanceof WSGroup )
           return (WSGroup)destination;
    } // end for (i)
    return null;
  }
  
  /**
   * Replaces occurrences of char1 by rescanning from the start after each splice; for example "a b
   * c" with " " and "$20" gives "a$20b$20c". Equal arguments return the source unchanged.
   */
  static String strReplace(String source, String char1, String char2)
  {
        int start = source.indexOf(char1);
        int len = char1.length();
        if (char1.equals(char2))
            return source;
        while (start >= 0)
        {
            // A match at the start or at the end is handled without an empty substring, but both
            // branches produce the same splice.
            if ( start == 0 )
            {
                if ( start + len < source.length() )
                    source = char2 + source.substring(start + len);
                else source = char2;
            }
            else
            {
                if ( start + len < source.length() )
                    source = source.substring(0, start) + char2 + 
                             source.substring(start + len);
                else source = source.substring(0, start) + char2;  
            }
            start = source.indexOf(char1);  
        } // end while
        return(source);
  }  
  
      public BIcon getIcon()
      {
          return icon;
      }
      // ------------------------------------------------------------------------
      // Private Attributes
      // ------------------------------------------------------------------------

      private Clock.Ticket ticket;

      // ------------------------------------------------------------------------
      // Private Static Attributes
      // ------------------------------------------------------------------------

      private static final BIcon icon = BIcon.std("schedule.png");
      /**
       * One static log is shared by every schedule instance and by the static XML helpers.
       */
      private static Log log = Log.getLog("com.belvanor.schedule");
}
