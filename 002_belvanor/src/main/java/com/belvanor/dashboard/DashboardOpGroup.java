/*
 * Routes the dashboard's /groups web requests to handler objects and writes their JSON, CSV or
 * plain-text replies. A static table maps keys made of an HTTP method and a path regex to action
 * instances. Each action's execute receives the Matcher for its key and the WebOp, usually turns
 * the captured ids into groups through the shared getGroups helpers, then reads query parameters
 * or the request body and prints its result to the response stream. Read handlers build their
 * output through DashboardGroupHelper, DashboardScheduleHelper and the groups themselves. The POST
 * and DELETE handlers derive from GroupActionPOST, which adds body reading and device lookup, and
 * they change groups, devices, site maps and component slots in the station.
 */
package com.belvanor.dashboard;

import com.belvanor.component.BWSGroupRoom;
import com.belvanor.component.BWSGroupRoomLink;
import com.belvanor.component.BWSGroupRoomLinkCustomRoot;
import com.belvanor.component.BWSGroupRoomUnparented;
import com.belvanor.component.ui.BWSOrdList;
import com.belvanor.dashboard.performance.PerformanceData;
import com.belvanor.dashboard.performance.PerformanceDatum;
import com.belvanor.device.BLMBacnetDevice;
import com.belvanor.device.BLMCP;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.service.BTilePermissions;
import com.belvanor.util.CompTool;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;

