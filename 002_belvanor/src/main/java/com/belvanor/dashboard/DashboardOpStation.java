/*
 * Serves the dashboard's station-level web routes: each nested handler is registered in the ops
 * map under an HTTP method and path pattern, reads its input from the regex match, a query
 * parameter or a JSON body, and writes a JSON reply. Sync, remote-group setup and removal work is
 * handed to the job service, and the reply comes back at once without waiting for the job.
 * Demand-response routes all act on the "loadShed" enum writable of the BSegManBacnet service:
 * they write its in16 input, relink its out slot to a dashboard group, or export it as a BACnet
 * multi-state value, then answer with getDemandResponseStatus. Components on other joined stations
 * are reached through Fox sessions kept in a shared map, using the station-prefixed ids built by
 * createUniqueId and parsed by resolveComponent.
 */
package com.belvanor.dashboard;

import com.tridium.bacnet.stack.server.BBacnetExportTable;
import com.tridium.exporttags.BSubordinateExportTagNetworkExt;
import com.tridium.nd.BNiagaraNetwork;
import com.tridium.nd.BNiagaraStation;
import com.belvanor.component.WSComponentTreeIterator;
import com.belvanor.enums.BLoadShedState;
import com.belvanor.jobs.BRemoveAllGroupsAndDevices;
import com.belvanor.jobs.BSetupRemoteGroupsJob;
import com.belvanor.jobs.BSyncLmamToLmemJob;
import com.belvanor.jobs.BSyncLmemToLmamJob;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.util.Modules;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.export.BBacnetMultiStateValuePrioritizedDescriptor;
import javax.baja.control.BEnumWritable;
import javax.baja.fox.BFoxProxySession;
import javax.baja.job.BJobService;
import javax.baja.log.Log;
import javax.baja.naming.BHost;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Knob;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.util.BNameList;
import javax.baja.web.WebOp;
import javax.servlet.ServletInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every handler is a static nested class with no fields, kept as one shared instance in ops, so
 * all request data comes from the Matcher and WebOp passed to execute.
 */
public class DashboardOpStation extends DashboardOp {
    private static Log log = Log.getLog("com.belvanor.dashboard");
    /**
     * Fox sessions to other joined stations, keyed by the station name each NiagaraStation
     * reports; every lookup and replacement happens while synchronized on this map, so concurrent
     * requests for one station reuse the session another request has already engaged.
     */
    private static final Map<String, BFoxProxySession> sessions = new LinkedHashMap<String, BFoxProxySession>();

    /**
     * Turns an id of the form stationName_h:handle, as built by createUniqueId, back into a
     * component. For "Plant1_h:2a" the split on "_h:" gives "Plant1" and "2a", the handle is
     * rebuilt as "h:2a" and resolved against the station from resolveCorrectStation. An id with no
     * separator, or with more than one, is logged and gives null.
     */
    public static BComponent resolveComponent(String uniqueHandle) {
        String stationHandle;
        String handle;
        {
            String[] handles = uniqueHandle.split("_h:");
            if (handles.length == 2) {
                stationHandle = handles[0];
                if (stationHandle.length() == 0) {
                    // An empty station prefix, as in "_h:2a", becomes this station's own name, so
                    // resolveCorrectStation returns the local station without opening a session.
                    stationHandle = Sys.getStation().getStationName();
                }

                handle = "h:" + handles[1];
            } else {
                // handle the incorrect station matching
                log.message("Incorrect station handle:" + uniqueHandle);
                return null;
            }
        }
        BStation station = resolveCorrectStation(stationHandle);
        BOrd ord = BOrd.make(handle);
        // The handle is relative to the chosen station's component space, so the same handle
        // string can name different components on different stations.
        return (BComponent) ord.resolve(station).get();
    }

    /**
     * Case-insensitive match against the stations under the NiagaraNetwork; the first match wins
     * and null means no joined station has that name.
     */
    static BNiagaraStation resolveNiagaraStation(String stationName) {
        for (BNiagaraStation station : getStations()) {
            if (station.getStationName().equalsIgnoreCase(stationName))
                return station;
        }
        return null;
    }