import javax.baja.control.BBooleanWritable;
import javax.baja.naming.BOrdList;
import javax.baja.naming.SlotPath;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.web.WebOp;
import javax.servlet.ServletInputStream;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardOpGroup extends DashboardOp {
    
    /**
     * Public and mutable, and filled once by the static block below. LinkedHashMap keeps insertion
     * order, so anything that iterates the table sees the patterns in the order they are put here.
     * Longer paths such as .../devices/(.+?) are placed before their shorter forms such as
     * .../devices.
     */
    public static Map<String, DashboardAction> ops;
    
    static
    {
        ops = new LinkedHashMap<String, DashboardAction>();

        // Each key is the HTTP method joined directly to a path regex, and its capture groups
        // reach execute through the Matcher. A capture such as (.+?) can hold a comma list, e.g.
        // /groups/a,b/devices captures 'a,b', which getGroups splits into two groups.
        ops.put("GET/groups/(.+?)/parents", new GroupActionGETParents());
        ops.put("GET/groups/search", new GroupActionGETSearch());
        ops.put("GET/groups/custom", new GroupActionGETCustom());
        ops.put("GET/groups/networkgroups", new GroupActionGETNetworkGroups());
        ops.put("GET/groups/(.+?)/gotocct", new GroupActionGETGoToCCT());
        ops.put("GET/groups/filter/(.*)", new GroupActionGETFilter());
        // This key has no capture group, so GroupActionGETFilter sees groupCount() of 0, skips tag
        // filtering and lists every group.
        ops.put("GET/groups/filter", new GroupActionGETFilter());
        ops.put("GET/groups/selection", new GroupActionGETSelection());
        ops.put("GET/groups/sitemaps", new GroupActionGETSiteMaps());
        ops.put("GET/groups/(.+?)/toggle-cct-override", new GroupActionToggleCCTOverride());
        ops.put("GET/groups/(.+?)/set-cct", new GroupActionSetCCT());
        ops.put("GET/groups/(.+?)/get-cct", new GroupActionGetCCT());
        ops.put("GET/groups/(.+?)/devices/(.+?)", new GroupActionGETDevicesType());
        ops.put("GET/groups/(.+?)/devices", new GroupActionGETDevices());
        ops.put("GET/groups/(.+?)/performance/compare/(.+?)", new GroupActionGETPerformanceCompare());
        ops.put("GET/groups/(.+?)/performance", new GroupActionGETPerformanceSingle());
        ops.put("GET/groups/(.+?)/groups", new GroupActionGETChildren());
        ops.put("GET/groups/(.+?)/schedules", new GroupActionGETSchedules());
        ops.put("GET/groups/(.+?)/report", new GroupActionGETReport());
        // Plain /groups lists the location root. The [^/]+? pattern below cannot cross a slash, so
        // it only matches a single id segment such as /groups/abc.
        ops.put("GET/groups", new GroupActionGETRoot());
        ops.put("GET/groups/([^/]+?)", new GroupActionGETSpecific());
        
        // POST
        ops.put("POST/groups/(.+?)/devices/(.+?)/state", new GroupActionPOST());
        // The /global key is placed before the general device key because both start with
        // /groups/(.+?)/devices/(.+?).
        ops.put("POST/groups/(.+?)/devices/(.+?)/global", new GroupActionPOSTUpdateGlobalParamsOfType());
        ops.put("POST/groups/(.+?)/devices/(.+?)", new GroupActionPOSTUpdateDevice());
        ops.put("POST/groups/(.+?)/children", new GroupActionPOSTAddChildren());
        ops.put("POST/groups/(.+?)/actions/clearalarm", new GroupActionPOSTClearAlarm());
        ops.put("POST/groups/location/(.+?)", new GroupActionPOSTLocationCreate());
        ops.put("POST/groups/(.+?)/defaultsitemap", new GroupActionPOSTSiteMap());
        ops.put("POST/groups", new GroupActionPOSTCustomCreate());
        ops.put("POST/groups/(.+?)/schedules/priority", new GroupActionPOST());
        ops.put("POST/groups/(.+?)/schedules/(.+?)", new GroupActionPOST());
        // Schedule creation and update are served by DashboardOpSchedule's action classes, with or
        // without a group id in the path.
        ops.put("POST/groups/([^/]+?)/schedules", new DashboardOpSchedule.ScheduleActionPOSTScheduleNew());
        ops.put("POST/groups/schedules", new DashboardOpSchedule.ScheduleActionPOSTScheduleNew());
        ops.put("POST/groups/schedules/(.+?)", new DashboardOpSchedule.ScheduleActionPOSTScheduleUpdate());
        ops.put("POST/groups/([^/]+?)", new GroupActionPOSTUpdateGroup());
        
        // DELETE
        ops.put("DELETE/groups/(.+?)/children/(.+?)", new GroupActionDELETE());
        // Location deletion takes its id after the literal segment 'location', and that id becomes
        // the first capture.
        ops.put("DELETE/groups/location/(.+?)", new GroupActionDELETELocationGroup());
    }
    
    /**
     * Shared base for every action in this table. It turns id text captured from the URL, or taken
     * from a query parameter, into DashboardGroup objects.
     */
    static class GroupAction extends DashboardAction
    {
        /**
         * Splits on commas. 'root' in any letter case stands for the non-custom root group, and
         * every other id is resolved as a station component and cast, so an id naming a non-group
         * component throws ClassCastException. The LinkedHashSet drops repeats but keeps
         * first-seen order: 'root,a,ROOT' yields [root group, a].
         */
        protected List<DashboardGroup> getGroups(String groupIds)
        {
            Set<DashboardGroup> groups = new LinkedHashSet<DashboardGroup>();
            String[] ids = groupIds.split(",");
            for (int i = 0; i < ids.length; ++i)
            {
                if (ids[i].equalsIgnoreCase("root")) groups.add(DashboardGroupHelper.getRootGroup(false));
                else { groups.add((DashboardGroup) DashboardOpStation.resolveComponent(ids[i])); }
            }
            
            return new ArrayList(groups);
        }
        
        protected List<DashboardGroup> getGroups(Matcher m, int group)
        {
            // Capture index 0 would be the whole match, so it is mapped to the first capture.
            // GroupActionDELETE passes 2 to read its child id from the second capture.
            if (group == 0) group = 1;
            
            return getGroups(m.group(group));
        }
        
        protected List<DashboardGroup> getGroups(Matcher m) throws Exception
        {
            return getGroups(m, 1);
        }
    }
    
    /**
     * Empty marker type. Every read handler descends from it, and so does every write handler,
     * through GroupActionPOST.
     */
    static abstract class GroupActionGET extends GroupAction
    {}
    
    static class GroupActionGETRoot extends GroupActionGET
    {
        /**
         * Called by GETRoot with custom false and by GETCustom with custom true, which picks the
         * custom root instead of the location root. The optional filter query parameter is looked
         * up by name in DashboardFilter.filters, and the caller's tile permissions are passed to
         * the view model.
         */
        protected JSONObject getRootGroups(WebOp op, boolean custom) throws JSONException, IOException
        {
            JSONObject jsonGroups = new JSONObject();  
            BTilePermissions tp = getUserPermissions(op.getUser());
            String filterName = op.getRequest().getParameter("filter");
            
            DashboardGroup root = DashboardGroupHelper.getRootGroup(custom);
            DashboardFilter filter = null;
            if (filterName != null)
            {
                filter = DashboardFilter.filters.get(filterName);
            }
            
            // When the chosen root is absent, an empty JSON object is returned rather than an
            // error.
            if (root != null)
            {
                jsonGroups = root.toJSONGroupsViewModel(filter, tp);
            }
            
            return jsonGroups;
        }
                
        @Override
        public void execute(Matcher m, WebOp op) throws Exception
        {   
            // format=jstree, in any letter case, switches to the tree-widget JSON of the location
            // root. Otherwise the groups view model is printed, indented three spaces by org.json.
            String format = op.getRequest().getParameter("format");
            if (format != null && format.equalsIgnoreCase("jstree"))
            {
                op.getResponse().getOutputStream().println(DashboardGroupHelper.toJstreeJSON(DashboardGroupHelper.getRootGroup(false)).toString(3));
            }
            else
            {
                op.getResponse().getOutputStream().println(getRootGroups(op, false).toString(3));
            }
        }
    }

    
    static class GroupActionGETCustom extends GroupActionGETRoot
    {   
        /**
         * Gives the same two output shapes as GETRoot, but both are built from the custom root,
         * getRootGroup(true).
         */
        @Override
        public void execute(Matcher m, WebOp op) throws Exception
        {   
            String format = op.getRequest().getParameter("format");
            if (format != null && format.equalsIgnoreCase("jstree"))
            {
                op.getResponse().getOutputStream().println(DashboardGroupHelper.toJstreeJSON(DashboardGroupHelper.getRootGroup(true)).toString(3));
            }
            else
            {
                op.getResponse().getOutputStream().println(getRootGroups(op, true).toString(3));
            }
        }
    }
    
    static class GroupActionGETNetworkGroups extends GroupActionGETRoot
    {   
        /**
         * GETNetworkGroups and GETGoToCCT run the same body: the custom root rendered through
         * netGrpToJstreeJSON, with no parameters or permissions read.
         */
        @Override
        public void execute(Matcher m, WebOp op) throws Exception
        {   
            op.getResponse().getOutputStream().println(DashboardGroupHelper.netGrpToJstreeJSON(DashboardGroupHelper.getRootGroup(true)).toString(3));
        }
    }
    
    static class GroupActionGETGoToCCT extends GroupActionGETRoot
    {   
        @Override
        public void execute(Matcher m, WebOp op) throws Exception
        {   
            op.getResponse().getOutputStream().println(DashboardGroupHelper.netGrpToJstreeJSON(DashboardGroupHelper.getRootGroup(true)).toString(3));
        }
    }
    
    static class GroupActionGETSpecific extends GroupActionGETRoot
    {   
        /**
         * Needs exactly one id. 'a,b' gives a size of 2 and is refused, and a null resolution
         * result gives 'Group not found'. With format=jstree the group's subtree is rendered for
         * the tree widget; otherwise the full group JSON is built with the caller's permissions.
         */
        @Override
        public void execute(Matcher m, WebOp op) throws Exception
        {
            List<DashboardGroup> groups = getGroups(m);
            String format = op.getRequest().getParameter("format");
            BTilePermissions tp = getUserPermissions(op.getUser());
            
            if (groups.size() != 1) throw new Exception("This API is designed for a specific group, please only pass on one ID.");
            else if (null == groups.get(0)) throw new Exception("Group not found");
            else if (null != format && format.equalsIgnoreCase("jstree") )
            {
                op.getResponse().getOutputStream().println(DashboardGroupHelper.toJstreeJSON(groups.get(0)).toString(3));
            }
            else
            {   
                op.getResponse().getOutputStream().println(DashboardGroupHelper.toJSONGroup(groups.get(0), tp).toString(3));
            }
        }
    }
    
    
    static class GroupActionGETParents extends GroupActionGET
    {
        /**
         * The id must name exactly one group. The JSON of its parent chain is built with the
         * caller's tile permissions.
         */
        @Override
        public void execute(Matcher m, WebOp op) throws Exception 
        {            
            List<DashboardGroup> groups = getGroups(m);
            
            if (groups.size() != 1) throw new Exception("This API is designed for a specific group, please only pass on one ID.");
            
            BTilePermissions tp = getUserPermissions(op.getUser());
            
            op.getResponse().getOutputStream().println(DashboardGroupHelper.toJSONParentsMiniGroup(groups.get(0), tp).toString(3));
        }
    }
    
    static class GroupActionGETFilter extends GroupActionGET
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception 
        {
            // Starts from every group known to the BACnet service. When a tag expression is
            // captured, the list is narrowed to the groups that match it.
            List<DashboardGroup> dgs = BSegManBacnet.findService().getAllGroups();
            Set<DashboardGroup> s = new LinkedHashSet();
            if (m.matches() && m.groupCount() > 0)
            {
                // The captured text is URL-decoded and lowercased before it is split on commas, so
                // 'Floor1' and 'floor1' become the same term.
                String dstring = URLDecoder.decode(m.group(1), "UTF-8");
                String[] tags = dstring.toLowerCase().split(",");

                List<String> tagsContains = new ArrayList();
                List<String> tagsExcluded = new ArrayList();
                List<String[]> tagsAny = new ArrayList();
                List<String> tagsStartsWith = new ArrayList();
                List<String> tagsEndsWith = new ArrayList();

                // Each term is classified once, in this order: a leading '-' marks an exclusion, a
                // '|' marks any-of alternatives, a '%' marks a prefix or suffix, and anything else
                // must be contained. For example 'floor1,-office,a|b,%east,lv%' gives contains
                // [floor1], excluded [office], any [[a,b]], ends-with [east] and starts-with [lv].
                for (String tag : tags)
                {
                    System.out.println("Filter: "+tag);
                    // Exclusion is tested first, so '-a|b' excludes the literal term 'a|b' and is
                    // not split into alternatives.
                    if (tag.startsWith("-"))
                    {
                        tagsExcluded.add(tag.substring(1));
                    }
                    else if (tag.contains("|"))
                    {
                        tagsAny.add(tag.split("\\|"));
                    }
                    else if (tag.contains("%"))
                    {
                        // '%east' adds 'east' to the ends-with list, and 'lv%' adds 'lv' to the
                        // starts-with list. A term with % at both ends enters both lists, and each
                        // entry keeps the other %.
                        if (tag.startsWith("%"))
                        {
                            tagsEndsWith.add(tag.substring(1, tag.length()));
                        }

                        if (tag.endsWith("%"))
                        {
                            tagsStartsWith.add(tag.substring(0, tag.length()-1));
                        }
                    }
                    else
                    {
                        tagsContains.add(tag);
                    }
                }

                for (DashboardGroup dg: dgs)
                {
                    // Each group's tag list is wrapped in ContainsList, which supplies the four
                    // checks besides containsAll. The printouts write every group name and tag to
                    // standard output.
                    DashboardOpDevice.ContainsList<String> list = new DashboardOpDevice.ContainsList(dg.getTagList());
                    System.out.println("Group: "+dg.getGUIDisplayName());   
                    for (String t : list)
                    {
                        System.out.println("Tag: "+t);
                    }

                    // A group is kept only when all five checks pass. By List's contract,
                    // containsAll on an empty term list is true, so leaving out plain terms does
                    // not reject anything at that check.
                    if (list.containsAll(tagsContains) && list.containsOne(tagsAny) && list.containsNone(tagsExcluded) && list.startsWith(tagsStartsWith) && list.endsWith(tagsEndsWith))
                    {
                        s.add(dg);
                    }
                }
                // Replaces the contents of dgs in place with the surviving groups, in the order
                // getAllGroups returned them.
                dgs.clear();
                dgs.addAll(s);
            }
            else
            {
                System.out.println("Cannot see filters.");
            }

            // List the groups, skipping the custom root, its panels, network and unknown location groups, and LMCPs.
            JSONArray allgroups = new JSONArray();
            
            // Fetches the custom root's structural groups so that the loop below can leave them
            // out of the listing.
            BWSGroupRoomLinkCustomRoot groupsCustom = BWSGroupRoomLinkCustomRoot.getInstance();
            BWSGroupRoom gPanels = groupsCustom.getPanels();
            BWSGroupRoom gNetwork = groupsCustom.getNetworkGroups();
            BWSGroupRoomUnparented gUnknown = groupsCustom.getUnknownLocation();
            
            for (DashboardGroup dg : dgs)
            {
                // These are identity comparisons, so only these exact instances are dropped, along
                // with any BLMCP. Each remaining group is written as mini-group JSON.
                if (dg == groupsCustom || dg == gPanels || dg == gNetwork  || dg == gUnknown || dg instanceof BLMCP) continue;

                allgroups.put(DashboardGroupHelper.toJSONMiniGroup(dg));
            }            
            op.getResponse().getOutputStream().println(allgroups.toString(3));
        }
    }
    
    static class GroupActionGETSearch extends GroupActionGET
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception 
        {
            // The term query parameter is required, and its absence throws before any group is
            // scanned.
            String par_term = op.getRequest().getParameter("term");
            
            if (par_term == null) throw new Exception("Search term was unspecified");
            
            par_term = par_term.toLowerCase();
            
            JSONArray result = new JSONArray();
             
            BTilePermissions tp = getUserPermissions(op.getUser());
            
            BSegManBacnet bmb = BSegManBacnet.findService();
            List<DashboardGroup> groups = bmb.getAllGroups();
            for (DashboardGroup g : groups) 
            {
                // A case-insensitive substring match: term 'Lab' matches 'Chem Lab 2'. Groups the
                // caller cannot view are left out, and each hit carries its display name as label
                // and its handle ord as value.
                if (g.getGUIDisplayName().toLowerCase().indexOf(par_term) >= 0 && tp.hasPermissionToView(g))
                {
                    result.put(new JSONObject().put("label", g.getGUIDisplayName()).put("value", g.getHandleOrd()));
                }
            }
            
            op.getResponse().getOutputStream().print(result.toString(3));
        }
    }
    
    
    static class GroupActionGETChildren extends GroupActionGET
    {
        /**
         * Lists the view model of a single group's children. An optional named filter is applied
         * and the caller's permissions are passed through.
         */
        @Override
        public void execute(Matcher m, WebOp op) throws Exception 
        {
            List<DashboardGroup> groups = getGroups(m);
            if (groups.size() != 1) throw new Exception("This API is designed for a specific group, please only pass on one ID.");
            
            BTilePermissions tp = getUserPermissions(op.getUser());
            
            String filterName = op.getRequest().getParameter("filter");
            DashboardFilter filter = null;
            if (filterName != null)
            {
                filter = DashboardFilter.filters.get(filterName);
            }
            
            op.getResponse().getOutputStream().print(groups.get(0).toJSONGroupsViewModel(filter, tp).toString(3));
        }
    }
    
    static class GroupActionGETPerformanceSingle extends GroupActionGET
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception 
        {
            // Reports one group's performance. metric defaults to 'power-consumption' and
            // timeframe to 'day', and both are passed to getPerformanceData unchanged.
            List<DashboardGroup> groups = getGroups(m);       
            if (groups.size() != 1) throw new Exception("This API is designed for a specific group, please only pass on one ID.");
                        
            String metric = op.getRequest().getParameter("metric");
            if (metric == null) metric = "power-consumption";
            
            String timeframe = op.getRequest().getParameter("timeframe");
            if (timeframe == null) timeframe = "day";
           
            op.getResponse().getOutputStream().print(groups.get(0).getPerformanceData(metric, timeframe).toJSON().toString(3));
        }
    }
    
    static class GroupActionGETPerformanceCompare extends GroupActionGET
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception 
        {
            List<DashboardGroup> groups = getGroups(m);           
            if (groups.size() != 1) throw new Exception("This API is designed for a specific group, please only pass on one ID.");
            
            DashboardGroup group = groups.get(0);
            
            String metric = op.getRequest().getParameter("metric");
            if (metric == null) metric = "power-consumption";
            
            long startTime = Long.parseLong(op.getRequest().getParameter("startTime"));
            long endTime = Long.parseLong(op.getRequest().getParameter("endTime"));
            String tempcompareTime = URLDecoder.decode(m.group(2), "UTF-8");
            long compareTime = 0;
            if (tempcompareTime != null)
            {
                compareTime = Long.parseLong(tempcompareTime);
            }
           
            op.getResponse().getOutputStream().print(group.getPerformanceDataCompare(metric, startTime, endTime, compareTime).toJSON().toString(3));
        }
    }
    
    static class GroupActionGETSchedules extends GroupActionGET
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception
        {
            // unique starts with the requested groups. Both helpers receive this same list, and it
            // then becomes the set of groups whose schedules are queried.
            List<DashboardGroup> groups = getGroups(m);
            List<DashboardGroup> unique = new ArrayList();
            unique.addAll(groups);

            // All parent expansion runs before any child expansion, and each helper is only called
            // for a group that has parents or children.
            for (DashboardGroup group : groups)
            {
                if (group.getParentGroups().size() > 0)
                {
                    DashboardScheduleHelper.addParents(group, unique);
                }
            }
            for (DashboardGroup group : groups)
            {
                if (group.getChildGroups().size() > 0)
                {
                    DashboardScheduleHelper.addChildren(group, unique);
                }
            }
            // The collected groups become a BOrdList, which is handed to the day, week or month
            // schedule query.
            BOrdList grouplist = DashboardScheduleHelper.createBOrdList(unique);

            // Get Dates
            long date = DateTime.now().getMillis();
            // A date that is missing, non-numeric or not positive leaves the current time in
            // milliseconds. Parse errors are swallowed.
            if (op.getRequest().getParameter("date") != null)
            {
                long reqDate = 0;
                try{reqDate = Long.parseLong(op.getRequest().getParameter("date"));} catch (Exception e){}
                if (reqDate > 0)
                {
                    date = reqDate;
                }
            }

            // Get timeview
            String timeView = "day";
            if (op.getRequest().getParameter("timeView") != null)
            {
                timeView = op.getRequest().getParameter("timeView");
            }

            // Compared ignoring letter case. A timeView other than day, week or month writes
            // nothing to the response.
            if (timeView.equalsIgnoreCase("day"))
            {
                JSONObject obj = DashboardScheduleHelper.getSchedulesForDay(date, grouplist);
                op.getResponse().getOutputStream().print(obj.toString(3));
            }
            else if (timeView.equalsIgnoreCase("week"))
            {
                JSONObject obj = DashboardScheduleHelper.getSchedulesForWeek(date, grouplist);
                op.getResponse().getOutputStream().print(obj.toString(3));
            }
            else if (timeView.equalsIgnoreCase("month"))
            {
                JSONObject obj = DashboardScheduleHelper.getSchedulesForMonth(date, grouplist);
                op.getResponse().getOutputStream().print(obj.toString(3));
            }
        }
    }
    
    static class GroupActionGETDevices extends GroupActionGET
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception  
        {
            List<DashboardGroup> groups = getGroups(m);            
            op.getResponse().getOutputStream().print(DashboardGroupHelper.toJSONDevicesSummary(groups).toString(3));
        }
    }
    
    static class GroupActionGETDevicesType extends GroupActionGETDevices
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception  
        {   
            List<DashboardGroup> groups = getGroups(m);
            
            String type = m.group(2);

            BTilePermissions tp = getUserPermissions(op.getUser());    
            op.getResponse().getOutputStream().print(DashboardGroupHelper.toJSONDevicesOfType(groups, type, tp).toString(3));
        }
    }
    
    static class GroupActionGETSelection extends GroupActionGET
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception
        {
            // The ids come from the groups query parameter, not from the path. Any group in the
            // list that the caller cannot view aborts the whole request.
            String groupIds = op.getRequest().getParameter("groups");
            if (groupIds == null) throw new Exception("For a selection of groups you need to pass a 'groups' parameter value");
            List<DashboardGroup> groupList = getGroups(groupIds);
            BTilePermissions tp = getUserPermissions(op.getUser());
            
            for (DashboardGroup group : groupList)
            {
                if (!tp.hasPermissionToView(group))
                {
                    throw new Exception("User doesn't have permission to view group: "+group.getGUIDisplayName());
                }
            }
            
            // A fixed envelope shaped like a group. id echoes the raw parameter, total counts
            // distinct groups after duplicates are removed, and area is always 0.
            JSONObject result = new JSONObject();
            result.put("parents", new JSONArray());
            result.put("name", "Selection");
            result.put("id", groupIds);
            result.put("total", groupList.size());
            result.put("area", 0);
            result.put("groupType", "Selected Groups");
            result.put("isSelection", true);
            
            result.put("groups", new JSONArray());
            
            int show = 0;
            
            // With no filter parameter the lookup key is null. When no filter is found, the full
            // de-duplicated set is listed.
            String filterName = op.getRequest().getParameter("filter");            
            DashboardFilter filter = DashboardFilter.filters.get(filterName);
            
            Set<DashboardGroup> filteredGroups = new LinkedHashSet(groupList);
            if (filter != null)
            {
                // The filter works on its own copy of the list and returns the set that is listed.
                filteredGroups = filter.filter(new LinkedHashSet(groupList));
            }
            
            
            for (DashboardGroup dg : filteredGroups)
            {   
                // org.json's accumulate appends to the existing 'groups' array, so each group
                // becomes one element. showing counts the appended groups, e.g. total 5 and
                // showing 3 when the filter drops two.
                result.accumulate("groups", dg.toJSONListGroup());
                show++;
            }
            
            result.put("showing", show);
            op.getResponse().getOutputStream().print(result.toString(3));
        }
    }
    
    static class GroupActionGETSiteMaps extends GroupActionGET
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception
        {
            // Files are listed from the sitemaps folder under the station home. Each entry gets
            // its file name and a relative link 'file/sitemaps/<name>'. When the folder is
            // missing, the reply is '{}' with no siteMaps key, and this output is not indented.
            String station = Sys.getStationHome().getCanonicalPath();
            
            File siteMaps = new File(station + File.separator + "sitemaps");
            JSONObject jo = new JSONObject();
            JSONArray ja = new JSONArray();
            if (siteMaps.exists())
            {
                for (File maps : siteMaps.listFiles())
                {
                    JSONObject jom = new JSONObject();
                    jom.put("name", maps.getName());
                    jom.put("link", "file/sitemaps/" + maps.getName());
                    ja.put(jom);
                }
                
                jo.put("siteMaps", ja);
            }
            
            op.getResponse().getOutputStream().println(jo.toString());
        } 
    }
    
    static class GroupActionToggleCCTOverride extends GroupActionGET
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception
        {
            List<DashboardGroup> groups = getGroups(m);           
            if (groups.size() != 1) throw new Exception("This API is designed for a specific group, please only pass on one ID.");
            
            // The target must be one network bridge or LMCP group, and it is cast to
            // BLMBacnetDevice.
            DashboardGroup group = groups.get(0);
            
            if (group instanceof BWSNetworkBridge || group instanceof BLMCP)
            {                
                BLMBacnetDevice bridge = (BLMBacnetDevice) group;
               
                // The first BWSNetworkBridge among the group's devices, if any, replaces the group
                // itself as the device acted on.
                for (DashboardDevice device : group.getDevices())
                {
                    if (device instanceof BWSNetworkBridge)
                    {
                        bridge = (BWSNetworkBridge) device;
                        break;
                    }
                }
                
                boolean override = false;
                if (bridge != null){
                   // Reads the CCTOverride point, writes the negation of its current out value,
                   // and then reports the out value read back after the set; a current value of
                   // true leads to a write of false.
                   BBooleanWritable CCTOverride = (BBooleanWritable)bridge.getPoints().get("CCTOverride");
                   CCTOverride.set(BBoolean.make(!CCTOverride.getOut().getValue()));
                   override = CCTOverride.getOut().getValue();
                }
                op.getResponse().getOutputStream().println("Override State: "+ override);
            }                   
            else
            {
               throw new Exception("This API is designed for the LMBC and LMCP, please only pass one valid ID."); 
            }
        }
    }
    
    
    static class GroupActionSetCCT extends GroupActionGET
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception
        {
            List<DashboardGroup> groups = getGroups(m);           
            if (groups.size() != 1) throw new Exception("This API is designed for a specific group, please only pass on one ID.");
            
            DashboardGroup group = groups.get(0);
            if (group instanceof BWSNetworkBridge || group instanceof BLMCP)
            {                
                // Selects the target the same way as the toggle handler: the group itself, unless
                // one of its devices is a BWSNetworkBridge.
                BLMBacnetDevice bridge = (BLMBacnetDevice) group;
                
                
                              
                for (DashboardDevice device : group.getDevices())
                {
                    if (device instanceof BWSNetworkBridge)
                    {
                        bridge = (BWSNetworkBridge) device;
                        break;
                    }
                }
                
             
            // kelvin is required and parsed as a double, and fade defaults to '0' and is parsed as
            // an int. kelvin=3500&fade=2 therefore sends 3500.0 with status ok and a fade of 2.
            // Non-numeric values throw NumberFormatException before anything is written.
            String kelvin = op.getRequest().getParameter("kelvin");
            
            if (kelvin == null) throw new Exception("This API requires a parameter named kelvin to be passed through the url");
            
            String fade = op.getRequest().getParameter("fade");
            
            if (fade == null) fade = "0";
            
            bridge.doGoToCCTLevel(new BStatusNumeric(Double.parseDouble(kelvin), BStatus.ok), Integer.parseInt(fade));    
            
            op.getResponse().getOutputStream().println("Successfully wrote " + kelvin + " to " + bridge.getDisplayName(null));
            }
            else
            {
               throw new Exception("This API is designed for the LMBC and LMCP, please only pass one valid ID."); 
            }
        }
    }
    
    static class GroupActionGetCCT extends GroupActionGET
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception
        {
            List<DashboardGroup> groups = getGroups(m);           
            if (groups.size() != 1) throw new Exception("This API is designed for a specific group, please only pass on one ID.");
            
            DashboardGroup group = groups.get(0);
            
            if (group instanceof BWSNetworkBridge || group instanceof BLMCP)
            {                
                BLMBacnetDevice bridge = (BLMBacnetDevice) group;
               
                for (DashboardDevice device : group.getDevices())
                {
                    if (device instanceof BWSNetworkBridge)
                    {
                        bridge = (BWSNetworkBridge) device;
                        break;
                    }
                }
                
                // Sends a load acknowledgement query. The kelvin printed is whatever the bridge
                // holds right after that call returns.
                if (bridge != null)
                {
                    bridge.doSendLoadAckQuery();
                    op.getResponse().getOutputStream().println("Load Ack Query Sent - Last Reported Value: " + bridge.getKelvin().getValue());
                }
                else
                {
                    op.getResponse().getOutputStream().println("Unable to read kelvin value");
                }
            }
            else
            {
               throw new Exception("This API is designed for the LMBC and LMCP, please only pass one valid ID."); 
            }
        }
    }
    
    /**
     * Writes an empty JSON array '[]' whatever the request.
     */
    static class GroupActionGETNoOp extends GroupActionGET
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception 
        {
            op.getResponse().getOutputStream().println(new JSONArray().toString(3));
        }
    }
    
    /*
        @param metric the performance metric to check
        @param timeframe Start and end time of the report, as "start:end"
        @param format Format of report (JSON or CSV)
    */
    static class GroupActionGETReport extends GroupActionGET
    {
        /**
         * Several comma-separated ids may be reported together, and their data are merged into one
         * result before output.
         */
        @Override
        public void execute(Matcher m, WebOp op) throws Exception 
        {
            List<DashboardGroup> groups = getGroups(m);
            
            JSONObject returnObj = new JSONObject();
            String metric = op.getRequest().getParameter("metric");
            String timeframe = op.getRequest().getParameter("timeframe");
            String format = op.getRequest().getParameter("format");  
            
            // timeframe must be 'start:end', with both parts all digits and start not after end.
            // '1000:5000' passes, while '5000:1000' and 'day' fall through to the error reply.
            // Parts after the second ':' are not checked.
            String digitTime = "\\d+";
            String[] tempX = timeframe != null ? timeframe.split(":") : new String[0];
            
            PerformanceData resultData = null;
            
            if (tempX.length >= 2 && tempX[0].matches(digitTime) && tempX[1].matches(digitTime) && Long.parseLong(tempX[0]) <= Long.parseLong(tempX[1]))
            {
                for (DashboardGroup group : groups)
                {
                    // Each group receives the full timeframe string. The first group's data object
                    // becomes the accumulator, and each later group's data is merged into it with
                    // add.
                    PerformanceData data = group.getPerformanceData(metric, timeframe);
                                           
                    if (resultData == null) 
                    {
                        resultData = data;
                    }
                    else
                    {
                        resultData.add(data);
                    }
                }

                // format=csv, in any letter case, returns an attachment named '_Report' plus
                // Date.toString() plus '.csv'. It has one header row, then one CRLF-ended row per
                // datum with the timestamp in quotes. getBytes() encodes with the platform default
                // charset.
                if (format != null && format.equalsIgnoreCase("csv"))
                {
                    String name = "_Report" + (new Date()).toString() + ".csv";

                    op.getResponse().setContentType("text/csv");
                    op.getResponse().setHeader("Content-Disposition", "attachment; filename=\""+name+"\"");

                    StringBuffer b = new StringBuffer();
                    b.append("Time,Min,Max,Average,Sum\r\n");
                    for (PerformanceDatum datum : resultData.getData())
                    {
                        b.append("\""+datum.formatTimestamp()+"\","+datum.getMin() + "," + datum.getMax() + "," + datum.getAvg() + "," + datum.getSum()+"\r\n");
                    }
                    op.getResponse().getOutputStream().write(b.toString().getBytes());
                }
                else
                {
                    // textArea1 lists the group count, each group's display name under 'Group 0',
                    // 'Group 1' and so on, and the merged total. textArea2 is a header row
                    // followed by each datum's total JSON.
                    JSONArray textArea1Obj = new JSONArray();
                    textArea1Obj.put(new JSONObject().put("Groups in report", groups.size()));
                    for (int i = 0; i < groups.size(); i++)
                    {
                        DashboardGroup group = groups.get(i);
                        textArea1Obj.put(new JSONObject().put("Group "+i, group.getGUIDisplayName()));
                    }

                    textArea1Obj.put(new JSONObject().put("Current", resultData.getTotal().toString()));
                    
                    String[] header = {"Time","Min","Max","Avg","Sum"};
                    JSONArray textArea2Obj = new JSONArray();
                    textArea2Obj.put(new JSONArray(Arrays.asList(header)));
                    for (PerformanceDatum datum : resultData.getData())
                    {
                        textArea2Obj.put(datum.toTotalJSON());
                    }

                    returnObj.put("performance", resultData.toJSON());
                    returnObj.put("textArea1", textArea1Obj);
                    returnObj.put("textArea2", textArea2Obj);

                    op.getResponse().getOutputStream().println(returnObj.toString(3));
                }
            }
            else
            {
                // On a bad timeframe the same three keys are returned, with empty strings for
                // performance and textArea2.
                JSONArray textArea1Obj = new JSONArray();
                textArea1Obj.put(new JSONObject().put("Error", "Invalid TimeFrame"));
                returnObj.put("performance", "");
                returnObj.put("textArea1", textArea1Obj);
                returnObj.put("textArea2", "");
                op.getResponse().getOutputStream().println(returnObj.toString(3));
            }
        }
    }
    
    
    
    /**
     * Base for the POST and DELETE actions: reads the request body and resolves devices.
     */
    static class GroupActionPOST extends GroupActionGET
    {
        /**
         * The \A delimiter matches only at the start of input, so next() returns the whole body as
         * one token, and an empty body makes next() throw NoSuchElementException. Closing the
         * Scanner also closes the request input stream, so the body can be read only once per
         * request.
         */
        protected String readBody(WebOp op) throws Exception
        {
            ServletInputStream is = op.getRequest().getInputStream();
            Scanner s = new Scanner(is);
            String requestBody = s.useDelimiter("\\A").next();
            s.close();
            return requestBody;
        }
        
        /**
         * The device id is the second capture. A resolved component that is not a DashboardDevice
         * is looked up by its handle ord in the BACnet service's remote device cache, and whatever
         * the cache returns is used.
         */
        protected DashboardDevice getDevice(Matcher m) throws Exception
        {
            BComponent comp = DashboardOpStation.resolveComponent(m.group(2));
            if (comp instanceof DashboardDevice)
            {
                return (DashboardDevice)comp;
            }
            else // try to resolve it as BACnet
            {
                BSegManBacnet bmb = BSegManBacnet.findService();

                return bmb.remoteDeviceCache.getItem(comp.getHandleOrd());
            }
        }
    }
    
    /**
     * Add one or more child group(s) to an existing group.
     */
    static class GroupActionPOSTAddChildren extends GroupActionPOST
    {
        /**
         * Only adds children when the caller can view the target group. The response is the
         * target's group JSON after the additions.
         */
        @Override
        public void execute(Matcher m, WebOp op) throws Exception 
        {   
            List<DashboardGroup> dgl = getGroups(m);            
            if (dgl.size() != 1) throw new Exception("This API is designed for a specific group, please only pass on one ID.");
            
            BTilePermissions tp = getUserPermissions(op.getUser());
            
            DashboardGroup group = dgl.get(0);
            if (!tp.hasPermissionToView(group))
            {
                throw new Exception("User doesn't have permission to view group " + group.getGUIDisplayName() + ", so we cannot add children to it.");
            }
                     
            // The body has the shape {"children":[{"id":"..."}]}. Entries without an id, ids that
            // do not resolve to a DashboardGroup, and groups for which the target's isParentGroup
            // returns true are skipped without error.
            String body = readBody(op);
            JSONObject obj = new JSONObject(body);
            JSONArray childArr = obj.getJSONArray("children");
                        
            for (int i = 0; i < childArr.length(); i++)
            {
                JSONObject child = childArr.getJSONObject(i);
                if (child.has("id"))
                {
                    String id = child.getString("id");
                    BComponent comp = DashboardOpStation.resolveComponent(id);
                    if (comp instanceof DashboardGroup)
                    {
                        if (!group.isParentGroup((DashboardGroup)comp))
                        {
                            // The argument order is child first, target second, the same order the
                            // custom-create handler uses.
                            DashboardGroupHelper.addChildren((DashboardGroup)comp, group);
                        }
                    }
                }
            }
            
            op.getResponse().getOutputStream().print(DashboardGroupHelper.toJSONGroup(group, tp).toString(3));
        }
    }
    
    
    /**
     * Create a new Custom group.
     */
    static class GroupActionPOSTCustomCreate extends GroupActionPOST
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception 
        {   
            // The body holds 'name' and 'children', an array of {id}. Both keys are required,
            // because org.json's getString and getJSONArray throw JSONException when a key is
            // missing.
            String body = readBody(op);
            JSONObject obj = new JSONObject(body);
            String name = obj.getString("name");
            
            // Find the CustomGroups Folder
            BComponent custom = (BComponent) BSegManBacnet.getRootFolder("GroupsCustom").get("CustomGroups");
            
            BTilePermissions tp = getUserPermissions(op.getUser());
            
            JSONArray children = obj.getJSONArray("children");
            
            // Get all of the valid children by checking permissions.
            Set<DashboardGroup> groupChildren = new LinkedHashSet();
            // Only ids that resolve to groups the caller can view are kept, and the set drops
            // repeated children.
            for (int i = 0; i < children.length(); i++)
            {
                BComponent child = DashboardOpStation.resolveComponent(children.getJSONObject(i).getString("id"));
                if (child != null && child instanceof DashboardGroup)
                {
                    DashboardGroup group = (DashboardGroup) child;
                    if (tp.hasPermissionToView(group))
                    {
                        groupChildren.add(group);
                    }
                }
            }
            
            BWSGroupRoom group = null;
            // No group is created when no child passes the checks.
            if (groupChildren.size() > 0)
            {
                // Create the new group
                group = new BWSGroupRoomLink();
                group.setDescription(name);
                // The name goes into the description, while the slot under CustomGroups uses the
                // SlotPath-escaped form of the same name.
                custom.add(SlotPath.escape(name), group);
    
                // Add the children.
                for (DashboardGroup child : groupChildren)
                {
                    if (!group.isParentGroup(child))
                    {
                        DashboardGroupHelper.addChildren(child, group);
                    }
                }

                // Add This Group to the permissions of the user so the list loads
                // (a user with no groups sees every group: adding one would hide the rest).
                BWSOrdList groups = tp.getGroups();
                if (groups.list.size() > 0)
                {
                    // BOrdList.add gives a list with the new group's slot ord appended, and that
                    // list is stored back through setGroups.
                    groups = BWSOrdList.make(BOrdList.add(groups.list, group.getSlotPathOrd()));
                    tp.setGroups(groups);
                }
            }
            
            op.getResponse().getOutputStream().print(DashboardGroupHelper.toJSONGroup(group, tp).toString(3));

        }
    }
    
    /**
     * Create a new Location group.
     */
    static class GroupActionPOSTLocationCreate extends GroupActionPOST
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception 
        {
            List<DashboardGroup> groups = getGroups(m);            
            if (groups.size() != 1) throw new Exception("This API is designed for a specific group, please only pass on one ID.");
            
            DashboardGroup dg = groups.get(0);
            
            // The target must be a BWSGroupRoomLink that is neither custom nor the custom root,
            // and the new group is created under it as a child slot.
            if(!(dg instanceof BWSGroupRoomLink)){
                throw new Exception("This API is desgned to work only on groups");
            }else if (dg.isCustom() || dg.isCustomRoot())
            {
                throw new Exception("This API is designed to remove not-root location groups only.");
            }
            else
            {   
                BComponent parent = (BComponent)dg;
                String body = readBody(op);
                JSONObject obj = new JSONObject(body);
                
                // The body's 'name' is required. It becomes the new group's description and, once
                // escaped, its slot name.
                String groupName = obj.getString("name");   
                
                BTilePermissions tp = getUserPermissions(op.getUser());
                if (!tp.hasPermissionToView(dg))
                {
                    throw new Exception("User doesn't have permission to view group " + dg.getGUIDisplayName() + ", so we cannot update devices on that group.");
                }
                
                // Stays -1 unless the service is asked for the next key.
                int highestKey = -1;
                
                BWSGroupRoom newGroup = new BWSGroupRoomLink();
                newGroup.setDescription(groupName);
                
                // Escape the name for slots
                String slotName = SlotPath.escape(groupName);
                
                // Check to see if the component exists, if it does tell the user
                if (parent.getSlot(slotName) != null)
                {
                    // A slot with the escaped name already under the parent stops the request
                    // before any key is fetched or slot added.
                    throw new Exception("A Group with this name already exits");
                    
                }
                else
                {
                    // Get the next key for this name of group.
                    BSegManBacnet bmb = BSegManBacnet.findService();
                    
                    // A key greater than 0 is stored as its decimal string, so 3 becomes '3'. A
                    // result of 0 or less leaves the new group without a key.
                    highestKey = bmb.getNextGroupKeyForName(groupName);
                    
                    // Only set the key when a next key was found.
                    if (highestKey > 0)
                    {                    
                        newGroup.setKey(Integer.toString(highestKey));
                    }
                    
                    // Add the group to the parent.
                    parent.add(slotName, newGroup);
                    
                }
                op.getResponse().getOutputStream().print(DashboardGroupHelper.toJSONGroup(newGroup, tp).toString(3));
            }
        }
    }
    
    
    static class GroupActionPOSTSiteMap extends GroupActionPOST
    {        
        @Override
        public void execute(Matcher m, WebOp op) throws Exception 
        {            
            // The whole raw body is the site map value, not JSON, and the literal body 'clear'
            // stores an empty string instead. The body is read before the permission check and
            // echoed back as the response.
            List<DashboardGroup> dgl = getGroups(m);            
            if (dgl.size() != 1) throw new Exception("This API is designed for a specific group, please only pass on one ID.");
            
            BTilePermissions tp = getUserPermissions(op.getUser());           
            DashboardGroup group = dgl.get(0);
            
            String siteMap = readBody(op);
            
            if (!tp.hasPermissionToView(group))
            {
                throw new Exception("User doesn't have permission to view group " + group.getGUIDisplayName() + ", so we cannot update it.");
            }
            
            if (siteMap.equals("clear"))
            {
                group.setSiteMap("");
            }
            else
            {
                group.setSiteMap(siteMap);
            }
            
            op.getResponse().getOutputStream().println(siteMap);
        }
    }
    
    
    static class GroupActionPOSTUpdateGroup extends GroupActionPOST
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception 
        {
            List<DashboardGroup> dgl = getGroups(m);            
            if (dgl.size() != 1) throw new Exception("This API is designed for a specific group, please only pass on one ID.");
            
            BTilePermissions tp = getUserPermissions(op.getUser());
            
            DashboardGroup group = dgl.get(0);
            if (!tp.hasPermissionToView(group))
            {
                throw new Exception("User doesn't have permission to view group " + group.getGUIDisplayName() + ", so we cannot update it.");
            }
            
            String body = readBody(op);
            JSONObject obj = new JSONObject(body);            
            
            // Only the name key is acted on. Without it, the group's JSON is returned unchanged.
            if (obj.has("name"))
            {
                BComponent comp = (BComponent)group;
                String oldName = comp.getName();
                String newName = obj.getString("name");
                
                // The new name is compared with the current slot name, not the description. A name
                // that SlotPath.escape alters never equals its own slot name, so it still goes
                // through this branch.
                if (!newName.equals(oldName))
                {
                    group.setDescription(newName);
                    
                    BComponent parent = (BComponent)comp.getParent();
                    
                    // Keys are recalculated only for non-custom BWSGroupRoom groups. A next key
                    // above 0 is stored; otherwise the key is cleared to an empty string.
                    if (!group.isCustom() && group instanceof BWSGroupRoom)
                    {   // get the next key for this name of group.
                        BWSGroupRoom wsRoom = (BWSGroupRoom)group;
                        BSegManBacnet bmb = BSegManBacnet.findService();

                        int highestKey = bmb.getNextGroupKeyForName(newName);
                        
                        // Set the key when a next key was found, otherwise clear it.
                        if (highestKey > 0)
                        {                    
                            wsRoom.setKey(Integer.toString(highestKey));
                        }
                        else
                        {
                            wsRoom.setKey("");
                        }
                    }
                                        
                    // The slot is renamed last, after the description and key, to the escaped new
                    // name.
                    parent.rename(parent.getProperty(oldName), SlotPath.escape(newName));                    
                }
            }
            op.getResponse().getOutputStream().print(DashboardGroupHelper.toJSONGroup(group, tp).toString(3));
        }
    }
    
    
    static class GroupActionPOSTUpdateDevice extends GroupActionPOST
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception 
        {
            BTilePermissions tp = getUserPermissions(op.getUser());
            
            // validate that the user has permissions to the group.
            List<DashboardGroup> groups = getGroups(m);
            if (groups.size() != 1) throw new Exception("This API is designed for a specific group, please only pass on one ID.");
            
            DashboardGroup dgroup = groups.get(0);            
            if (!tp.hasPermissionToView(dgroup))
            {
                throw new Exception("User doesn't have permission to view group " + dgroup.getGUIDisplayName() + ", so we cannot update devices on that group.");
            }
            
            // The device must already be among the group's devices. The body is read only after
            // both checks pass; it is handed to the device with the user's context and permission
            // level, and the device's JSON reply is returned.
            DashboardDevice device = getDevice(m);             
            if (!dgroup.getDevices().contains(device))
            {
                throw new Exception("Device isn't in group " + dgroup.getGUIDisplayName() + ", so we cannot update it there.");
            }
            String body = readBody(op);            
            JSONObject xObj = new JSONObject(body);
            op.getResponse().getOutputStream().print(device.updateFromJSON(xObj, new BasicContext(op.getUser()), tp.getPermission()).toString(3));
        }
    }
    
    static class GroupActionPOSTUpdateGlobalParamsOfType extends GroupActionPOST
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception 
        {
            BTilePermissions tp = getUserPermissions(op.getUser());

            // validate that the user has permissions to the group.
            List<DashboardGroup> groups = getGroups(m);
            if (groups.size() != 1) throw new Exception("This API is designed for a specific group, please only pass on one ID.");
            DashboardGroup dgroup = groups.get(0);            
            if (!tp.hasPermissionToView(dgroup))
            {
                throw new Exception("User doesn't have permission to view group " + dgroup.getGUIDisplayName() + ", so we cannot update parameters on that group.");
            }

            // Gathers the devices of the type named in the second capture for this group, using
            // the caller's permissions. When none are found, the body is never read and '{}' is
            // returned.
            List<DashboardDevice> devices = DashboardGroupHelper.getGroupDeviceOfType(groups, m.group(2), tp);
            if (devices.size() > 0)
            {
                String body = readBody(op);
                // The body is a JSON array of {type, property, state}. Every entry is applied to
                // every device, so 2 devices and 3 entries make at most 6 writes.
                JSONArray array = new JSONArray(body);
                BasicContext cx = new BasicContext(op.getUser());

                for (DashboardDevice dev : devices)
                {
                    for (int i = 0; i < array.length(); ++i)
                    {
                        JSONObject param = array.getJSONObject(i);
                        String type = param.getString("type");

                        Property property = dev.getDeviceProperty(param.getString("property"));
                        BComponent base = CompTool.getPropertyBase(dev.getComponent(), param.getString("property"));
                        // Entries naming a property the device does not have are skipped. Type
                        // 'number', in any letter case, writes state as a double and any other
                        // type writes it as a string, on the component that
                        // CompTool.getPropertyBase resolves for that property name.
                        if (property != null)
                        {
                            if (type.equalsIgnoreCase("number"))
                            {
                                CompTool.setPropertyValue(base, property, param.getDouble("state"), cx);
                            }
                            else
                            {
                                CompTool.setPropertyValue(base, property, param.getString("state"), cx);
                            }
                        }
                    }
                }
            }

            op.getResponse().getOutputStream().print(new JSONObject().toString());
        }
    }

    static class GroupActionPOSTClearAlarm extends GroupActionPOST
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception 
        {
            BTilePermissions tp = getUserPermissions(op.getUser());
            
            // validate that the user has permissions to the group.
            List<DashboardGroup> groups = getGroups(m);
            if (groups.size() != 1) throw new Exception("This API is designed for a specific group, please only pass on one ID.");
            
            DashboardGroup dgroup = groups.get(0);
            
            if (!tp.hasPermissionToView(dgroup))
            {
                throw new Exception("User doesn't have permission to view group " + dgroup.getGUIDisplayName() + ", so we cannot update devices on that group.");
            }
            
            // A permission ordinal of 0 skips clearing, and the group's current list JSON is
            // simply returned. Any other ordinal clears the alarm, then the request thread sleeps
            // 2000 ms before the group is serialized.
            if (tp.getPermission().getOrdinal() != 0) 
            {
                dgroup.clearAlarm();
                Thread.sleep(2000);
            }
            
            op.getResponse().getOutputStream().print(dgroup.toJSONListGroup().toString(3));
        }
    }
    
    /**
     * Remove a child group from a group.
     */

    static class GroupActionDELETE extends GroupActionPOST
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception 
        {   
            List<DashboardGroup> dgl = getGroups(m);            
            if (dgl.size() != 1) throw new Exception("This API is designed for a specific group, please only pass on one ID.");
            
            DashboardGroup dp = dgl.get(0);
            
            // The child id comes from the second capture, and each capture must name exactly one
            // group. Only the parent's view permission is checked before removeChildGroup runs.
            List<DashboardGroup> child = getGroups(m, 2);
            
            if (child.size() != 1) throw new Exception("This API is designed for a specific group, please only pass on one ID.");
            
            DashboardGroup dc = child.get(0);

            BTilePermissions tp = getUserPermissions(op.getUser());
            if (!tp.hasPermissionToView(dp))
            {
                throw new Exception("User doesn't have permission to view group " + dp.getGUIDisplayName() + ", so we cannot delete other groups from it.");
            }
            
            dp.removeChildGroup(dc);
            
            // Replies with an empty JSON object on success.
            op.getResponse().getOutputStream().print(new JSONObject().toString(3));
        }
    }
    
    
    /**
     * Delete a LOCATION group only.
     */
    static class GroupActionDELETELocationGroup extends GroupActionPOST
    {
        @Override
        public void execute(Matcher m, WebOp op) throws Exception 
        {   
            List<DashboardGroup> dgl = getGroups(m);            
            if (dgl.size() != 1) throw new Exception("This API is designed for a specific group, please only pass on one ID.");
            
            DashboardGroup group = dgl.get(0);

            // Only a BWSGroupRoomLink the caller can view is considered for removal.
            if(!(group instanceof BWSGroupRoomLink)){
                throw new Exception("This API is desgned to work only on groups");
            }
            
            BTilePermissions tp = getUserPermissions(op.getUser());
            if (!tp.hasPermissionToView(group))
            {
                throw new Exception("User doesn't have permission to view group " + group.getGUIDisplayName() + ", so we cannot delete other groups from it.");
            }
            
            // Custom groups, the root and the custom root are refused. Any other group that passes
            // the checks above is removed from its parent component, and '{}' is written.
            if (!group.isCustom() &&
                !group.isRoot() &&
                !group.isCustomRoot())
            {
                BComponent comp = (BComponent) group;
                BComponent parent = (BComponent) comp.getParent();
                parent.remove(comp);
                op.getResponse().getOutputStream().print(new JSONObject().toString(3));
            }
            else
            {
                throw new Exception("This API is designed to remove not-root location groups only.");
            }
        }
    }
}