    /**
     * Builds the summary object returned by the lmam routes for one station; the address and
     * status are written in their default text form through toString(null).
     */
    static JSONObject getStationJSON(BNiagaraStation station) {
        JSONObject node = new JSONObject();
        node.put("name", station.getName());
        node.put("ip", station.getAddress().toString(null));
        node.put("enabled", station.getEnabled());
        node.put("model", station.getHostModel());
        node.put("virtualsEnabled", station.getVirtualsEnabled());
        node.put("stationName", station.getStationName());
        node.put("status", station.getStatus().toString(null));
        return node;
    }

    /**
     * A throwaway StationAction is made only to reach the NiagaraNetwork under the local Drivers
     * folder; only its direct BNiagaraStation children are returned.
     */
    static BNiagaraStation[] getStations() {
        return (BNiagaraStation[]) new StationAction().getNiagaraNetwork().getChildren(BNiagaraStation.class);
    }

    /**
     * Returns the local station when the name matches it, ignoring case; otherwise finds a joined
     * station of that name and returns the root of its component space read over a Fox session.
     * The stored session is reused while still engaged, or else a new one is made on port 4911,
     * engaged once without retry and stored. A failure prints the stack trace, disengages the
     * session used and goes on to any further matching station; null comes back when nothing
     * matched or every attempt failed.
     */
    static BStation resolveCorrectStation(String stationName) {
        BStation station = Sys.getStation();
        // One key string is used to engage, check and disengage, so the engagement released on
        // failure is the one taken here.
        String methodName = "findStation";
        if (station.getStationName().equalsIgnoreCase(stationName)) {
            return station;
        } else {
            for (BNiagaraStation s : getStations()) {
                if (s.getStationName().equalsIgnoreCase(stationName)) {
                    BFoxProxySession session = null;
                    try {
                        synchronized (sessions) {
                            session = sessions.get(s.getStationName());
                            if (session == null || !session.isEngaged(methodName)) {
                                session = BFoxProxySession.make((BHost) s.getAddress().get(), 4911, true, "admin", "<password>");
                                session.engageNoRetry(methodName);
                                sessions.put(s.getStationName(), session);
                            }
                        }
                        // The lock is already released when the root is read over the session, so
                        // other requests can use the map while a remote station answers.
                        BOrd ord = BOrd.make("station:|slot:/");
                        return (BStation) ord.get(session);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (session != null) {
                            try {
                                session.disengage(methodName);
                            } catch (Exception de) {
                                de.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Base for every handler here, giving access to the local NiagaraNetwork and to the raw
     * request body.
     */
    static class StationAction extends DashboardAction {
        public BNiagaraNetwork getNiagaraNetwork() {
            BOrd ord = BOrd.make("station:|slot:/Drivers/NiagaraNetwork");
            BNiagaraNetwork network = (BNiagaraNetwork) ord.get();
            return network;
        }

        /**
         * The "\\A" delimiter matches only at the start of input, so next() returns the whole
         * stream, decoded with the platform default charset, as one token; an empty body makes
         * next() throw NoSuchElementException out of execute.
         */
        protected String readBody(WebOp op) throws Exception {
            ServletInputStream is = op.getRequest().getInputStream();
            Scanner s = new Scanner(is);
            String body = s.useDelimiter("\\A").next();
            s.close();
            return body;
        }
    }

    /**
     * Serves both the list route and the single-station route. When the pattern has no capture
     * group, match.group(1) throws, the catch leaves stationName null and the full list is sent.
     * With a name, the handler also submits a remote groups setup job for that station, in the
     * requesting user's context, before writing its summary.
     */
    static class StationActionGETStations extends StationAction {
        public void execute(Matcher match, WebOp op) throws Exception {

            //getting the station
            String stationName = null;
            try {
                stationName = match.group(1).toString();
            } catch (Exception e) {
            }

            if (stationName != null) {

                // get  station instance from the given station name
                BNiagaraStation station = resolveNiagaraStation(stationName);

                if (station != null) {
                    BJobService.getService().submit(new BSetupRemoteGroupsJob(getNiagaraNetwork(), station), new BasicContext(op.getUser()));
                    op.getResponse().getOutputStream().print(getStationJSON(station).toString(3));
                } else {
                    // station null
                    log.message("Incorrect station name:" + stationName);
                    // An unknown name answers 400 and submits no job.
                    BDashboardServlet.returnError(op, 400, "Station Name not found", "Station name does not match any joined stations. (" + stationName + ")");
                }
            } else {
                // Lists every joined station; toString(3) indents the JSON by three spaces per
                // level.
                JSONArray array = new JSONArray();
                for (BNiagaraStation station : getStations()) {
                    array.put(getStationJSON(station));
                }

                op.getResponse().getOutputStream().print(array.toString(3));
            }
        }
    }

    static class StationActionGETModuleVersions extends StationAction {
        public void execute(Matcher match, WebOp op) throws Exception {
            op.getResponse().getOutputStream().print(Modules.getModuleVersions().toString(3));
        }
    }

    /**
     * Requires a name query parameter; a missing one throws before anything changes. The escaped
     * name is wrapped in a one-entry BNameList and passed to the setAllSupervisorStationNames
     * action of the network's SubordinateExportTagNetworkExt child, run in the user's context. The
     * reply is the empty response object, after which the stream is closed.
     */
    static class StationActionPOSTSetSupervisorName extends StationAction {
        public void execute(Matcher match, WebOp op) throws Exception {
            String supervisorName = op.getRequest().getParameter("name");
            JSONObject response = new JSONObject();
            if (supervisorName == null) {
                throw new Exception("Parameter 'name' required when setting the supervisor name for all PointTags");
            } else {
                //the supervisor name is used as a slot name, so escape it
                supervisorName = SlotPath.escape(supervisorName);
            }
            // Get the needed Objects.
            BSubordinateExportTagNetworkExt subExportNetworkExt = (BSubordinateExportTagNetworkExt) getNiagaraNetwork().get("SubordinateExportTagNetworkExt");
            if (subExportNetworkExt == null) {
                throw new Exception("This LMAM has no BSubordinateExportTagNetworkExt, meaning it isn't properly configured to work with a supervisor. Use workbench to correct.");
            }
            //set the supervisor station name on all subordinates
            subExportNetworkExt.invoke(BSubordinateExportTagNetworkExt.setAllSupervisorStationNames, BNameList.make(supervisorName), new BasicContext(op.getUser()));
            op.getResponse().getOutputStream().print(response.toString(3));
            op.getResponse().getOutputStream().close();
        }
    }

    /**
     * Submits the LMAM-to-LMEM sync job for the network and replies with an empty object without
     * waiting for it.
     */
    static class StationActionPOSTSyncLmamToLmem extends StationAction {
        public void execute(Matcher match, WebOp op) throws Exception {
            BJobService.getService().submit(new BSyncLmamToLmemJob(getNiagaraNetwork()), new BasicContext(op.getUser()));
            op.getResponse().getOutputStream().print(new JSONObject().toString());
        }
    }

    /**
     * Reads a JSON body whose name key selects one station. With org.json, getString throws when
     * the key is absent, so the body must carry name even when no station is meant. A non-empty
     * name matching no joined station answers 400; an empty string submits the job built without a
     * station.
     */
    static class StationActionPOSTSyncLmemToLmam extends StationAction {
        public void execute(Matcher match, WebOp op) throws Exception {
            JSONObject json = new JSONObject(readBody(op));

            String stationName = json.getString("name");

            if (stationName != null && !stationName.equals("")) {

                // get  station instance from the given station name
                BNiagaraStation station = resolveNiagaraStation(stationName);

                if (station != null) {
                    BJobService.getService().submit(new BSyncLmemToLmamJob(getNiagaraNetwork(), station), new BasicContext(op.getUser()));
                    op.getResponse().getOutputStream().print(new JSONObject().toString());
                } else {
                    // station  null
                    log.message("Incorrect station name:" + stationName);
                    BDashboardServlet.returnError(op, 400, "Station Name not found", "Station name does not match any joined stations. (" + stationName + ")");
                }
            } else {
                BJobService.getService().submit(new BSyncLmemToLmamJob(getNiagaraNetwork()), new BasicContext(op.getUser()));
                op.getResponse().getOutputStream().print(new JSONObject().toString());
            }

        }
    }

    /**
     * Submits the setup job built from the network alone, with no station argument, and replies
     * with an empty object at once.
     */
    static class StationActionPOSTSetupRemoteGroups extends StationAction {
        public void execute(Matcher match, WebOp op) throws Exception {
            BJobService.getService().submit(new BSetupRemoteGroupsJob(getNiagaraNetwork()), new BasicContext(op.getUser()));
            op.getResponse().getOutputStream().print(new JSONObject().toString());
        }
    }

    /**
     * Shared by the GET and POST setupremotegroups routes; the trailing path segment is the
     * station name, looked up ignoring case, and an unknown name answers 400 without submitting a
     * job.
     */
    static class StationActionPOSTSetupRemoteGroupsStation extends StationAction {
        public void execute(Matcher match, WebOp op) throws Exception {

            String stationName = (String) match.group(1);

            BNiagaraStation station = resolveNiagaraStation(stationName);
            if (station != null) {
                BJobService.getService().submit(new BSetupRemoteGroupsJob(getNiagaraNetwork(), station), new BasicContext(op.getUser()));
                op.getResponse().getOutputStream().print(new JSONObject().toString());
            } else {
                // station null
                log.message("Incorrect station name:" + stationName);
                BDashboardServlet.returnError(op, 400, "Station Name not found", "Station name does not match any joined stations. (" + stationName + ")");
            }
        }
    }

    /**
     * Differs from the removealldevices handler only by passing true to the removal job; both
     * reply with an empty object without waiting for the job.
     */
    static class StationActionPOSTRemoveAllGroupsAndDevices extends StationAction {
        public void execute(Matcher match, WebOp op) throws Exception {
            BasicContext c = new BasicContext(op.getUser());

            BJobService.getService().submit(new BRemoveAllGroupsAndDevices(true), c);
            op.getResponse().getOutputStream().print(new JSONObject().toString());
        }
    }

    static class StationActionPOSTRemoveAllDevices extends StationAction {
        public void execute(Matcher match, WebOp op) throws Exception {
            BasicContext c = new BasicContext(op.getUser());

            BJobService.getService().submit(new BRemoveAllGroupsAndDevices(false), c);
            op.getResponse().getOutputStream().print(new JSONObject().toString());
        }
    }

    /**
     * Demand Response
     */

    public static JSONObject getDemandResponseStatus() {
        // Assembles the state every demand-response route replies with. values maps the ordinals 1
        // to 3 to their BLoadShedState display text, mode and status give the ordinal and text of
        // loadShed's current out, group holds the linked dashboard group or an empty object, and
        // bacnetexport tells whether the instance-2 multi-state value export exists.
        JSONObject json = new JSONObject();
        json.put("values", new JSONObject().put("1", BLoadShedState.make(1).toString(null)).put("2", BLoadShedState.make(2).toString(null)).put("3", BLoadShedState.make(3).toString(null)));
        BEnumWritable drMode = (BEnumWritable) BSegManBacnet.findService().get("loadShed");
        json.put("mode", drMode.getOut().getValue().getOrdinal());
        json.put("status", drMode.getOut().getValue().toString(null));
        json.put("group", getDemandResponseGroup());
        json.put("bacnetexport", getDemandResponseExport());
        return json;
    }

    /**
     * Walks the links leaving loadShed's out slot and returns the mini JSON of the first target
     * that is a DashboardGroup; with no such link the result is an empty object.
     */
    public static JSONObject getDemandResponseGroup() {
        BEnumWritable drMode = (BEnumWritable) BSegManBacnet.findService().get("loadShed");
        Slot outSlot = drMode.getSlot("out");
        //look through the links on the out slot for a linked group
        Knob knobs[] = drMode.getKnobs(outSlot);
        for (Knob k : knobs) {
            BComponent target = (BComponent) k.getTargetComponent();
            if (target instanceof DashboardGroup) {
                return DashboardGroupHelper.toJSONMiniGroup((DashboardGroup) target);
            }
        }
        return new JSONObject();
    }

    /**
     * Finds the export by instance number alone: the first multi-state value prioritized
     * descriptor in the local BACnet device's export table whose object instance is 2, whatever
     * point it exports. No BACnet service, or no such descriptor, gives null.
     */
    public static BBacnetMultiStateValuePrioritizedDescriptor getDemandResponseExportPoint() {
        BBacnetNetwork bacnetService = BSegManBacnet.findBACnetService();
        if (bacnetService == null)
            return null;
        BBacnetExportTable table = (BBacnetExportTable) bacnetService.getLocalDevice().getExportTable();
        for (BComponent ExportElement : table.getChildComponents()) {
            if (ExportElement instanceof BBacnetMultiStateValuePrioritizedDescriptor) {
                BBacnetMultiStateValuePrioritizedDescriptor point = (BBacnetMultiStateValuePrioritizedDescriptor) ExportElement;
                if (point.getObjectId().getInstanceNumber() == 2) {
                    return point;
                }
            }
        }
        return null;
    }

    public static boolean getDemandResponseExport() {
        if (getDemandResponseExportPoint() != null) {
            return true;
        }
        return false;
    }

    /**
     * Removes every link from loadShed's out to any DashboardGroup, then, unless group is null,
     * links out to that group's setDRMode slot. Because removal runs first, when the call returns
     * at most one group is linked from out, and passing null only unlinks.
     */
    public static void setDemandResponseGroup(DashboardGroup group) {
        BSegManBacnet statusService = BSegManBacnet.findService();
        BEnumWritable drMode = (BEnumWritable) statusService.get("loadShed");
        Slot outSlot = drMode.getSlot("out");
        Knob knobs[] = drMode.getKnobs(outSlot);
        for (Knob k : knobs) {
            BComponent target = (BComponent) k.getTargetComponent();
            if (target instanceof DashboardGroup) {
                // The link is stored on its target component, so it is removed from there.
                target.remove(k.getLink());
            }
        }
        // A null name lets the group choose the new link's slot name.
        if (group != null) {
            ((BComponent) group).add(null, statusService.makeLink(drMode, drMode.getSlot("out"),
                    ((BComponent) group).getSlot("setDRMode"), null));

        }
    }

    static class StationActionGETDemandResponse extends StationAction {
        public void execute(Matcher match, WebOp op) throws Exception {
            op.getResponse().getOutputStream().print(getDemandResponseStatus().toString(3));
        }
    }

    /**
     * The state comes from the trailing path segment, URL-decoded with every space removed, so
     * "a%20b" becomes "ab". A number such as "2" goes to BLoadShedState.make(2); any exception,
     * whether from parseInt or from make(int), falls back to make(String) with the same text. The
     * state is written to loadShed's in16 input.
     */
    static class StationActionGETSetDemandResponse extends StationAction {
        public void execute(Matcher match, WebOp op) throws Exception {
            BLoadShedState state = null;
            String newValue = URLDecoder.decode(match.group(1), "UTF-8").replaceAll(" ", "");
            try {
                state = BLoadShedState.make(Integer.parseInt(newValue));
            } catch (Exception e) {
                state = BLoadShedState.make(newValue);
            }
            ((BEnumWritable) BSegManBacnet.findService().get("loadShed")).setIn16(BStatusEnum.make(state));
            //because we need the operation to complete before it reads the new value, we wait a second here
            try {
                // An interrupt only ends the wait early; the reply is still written.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            op.getResponse().getOutputStream().print(getDemandResponseStatus().toString(3));
        }
    }

    /**
     * Same steps as the GET form above, reached through POST; its catch-all path pattern is
     * registered after the literal demandresponse routes.
     */
    static class StationActionPOSTSetDemandResponse extends StationAction {
        public void execute(Matcher match, WebOp op) throws Exception {
            BLoadShedState state = null;
            String newValue = URLDecoder.decode(match.group(1), "UTF-8").replaceAll(" ", "");
            try {
                state = BLoadShedState.make(Integer.parseInt(newValue));
            } catch (Exception e) {
                state = BLoadShedState.make(newValue);
            }
            ((BEnumWritable) BSegManBacnet.findService().get("loadShed")).setIn16(BStatusEnum.make(state));
            //because we need the operation to complete before it reads the new value, we wait a second here
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            op.getResponse().getOutputStream().print(getDemandResponseStatus().toString(3));
        }
    }

    /**
     * An empty id unlinks the current group; any other id goes through resolveComponent, and
     * relinking happens only when the result is a DashboardGroup, so a null or non-group result
     * leaves the link as it was. A body without id changes nothing, and the reply is always the
     * current status.
     */
    static class StationActionPOSTDemandResponseGroup extends StationAction {
        public void execute(Matcher match, WebOp op) throws Exception {
            JSONObject json = new JSONObject(readBody(op));
            if (json.has("id")) {
                if (json.getString("id").equals("")) {
                    setDemandResponseGroup(null);
                } else {
                    BComponent target = resolveComponent(json.getString("id"));
                    if (target instanceof DashboardGroup) {
                        setDemandResponseGroup((DashboardGroup) target);
                    }
                }
            }
            op.getResponse().getOutputStream().print(getDemandResponseStatus().toString(3));
        }
    }

    /**
     * export true creates the descriptor only when getDemandResponseExportPoint finds none, so
     * repeated calls add no second one; export false removes the found descriptor from its parent.
     * A body without export changes nothing.
     */
    static class StationActionPOSTDemandResponseExport extends StationAction {
        public void execute(Matcher match, WebOp op) throws Exception {
            JSONObject json = new JSONObject(readBody(op));
            if (json.has("export")) {
                if (json.getBoolean("export")) {
                    if (getDemandResponseExportPoint() == null) {
                        // The new descriptor has object type 19 and instance 2, the instance
                        // number getDemandResponseExportPoint searches for, and points at loadShed
                        // through its handle ord. It is added to the export table as
                        // multiStateValue_2, and in16 is made writable only after the add.
                        BBacnetMultiStateValuePrioritizedDescriptor msv2 = new BBacnetMultiStateValuePrioritizedDescriptor();
                        msv2.setObjectId(BBacnetObjectIdentifier.make(19, 2));
                        msv2.setPointOrd(((BEnumWritable) BSegManBacnet.findService().get("loadShed")).getHandleOrd());
                        msv2.setDescription("Demand Response Control");
                        BBacnetExportTable table = (BBacnetExportTable) BSegManBacnet.findBACnetService().getLocalDevice().getExportTable();
                        table.add("multiStateValue_2", msv2);
                        msv2.doMakeWritable(BString.make("in16"));
                    }
                } else {
                    BBacnetMultiStateValuePrioritizedDescriptor msv2 = getDemandResponseExportPoint();
                    if (msv2 != null) {
                        ((BComponent) msv2.getParent()).remove(msv2);
                    }
                }
            }
            op.getResponse().getOutputStream().print(getDemandResponseStatus().toString(3));
        }
    }

    /**
     * With clear set true, walks every component under the local station root and sets each
     * DashboardGroup's DR mode to state 1, then writes state 1 to loadShed's in16 and waits a
     * second before replying. If the root or the iterator cannot be made, the stack trace is
     * printed, the group walk is skipped and loadShed is still reset.
     */
    static class StationActionPOSTDemandResponseClear extends StationAction {
        public void execute(Matcher match, WebOp op) throws Exception {
            JSONObject json = new JSONObject(readBody(op));
            if (json.has("clear")) {
                if (json.getBoolean("clear")) {
                    
                    String id = "station:|slot:/";
                    BOrd ord = BOrd.make(id);
                    WSComponentTreeIterator i = null;
                    
                    try {
                        BComponent target = (BComponent)ord.resolve(Sys.getStation()).get();
                        i = new WSComponentTreeIterator(target);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    if (i != null) {
                        while (i.hasNext()) {
                            Object nextComp = i.next();
                            if (nextComp instanceof DashboardGroup) {
                                ((DashboardGroup) nextComp).doSetDRMode(BLoadShedState.make(1));
                            }
                        }
                    }
                    
                    
                    BLoadShedState state = null;
                    try {
                        state = BLoadShedState.make(1);
                    } catch (Exception e) {
                        state = BLoadShedState.make(1);
                    }
                    ((BEnumWritable) BSegManBacnet.findService().get("loadShed")).setIn16(BStatusEnum.make(state));
                    //because we need the operation to complete before it reads the new value, we wait a second here
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
            op.getResponse().getOutputStream().print(getDemandResponseStatus().toString(3));
        }
    }

    /**
     * Route table whose keys join an HTTP method with a path regex, each mapped to one shared
     * handler. LinkedHashMap keeps insertion order, which keeps the catch-all
     * "POST/station/demandresponse/(.+?)" after the literal group, bacnetexport and clear paths it
     * would also match.
     */
    public static Map<String, DashboardAction> ops = new LinkedHashMap<String, DashboardAction>();

    static {
        // The plain and captured lmam routes share one handler, which tells them apart by whether
        // group 1 exists.
        ops.put("GET/station/lmam", new StationActionGETStations());
        ops.put("GET/station/lmam/(.+?)", new StationActionGETStations());
        ops.put("GET/station/moduleversions", new StationActionGETModuleVersions());
        // A GET on a station-specific setupremotegroups path starts the same job as the POST form.
        ops.put("GET/station/lmem/setupremotegroups/(.+?)", new StationActionPOSTSetupRemoteGroupsStation());
        // A trailing segment on this GET path sets the demand-response state, while the bare path
        // below only reads it.
        ops.put("GET/station/demandresponse/(.+?)", new StationActionGETSetDemandResponse());
        ops.put("GET/station/demandresponse", new StationActionGETDemandResponse());

        ops.put("POST/station/lmam/setsupervisorname", new StationActionPOSTSetSupervisorName());
        ops.put("POST/station/lmam/sync", new StationActionPOSTSyncLmamToLmem());
        ops.put("POST/station/lmem/setupremotegroups", new StationActionPOSTSetupRemoteGroups());
        ops.put("POST/station/lmem/setupremotegroups/(.+?)", new StationActionPOSTSetupRemoteGroupsStation());
        ops.put("POST/station/lmem/sync", new StationActionPOSTSyncLmemToLmam());
        ops.put("POST/station/all/removeallgroupsanddevices", new StationActionPOSTRemoveAllGroupsAndDevices());
        ops.put("POST/station/all/removealldevices", new StationActionPOSTRemoveAllDevices());
        ops.put("POST/station/demandresponse/group", new StationActionPOSTDemandResponseGroup());
        ops.put("POST/station/demandresponse/bacnetexport", new StationActionPOSTDemandResponseExport());
        ops.put("POST/station/demandresponse/clear", new StationActionPOSTDemandResponseClear());
        ops.put("POST/station/demandresponse/(.+?)", new StationActionPOSTSetDemandResponse());
    }

    /**
     * Builds the id that resolveComponent parses: the name of the station at the root of the
     * component's space, an underscore, then the handle ord, so handle "h:2a" on station Plant1
     * gives "Plant1_h:2a".
     */
    public static String createUniqueId(BComponent component) {
        String stationName = ((BStation) component.getComponentSpace().getRootComponent()).getStationName();
        BOrd slotPath = component.getHandleOrd();
        return stationName + "_" + slotPath.toString();
    }

}
