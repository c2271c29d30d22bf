/*
 * Serves the network-group part of a dashboard web API: a route table maps an HTTP method plus a
 * path pattern to action objects that list, create, change and delete the load members of a panel
 * group. Listing walks each device under the BACnet network and builds JSON for the loads of panel
 * controllers (BLMCP) and network bridges (BWSNetworkBridge), sorted into building, group and
 * disabled loads. Changing members turns posted load lists into 64-bit member bit strings. It
 * writes them to a channel object on each controller over BACnet and mirrors the channel, its
 * proxy points and its load links in the station. Deleting clears those bit strings on the
 * controllers, removes the local channels and then removes the group component.
 */
package com.belvanor.dashboard;

import com.belvanor.component.BPriority8BooleanWritable;
import com.belvanor.component.BPriority8NumericWritable;
import com.belvanor.component.BWSPanelGroup;
import com.belvanor.component.LocationMarker;
import com.belvanor.device.BLMCP;
import com.belvanor.device.BLMLoad;
import com.belvanor.device.BLMPanelChannel;
import com.belvanor.device.BLMPanelLoad;
import com.belvanor.device.BManualBacnetProxyExt;
import com.belvanor.device.BManualBacnetStringProxyExt;
import com.belvanor.device.BWSLMRC;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.enums.BPointType;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.util.BacnetWrite;
import com.belvanor.util.SlotTool;
import com.belvanor.util.StationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.BIBacnetObjectContainer;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetBitString;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetPropertyIdentifier;
import javax.baja.bacnet.point.BBacnetBooleanProxyExt;
import javax.baja.bacnet.point.BBacnetEnumProxyExt;
import javax.baja.bacnet.point.BBacnetNumericProxyExt;
import javax.baja.bacnet.point.BBacnetPointDeviceExt;
import javax.baja.bacnet.point.BBacnetPointFolder;
import javax.baja.bacnet.point.BBacnetProxyExt;
import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.control.BStringWritable;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLong;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.web.WebOp;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the static route table; every action is a static nested class, and the group and device
 * lookup helpers are shared through the nested class hierarchy.
 */
public class DashboardOpNetworkGroup extends DashboardOp {

  /**
   * Map keys are the context and regexpath to match in order to run the provided action.
   */
  public static Map<String, DashboardAction> ops = new LinkedHashMap<String, DashboardAction>();
  static {
    // The LinkedHashMap keeps these routes in insertion order; each "(.+?)" captures a group id
    // that getGroups reads as capture group 1, while "new" in the create route is a fixed path
    // part.
    ops.put("GET/networkgroup", new NetworkGroupActionGETNetworkGroupView());
    ops.put("GET/networkgroup/(.+?)/members", new NetworkGroupActionGETMembers());
    ops.put("POST/networkgroup/new", new NetworkGroupActionPOSTNew());
    ops.put("POST/networkgroup/(.+?)/members", new NetworkGroupActionPOSTMembers());
    ops.put("POST/networkgroup/(.+?)/delete", new NetworkGroupActionPOSTDelete());
  }


  /**
   * Base action that turns the id text captured from the request path into panel group components.
   */
  static class NetworkGroupAction extends DashboardAction {

    /**
     * Accepts a comma-separated id list and returns the groups in first-seen order; the
     * LinkedHashSet drops any group that equals one already added.
     */
    protected List<DashboardGroup> getGroups(String id) {
      Set<DashboardGroup> groups = new LinkedHashSet<DashboardGroup>();

      // For example "root,abc" splits into two ids: "root" in any letter case gives the root
      // group, and "abc" is resolved as a component handle.
      String[] ids = id.split(",");
      for (int i = 0; i < ids.length; i++) {
        if (ids[i].equalsIgnoreCase("root")) {
          groups.add(DashboardGroupHelper.getRootGroup(false));
        }
        else {
          // The resolved component is cast to DashboardGroup, so an id that names a component of
          // another type makes the cast throw ClassCastException.
          groups.add((DashboardGroup)DashboardOpStation.resolveComponent(ids[i]));
        }
      }
      // Copies the set into a list so callers can check its size and index into it.
      return new ArrayList<DashboardGroup>(groups);
    }

    protected List<DashboardGroup> getGroups(Matcher matcher, int group) {
      // Capture group 0 is the whole matched path, so 0 is mapped to 1 and the id capture is read
      // instead.
      if (group == 0) {
        group = 1;
      }
      String id = matcher.group(group);
      List<DashboardGroup> groups = getGroups(id);
      return groups;
    }

    protected List<DashboardGroup> getGroups(Matcher matcher)
    throws Exception {
      return getGroups(matcher, 1);
    }
  }

  /**
   * Common parent for the GET actions; the POST actions extend it too and so inherit the group
   * helpers.
   */
  static abstract class NetworkGroupActionGET extends NetworkGroupAction {

  }

  /**
   * Answers the bare route with a fixed line of plain text and reads nothing from the match.
   */
  static class NetworkGroupActionGETNetworkGroupView extends NetworkGroupActionGET {
    public void execute(Matcher matcher, WebOp op)
    throws Exception {
      ServletOutputStream out = op.getResponse().getOutputStream();

      out.print("Netwrok Group View");
    }
  }

  /**
   * Get Members for a Network Group
   */
  static class NetworkGroupActionGETMembers extends NetworkGroupActionGET {
    /**
     * Builds the member view of one panel group by asking every BACnet device for its loads in the
     * group and for all of its loads, then prints one JSON object with buildingLoads, groupLoads
     * and disabledLoads arrays.
     */
    public void execute(Matcher matcher, WebOp op)
    throws Exception {
      List<DashboardGroup> groups = getGroups(matcher);
      // A comma list that resolves to more than one group, or to none, is rejected before any
      // device is touched.
      if (groups.size() != 1) {
        throw new Exception("This API is designed for a specific group, please only pass on one ID.");
      }
      BWSPanelGroup group;
      if (groups.get(0) instanceof BWSPanelGroup) {
        group = (BWSPanelGroup)groups.get(0);
      }
      else {
        throw new Exception("This API is designed for Panel Groups only.");
      }
      JSONObject rootObj = new JSONObject();
      // When no BACnet network service is found, rootObj stays empty and the response is just
      // "{}".
      BBacnetNetwork station = BSegManBacnet.findBACnetService();
      if (station != null) {
        LocationMarker[] localDevices = station.getChildren(LocationMarker.class);
        List<LocationMarker> devices = new ArrayList<LocationMarker>();
        devices.addAll(Arrays.asList(localDevices));
        JSONArray availableLoads = new JSONArray();
        JSONArray groupLoads = new JSONArray();
        JSONArray disabledLoads = new JSONArray();
        // Maps load number to controller serial for the loads already in the group; it fills up
        // across all devices, so a later device with the same load number overwrites the serial
        // stored for an earlier one.
        HashMap<Long, Long> groupLoadLongs = new HashMap<Long, Long>();
        for (LocationMarker device : devices) {
          if (device instanceof BBacnetDevice) {
            // Group loads come first so that the same device's full load list below can be
            // filtered against them.
            JSONArray groupLoadsFromDevice = jsonGetGroupLoads((BBacnetDevice)device, (int)group.getGroupNumber());
            for (int i = 0; i < groupLoadsFromDevice.length(); i++) {
              JSONObject obj = groupLoadsFromDevice.getJSONObject(i);
              groupLoadLongs.put(obj.getLong("loadNumber"), obj.getLong("serial"));
              groupLoads.put(groupLoadsFromDevice.get(i));
            }
            // The group number is cast from the value returned by getGroupNumber to int, the form
            // the channel lookups use.
            JSONObject obj = jsonGetAllLoads((BBacnetDevice)device, (int)group.getGroupNumber());
            JSONArray tempArray = obj.getJSONArray("availableLoads");
            JSONArray tempDisabledArray = obj.getJSONArray("disabledLoads");
            for (int i = 0; i < tempArray.length(); i++) {
              Long loadNumber = tempArray.getJSONObject(i).getLong("loadNumber");
              Long serial = tempArray.getJSONObject(i).getLong("serial");
              // A load counts as a building load unless the group already holds that load number
              // with the same serial. For example, load 4 on serial 1001 is left out when the map
              // holds 4 -> 1001, but load 4 on serial 2002 is kept.
              if (!groupLoadLongs.containsKey(loadNumber) || (groupLoadLongs.containsKey(loadNumber) && !groupLoadLongs.get(loadNumber).equals(serial))) {
                availableLoads.put(tempArray.get(i));
              }
            }
            for (int i = 0; i < tempDisabledArray.length(); i++) {
              Long loadNumber = tempDisabledArray.getJSONObject(i).getLong("loadNumber");
              Long serial = tempDisabledArray.getJSONObject(i).getLong("serial");
              if (groupLoadLongs.containsKey(loadNumber) && groupLoadLongs.get(loadNumber) == serial) {
                break;
              }
              disabledLoads.put(tempDisabledArray.get(i));
            }
          }
        }
        // The three arrays are added under fixed key names, and a client reads these names to
        // split the loads into lists.
        rootObj.put("buildingLoads", availableLoads);
        rootObj.put("groupLoads", groupLoads);
        rootObj.put("disabledLoads", disabledLoads);
      }

      ServletOutputStream out = op.getResponse().getOutputStream();
      // toString(3) pretty-prints the JSON with three-space indentation.
      out.print(rootObj.toString(3));
    }



    /**
     * Collects every load of one controller for the given group. A load goes to availableLoads
     * when the controller's firmware is new enough and a channel for the group exists or can still
     * be made; a load on firmware that is too old goes to disabledLoads with an alert text. Panel
     * loads of a BLMCP are read first, then the loads of every BWSLMRC found among the device's
     * points.
     */
    private JSONObject jsonGetAllLoads(BBacnetDevice device, int groupNum) {
      JSONObject obj = new JSONObject();
      JSONArray availableLoads = new JSONArray();
      JSONArray disabledLoads = new JSONArray();
      BComponent[] objects = device.getPoints().getChildComponents();
      // The panel-load block runs only for BLMCP devices; the BWSLMRC loop below runs for any
      // device type.
      if (device instanceof BLMCP) { //LMCP
        boolean hasFreeChannel = true;
        BLMPanelLoad[] panelLoads = getPanelLoads((BLMCP)device);
        BLMPanelChannel[] channelData = ((BLMCP)device).getChannels();
        BLMPanelChannel channel = ((BLMCP)device).getChannelByGroupNum(groupNum);
        //If BLMCP is filled up
        if (channelData.length == 99 && channel == null) {
          hasFreeChannel = false;
        }

        for (BLMPanelLoad panelLoad : panelLoads) {
          JSONObject load = new JSONObject();
          if (panelLoad != null) {
            String rootParentDisplayName = ((BLMCP)device).getDisplayName(null);
            load.put("name", panelLoad.getDisplayName(null));
            load.put("description", panelLoad.getDescription());
            // For example, panel "Panel A" with panel load 5 gets the displayName "Panel A - Panel
            // Load 5"; loadNumber and serial are the pair that execute compares against the group
            // loads.
            load.put("displayName", rootParentDisplayName + " - Panel Load " + panelLoad.getNum());
            load.put("loadNumber", (long)panelLoad.getNum());
            String panelDisplayName = ((BLMCP)device).getGUIDisplayName();
            load.put("panelDisplayName", panelDisplayName);
            load.put("rootParent", rootParentDisplayName);
            load.put("serial", ((BLMCP)device).getSerialNumber());
            load.put("controller", buildControllerObject(device));

            //LMCP needs firmware above 7.47, otherwise the load goes into disabledLoads with the reason
            if (((BLMCP)device).getFirmwareVersionNumber() > 7.47) {
              if (hasFreeChannel) {
                availableLoads.put(load);
              }
              else {
                load.put("alert", "LMCP only supports 99 network groups");
              }
            }
            else {
              load.put("alert", "LMCP-Firmware version 7.47 required");
              disabledLoads.put(load);
            }
          }
        }
      }
      // Walks the device's point children and handles only the BWSLMRC ones; each of them adds its
      // own loads.
      for (int i = 0; i < objects.length; i++) {
        BComponent object = objects[i];
        if (object instanceof BWSLMRC) {
          boolean hasFreeChannel = true;
          BLMPanelChannel[] channelData = (device instanceof BWSNetworkBridge) ? (((BWSNetworkBridge)device).getChannels()) : (((BLMCP)device).getChannels());
          BLMPanelChannel channel = (device instanceof BWSNetworkBridge) ?  ((BWSNetworkBridge)device).getChannelByGroupNum(groupNum) : ((BLMCP)device).getChannelByGroupNum(groupNum);
          //If BWSNetworkBridge and BLMCP is filled up
          if (channelData.length >= ((device instanceof BWSNetworkBridge) ? 16 : 99) && channel == null) {
            hasFreeChannel = false;
          }
          // Each RC load object carries its controller's serial and display name, so loads from
          // several RCs under one controller share one serial value.
          BLMLoad[] loads = ((BWSLMRC)object).getLoads();
          for (BLMLoad load : loads) {
            JSONObject panelLoad = new JSONObject();
            if (load != null) {
              String rootParentDisplayName = (device instanceof BWSNetworkBridge) ? (((BWSNetworkBridge)device).getDisplayName(null)) : (((BLMCP)device).getDisplayName(null));
              panelLoad.put("name", load.getDisplayName(null));
              panelLoad.put("description", load.getDescription());
              panelLoad.put("displayName", rootParentDisplayName + " - Load " + load.getNum());
              panelLoad.put("loadNumber", (long)load.getNum());
              String rcDisplayName = load.getRC().getGUIDisplayName();
              panelLoad.put("rcDisplayName", rcDisplayName);
              panelLoad.put("rootParent", rootParentDisplayName);
              // The serial is taken from the BLMCP when the device is one, otherwise from the
              // bridge.
              panelLoad.put("serial", (device instanceof BLMCP) ? (((BLMCP)device).getSerialNumber()) : (((BWSNetworkBridge)device).getSerialNumber()));
              panelLoad.put("controller", buildControllerObject(device));

              //LMBC needs firmware above 7.0, LMCP needs firmware above 7.47
              if (((device instanceof BLMCP) ? (((BLMCP)device).getFirmwareVersionNumber() > 7.47) : (((BWSNetworkBridge)device).getFirmwareVersionNumber() > 7.0))) {
                if (hasFreeChannel) {
                  availableLoads.put(panelLoad);
                }
                else {
                  if (device instanceof BLMCP) {
                    panelLoad.put("alert", "LMCP only supports 99 network groups");
                  }
                  else {
                    panelLoad.put("alert", "LMBC only supports 16 network groups");
                  }
                }
              }
              else {
                if (device instanceof BLMCP) {
                  panelLoad.put("alert", "LMCP-Firmware version 7.47 required");
                }
                else {
                  panelLoad.put("alert", "LMBC-Firmware version 7.0 required");
                }
                disabledLoads.put(panelLoad);
              }

            }
          }
        } //end if
      } //end for
      obj.put("availableLoads", availableLoads);
      obj.put("disabledLoads", disabledLoads);
      return obj;
    }

    /**
     * Lists the loads that a controller's channel for this group already has as members. It finds
     * the channel whose group fallback value equals groupNum and turns each set bit i of its
     * member bit string into load number i+1. Other device types, and firmware at or below the
     * gate, give an empty array.
     */
    private JSONArray jsonGetGroupLoads(BBacnetDevice device, int groupNum) {
      JSONArray loads = new JSONArray();
      if (device instanceof BLMCP) {
        if (((BLMCP)device).getFirmwareVersionNumber() > 7.47) {
          BLMPanelChannel[] channelData = getChannelData((BLMCP)device);
          BLMPanelChannel channel = null;
          for (BLMPanelChannel curChannel : channelData) {
            // The channel's group number is read from the fallback of its group point, the value
            // that writeChannelBitString sets on a new channel. If several channels match, the
            // last one wins.
            int channelGroupNum = (int)curChannel.getGroup().getFallback().getValue();
            if (channelGroupNum == groupNum) {
              channel = curChannel;
            }
          }
          if (channel != null) {
            BBacnetBitString mem = channel.getMembers();
            // Bit positions are zero-based and load numbers one-based: for example, bits 0 and 2
            // set give loads 1 and 3.
            for (int i = 0; i < mem.length(); i++) {
              if (mem.getBit(i)) {
                // A set bit with no matching load in the station is skipped, so a channel can list
                // fewer loads than it has bits set.
                BLMPanelLoad panelLoad = ((BLMCP)device).getLoad(i+1);
                JSONObject load = new JSONObject();
                if (panelLoad != null) {
                  String rootParentDisplayName = ((BLMCP)device).getDisplayName(null);
                  load.put("name", panelLoad.getDisplayName(null));
                  load.put("description", panelLoad.getDescription());
                  load.put("displayName", rootParentDisplayName + " - Panel Load " + panelLoad.getNum());
                  load.put("loadNumber", (long)panelLoad.getNum());
                  String panelDisplayName = ((BLMCP)device).getGUIDisplayName();
                  load.put("panelDisplayName", panelDisplayName);
                  load.put("rootParent", rootParentDisplayName);
                  load.put("serial", ((BLMCP)device).getSerialNumber());
                  load.put("controller", buildControllerObject(device));
                  loads.put(load);
                }
              }
            }
          }
        }
      }
      else if (device instanceof BWSNetworkBridge) {
        // Bridges use the same scan with a firmware gate of above 7.0.
        if (((BWSNetworkBridge)device).getFirmwareVersionNumber() > 7.0) {
          BLMPanelChannel[] channelData = getChannelData((BWSNetworkBridge)device);
          BLMPanelChannel channel = null;
          for (BLMPanelChannel curChannel : channelData) {
            int channelGroupNum = (int)curChannel.getGroup().getFallback().getValue();
            if (channelGroupNum == groupNum) {
              channel = curChannel;
            }
          }
          if (channel != null) {
            BBacnetBitString mem = channel.getMembers();
            for (int i = 0; i < mem.length(); i++) {
              if (mem.getBit(i)) {
                BLMPanelLoad panelLoad = ((BWSNetworkBridge)device).getLoad(i+1);
                JSONObject load = new JSONObject();
                if (panelLoad != null) {
                  String rootParentDisplayName = ((BWSNetworkBridge)device).getDisplayName(null);
                  // For a bridge, the load's name comes from its RC's display name, and the load
                  // is cast to BLMLoad to reach that RC.
                  load.put("name", ((BLMLoad)panelLoad).getRC().getDisplayName(null));
                  load.put("description", panelLoad.getDescription());
                  load.put("displayName", rootParentDisplayName + " - Load " + panelLoad.getNum());
                  load.put("loadNumber", (long)panelLoad.getNum());
                  String rcDisplayName = ((BLMLoad)panelLoad).getRC().getGUIDisplayName();
                  load.put("rcDisplayName", rcDisplayName);
                  load.put("rootParent", rootParentDisplayName);
                  load.put("serial", ((BWSNetworkBridge)device).getSerialNumber());
                  load.put("controller", buildControllerObject(device));
                  loads.put(load);
                }
              }
            }
          }
        }
      }
      return loads;
    }

    /**
     * Describes the owning controller of a load. handleOrd is the value that the members POST
     * reads back from each load's controller object to find the device again. A device that is
     * neither a bridge nor a BLMCP gives an empty object.
     */
    public JSONObject buildControllerObject(BComponent device) {
      JSONObject controller = new JSONObject();
      if (device instanceof BWSNetworkBridge) {
        controller.put("name", ((BWSNetworkBridge)device).getGUIDisplayName());
        controller.put("serial", ((BWSNetworkBridge)device).getSerialNumber());
        controller.put("handle", ((BWSNetworkBridge)device).getHandle());
        controller.put("handleOrd", ((BWSNetworkBridge)device).getHandleOrd());
      }
      if (device instanceof BLMCP) {
        controller.put("name", ((BLMCP)device).getGUIDisplayName());
        controller.put("serial", ((BLMCP)device).getSerialNumber());
        controller.put("handle", ((BLMCP)device).getHandle());
        controller.put("handleOrd", ((BLMCP)device).getHandleOrd());
      }
      return controller;
      }


  /**
   * Returns the "Loads" folder under the panel's points, creating and adding it when it is absent.
   * It returns null while the panel component is not running, so nothing is added to a stopped
   * panel.
   */
  public BBacnetPointFolder getPanelLoadFolder(BLMCP panel) {
    if (!panel.isRunning()) {
return null;
}
    // The existing slot is cast to a point folder, so a "Loads" slot that holds any other type
    // makes the cast throw.
    if (panel.getPoints().get("Loads") != null) {
      return (BBacnetPointFolder)panel.getPoints().get("Loads");
    }
    BBacnetPointFolder ret = new BBacnetPointFolder();
    panel.getPoints().add("Loads", ret);
    return ret;
  }

  /**
   * Returns the BLMPanelLoad children of the "Loads" folder, or null when getPanelLoadFolder gives
   * no folder.
   */
  public BLMPanelLoad[] getPanelLoads(BLMCP panel) {
    BLMPanelLoad[] loads = null;
    BComponent folder = getPanelLoadFolder(panel);
    if (folder != null) {
      loads = folder.getChildren(BLMPanelLoad.class);
    }
    return loads;
  }

  /**
   * Same lazy create-or-get as getPanelLoadFolder, but for the "Channels" folder of a BLMCP or a
   * bridge. Any other device type makes the bridge cast throw ClassCastException.
   */
  public BBacnetPointFolder getChannelFolder(BBacnetDevice device) {
    BBacnetDevice panel = (device instanceof BLMCP) ? ((BLMCP)device) : ((BWSNetworkBridge)device);
    if (!panel.isRunning()) {
      return null;
    }
    if (panel.getPoints().get("Channels") != null) {
      return (BBacnetPointFolder)panel.getPoints().get("Channels");
    }
    BBacnetPointFolder ret = new BBacnetPointFolder();
    panel.getPoints().add("Channels", ret);
    return ret;
  }

  /**
   * Returns the BLMPanelChannel children of the "Channels" folder, or null when the device is not
   * running.
   */
  public BLMPanelChannel[] getChannelData(BBacnetDevice device) {
    BLMPanelChannel[] loads = null;
    BComponent folder = getChannelFolder(device);
    if (folder != null) {
      loads = folder.getChildren(BLMPanelChannel.class);
    }
    return loads;
  }
}

  static class NetworkGroupActionPOST extends NetworkGroupActionGET {
    /**
     * Reads the whole request body as one string, and must run before anything else reads the
     * request stream.
     */
    protected String readBody(WebOp op)
    throws Exception {
      ServletInputStream inputStream = op.getRequest().getInputStream();
      Scanner s = new java.util.Scanner(inputStream);
      // The "\A" delimiter matches only at the start of input, so next() returns the entire stream
      // as a single token; an empty body makes next() throw NoSuchElementException.
      String body = s.useDelimiter("\\A").next();
      s.close();
      return body;
    }

    /**
     * Resolves the component named by capture group 2 and, when it is not itself a
     * DashboardDevice, looks up the remote device cache by that component's handle ord.
     */
    protected DashboardDevice getDevice(Matcher matcher)
    throws Exception {
      BComponent station = DashboardOpStation.resolveComponent(matcher.group(2));
      DashboardDevice device;
      if (station instanceof DashboardDevice) {
        device = (DashboardDevice)station;
      }
      else {
        device = BSegManBacnet.findService().remoteDeviceCache.getItem(station.getHandleOrd());
      }
      return device;
    }
  }

  static class NetworkGroupActionPOSTNew extends NetworkGroupActionPOST {
    /**
     * Prints the handle of the requested network group as JSON.
     */
    @Override
    public void execute(Matcher matcher, WebOp op)
    throws Exception {
      String body = readBody(op);
      JSONObject obj = new JSONObject();
      // String.matches must match the whole body, so only plain digits are accepted: "12" passes,
      // while " 12" or "-3" fall through to the empty reply. A digit string too large for an int
      // makes parseInt throw NumberFormatException.
      if (body.matches("[0-9]+")) {
        int groupNumber = Integer.parseInt(body);
        // Zero is skipped as well, so only positive numbers reach BWSPanelGroup.getGroup, whose
        // handle ord is returned under "handle".
        if (groupNumber > 0) {
          BWSPanelGroup group = BWSPanelGroup.getGroup(groupNumber);
          BOrd handleOrd = group.getHandleOrd();
          obj.put("handle", handleOrd);
          op.getResponse().getOutputStream().print(obj.toString(3));
          return;
        }
      }

      // Any other body gets the empty JSON object "{}" instead of an error.
      op.getResponse().getOutputStream().print(obj.toString(3));
    }
  }

  static class NetworkGroupActionPOSTMembers extends NetworkGroupActionPOST {
    @Override
    public void execute(Matcher matcher, WebOp op)
    throws Exception {
      // Applies a posted member list to one group. The body may hold "groupLoads", the loads that
      // should be members, and "removedLoads", loads taken out. Controllers that only lose loads
      // have their channel cleared and removed; every controller that keeps loads gets its member
      // bit string rewritten.
      List<DashboardGroup> groups = getGroups(matcher);
      if (groups.size() != 1) {
        throw new Exception("This API is designed for a specific group, please only pass on one ID.");
      }
      int groupNum = (int)((BWSPanelGroup)groups.get(0)).getGroupNumber();
      // Filled by extractGroupLoadControllers with serial -> load numbers; writeChannelBitString
      // later reads it to build each controller's bits.
      HashMap<Integer, ArrayList<Integer>> serialsToLoadMap = new HashMap<Integer, ArrayList<Integer>>();
      List<BComponent> groupLoadDevices = new ArrayList<BComponent>();
      List<BComponent> removedLoadDevices = new ArrayList<BComponent>();
      // A body that is not a JSON object makes the JSONObject constructor throw before any device
      // is written.
      JSONObject body = new JSONObject(readBody(op));
      if (body.has("groupLoads")) {
        groupLoadDevices = extractGroupLoadControllers(body, serialsToLoadMap);
      }
      if (body.has("removedLoads")) {
        removedLoadDevices = extractRemovedLoadControllers(body, groupLoadDevices, serialsToLoadMap);
      }
      // Clearing comes first. Because extractRemovedLoadControllers leaves out any device that
      // still has group loads, no device is both cleared and rewritten.
      for (BComponent device : removedLoadDevices) {
        writeChannelBitString(device, groupNum);
      }
      for (BComponent device : groupLoadDevices) {
        writeChannelBitString(device, serialsToLoadMap, groupNum);
      }
    }

    /**
     * Collects the distinct controllers named in groupLoads and, as a side effect, records each
     * load number under its serial in the given map. For example, loads 2 and 5 on serial 1001
     * give 1001 -> [2, 5].
     */
    public static  List<BComponent> extractGroupLoadControllers(JSONObject body, HashMap<Integer, ArrayList<Integer>> serialsToLoadMapping) {
      List<BComponent> devices = new ArrayList<BComponent>();
      JSONArray groupLoads = body.getJSONArray("groupLoads");
      List<String> serialList = new ArrayList<String>();
      for (int i = 0; i < groupLoads.length(); i++) {
        if (!groupLoads.isNull(i)) {
          JSONObject groupLoad = groupLoads.getJSONObject(i);
          JSONObject controller = groupLoad.getJSONObject("controller");
          int loadNumber = groupLoad.getInt("loadNumber");
          // Serials are read as int here, and writeChannelBitString casts the device's serial to
          // int before its map lookup, so both sides use the same key.
          int deviceKey = groupLoad.getInt("serial");
          //hold onto the mapping for writing bitstrings later.
          if (serialsToLoadMapping.containsKey(deviceKey)) {
            ArrayList<Integer> curList = serialsToLoadMapping.get(deviceKey);
            curList.add(loadNumber);
            serialsToLoadMapping.put(deviceKey, curList);
          }
          else {
              ArrayList<Integer> curList = new ArrayList<Integer>();
              curList.add(loadNumber);
              serialsToLoadMapping.put(deviceKey, curList);
          }
          // The "_" prefix is put before the controller's handleOrd from buildControllerObject to
          // form the text that resolveComponent takes.
          String handleOrd = "_" + controller.getString("handleOrd");
          BComponent device = DashboardOpStation.resolveComponent(handleOrd);
          // Devices are kept once each, in first-seen order, whatever number of loads they carry.
          if (!devices.contains(device)) {
            devices.add(device);
          }
        }
      }
      return devices;
    }

    /**
     * Returns controllers that appear only in removedLoads. A removed load whose controller still
     * holds other group loads is handled by the rewrite instead, because that rewrite replaces the
     * whole bit string.
     */
    public static List<BComponent> extractRemovedLoadControllers(JSONObject body, List<BComponent> groupLoadDevices, HashMap<Integer, ArrayList<Integer>> serialsToLoadMapping) {
      List<BComponent> devices = new ArrayList<BComponent>();
      JSONArray removedLoads = body.getJSONArray("removedLoads");
      for (int i = 0; i < removedLoads.length(); i++) {
        if (!removedLoads.isNull(i)) {
          JSONObject removedLoad = removedLoads.getJSONObject(i);
          JSONObject controller = removedLoad.getJSONObject("controller");
          if (controller != null) {
            String handleOrd = "_" + controller.getString("handleOrd");
            BComponent device = DashboardOpStation.resolveComponent(handleOrd);
            // Skips devices already taken for the rewrite, and any device already listed here.
            if (!groupLoadDevices.contains(device) && !devices.contains(device)) {
              devices.add(device);
            }
          }
        }
      }
      return devices;
    }

    /**
     * Makes the controller's channel for this group hold exactly the posted loads. It reuses the
     * channel already mapped to the group or takes a free channel number, and on first use it sets
     * the group on the controller and builds the local channel with its points. It then writes a
     * 64-bit members string with the posted loads set, and reads it back through linkChannel to
     * link the loads locally.
     */
    public static void writeChannelBitString(BComponent device, HashMap<Integer, ArrayList<Integer>> serialsToLoadMapping, int groupNum) {
      Boolean isPanel = (device instanceof BLMCP);
      //set up address, objectIdentifier, and other variables needed
      BBacnetAddress ad = isPanel ? (((BLMCP)device).getAddress()) : ((BWSNetworkBridge)device).getAddress();
      // A found channel keeps its number, so rewriting an existing group changes only its members,
      // not its channel object.
      BLMPanelChannel existingChannel = isPanel ? (((BLMCP)device).getChannelByGroupNum(groupNum)) : ((BWSNetworkBridge)device).getChannelByGroupNum(groupNum);
      int channelNumber;
      if (existingChannel != null) {
        channelNumber = existingChannel.getNum();
      }
      else {
        channelNumber = (device instanceof BLMCP) ? (((BLMCP)device).getFreeChannel()) : (((BWSNetworkBridge)device).getFreeChannel());
      }
      // The channel is addressed as BACnet object type 5 at instance 200 plus the channel number;
      // for example, channel 3 becomes instance 203.
      BBacnetObjectIdentifier objectIdentifier = BBacnetObjectIdentifier.make(5, 200 + channelNumber);
      // The serial is narrowed to int so it matches the Integer keys in serialsToLoadMapping.
      int deviceKey = (int)(isPanel ? (((BLMCP)device).getSerialNumber()) : (((BWSNetworkBridge)device).getSerialNumber()));
      int bitStringLength = 64;
      boolean[] booleanArray = new boolean[bitStringLength];
      for (int i = 0; i < bitStringLength; i++)
      {
         booleanArray[i] = false;
      }
      BBacnetBitString falseBitString = BBacnetBitString.make(booleanArray);

      String afterHoursDisplayName = "afterHours";
      //find amount of children channels and what size
      int numChannels = isPanel ? (((BLMCP)device).getChannels().length) : (((BWSNetworkBridge)device).getChannels().length);
      ArrayList<Integer> loadNumbers = serialsToLoadMapping.get(deviceKey);
      BLMPanelChannel channel = existingChannel;
      // Only a channel new to this controller gets the setup writes and points; an existing
      // channel goes straight to the member write.
      if (channel == null) {
        channel = new BLMPanelChannel();

        //Create Channel on the controller and add points to the channel
        BacnetWrite.writeBACnetUnsigned(ad, objectIdentifier, BLMPanelChannel.proprietary.GROUPS, groupNum);
        BacnetWrite.writeBACnetUnsigned(ad, objectIdentifier, BLMPanelChannel.proprietary.GROUP_NUMBER, groupNum);

        channel.setNum(channelNumber);
        channel.getGroup().setFallback(new BStatusNumeric(groupNum, BStatus.ok));


        if (device instanceof BLMCP) {
            ((BLMCP)device).addChannel(channel);
        }
        else if (device instanceof BWSNetworkBridge) {
            ((BWSNetworkBridge)device).addChannel(channel);
        }
        BFacets onOffFacets = BFacets.make("trueText", BString.make("After Hours"), "falseText", BString.make("Normal Hours"));

        String name = "description";
        BFacets channelFacets=null;
        SlotTool.addPointTag(addSlowPoint(channel, (long)deviceKey, BPointType.v_stringWritable, objectIdentifier, BBacnetPropertyIdentifier.description, name, channelFacets));
        // Zero-pads one-digit groups: group 7 gives "Network Group 07", group 12 gives "Network
        // Group 12".
        channel.setDescription("Network Group " + (groupNum < 10 ? "0":"") + Integer.toString(groupNum));

        // The object identifier is of type 5, so this overload picks a writable boolean point with
        // a boolean proxy on presentValue; its true and false texts come from onOffFacets.
        SlotTool.addPointTag(addPoint(channel, (long)deviceKey, objectIdentifier, afterHoursDisplayName, onOffFacets));
        SlotTool.addPointTag(channel.getLightKw());
        SlotTool.addPointTag(channel.getPlugKw());
        SlotTool.addPointTag(channel.getTotalKw());
        SlotTool.addPointTag(channel.getOcc());
        SlotTool.addPointTag(channel.getSwitchLock());
        SlotTool.addPointTag(channel.getArea());
        SlotTool.addPointTag(channel.getPowerDensity());
        SlotTool.addPointTag(channel.getScene());

        //register the channel in its panel group
        try {
          // Registering in the panel group is best effort, since any exception here is dropped and
          // the channel stays on the device.
          BWSPanelGroup.getGroup(groupNum).addChildGroup(channel);
        } catch (Exception e) {}
      }

      if (channel != null) {
        // Up to 64 loads are accepted; out-of-range load numbers are later skipped by
        // enableLoadsInBitString.
        if (loadNumbers.size() <= bitStringLength) {
          for (int i = 0; i < bitStringLength; i++)
          {
             booleanArray[i] = false;
          }
          // This is the same array as booleanArray, reset to all false just above, so bits left
          // over from earlier use cannot leak into the members string.
          boolean[] loadsToAddToMembersArray = booleanArray;
          BBacnetBitString membersString = enableLoadsInBitString(falseBitString, loadNumbers, loadsToAddToMembersArray);
          BacnetWrite.writeBACnetBitString(ad, objectIdentifier, BLMPanelChannel.proprietary.MEMBERS_PROPERTY, 8, membersString); //BACnetBitString
        }
      }
      // Runs even when no new bits were written, so the local channel always takes the member bits
      // the controller reports.
      linkChannel(ad, objectIdentifier, channel, isPanel ? ((BLMCP)device) : ((BWSNetworkBridge)device), isPanel);
    }

    /**
     * Clears this group's channel on a controller that no longer has loads in it: it writes an
     * all-false members string to the controller, then removes the channel component from its
     * parent. A controller with no channel for the group is left untouched.
     */
    public static void writeChannelBitString(BComponent device, int groupNum) {
      BBacnetDevice remoteDevice = (device instanceof BLMCP) ? ((BLMCP)device) : ((BWSNetworkBridge)device);
      BBacnetAddress  ad = remoteDevice.getAddress();
      int bitStringLength = 64;
      boolean[] booleanArray = new boolean[bitStringLength];
      BLMPanelChannel channel = (device instanceof BLMCP) ? ((BLMCP)device).getChannelByGroupNum(groupNum) : ((BWSNetworkBridge)device).getChannelByGroupNum(groupNum);
      if (channel == null) {
        return;
      }
      // Uses the same type 5, 200 plus channel number address as the member write, so it clears
      // the same object.
      BBacnetObjectIdentifier objectIdentifier = BBacnetObjectIdentifier.make(5, 200 + channel.getNum());
      //all-false bit string clears the channel members
      for (int i = 0; i < bitStringLength; i++)
      {
         booleanArray[i] = false;
      }
      BBacnetBitString falseBitString = BBacnetBitString.make(booleanArray);
      // The controller write is issued before the local removal; channel.getNum() is read before
      // the channel leaves the station.
      BacnetWrite.writeBACnetBitString(ad, objectIdentifier, BLMPanelChannel.proprietary.MEMBERS_PROPERTY, 8, falseBitString); //BACnetBitString
      if (channel != null) {
         ((BComponent)channel.getParent()).remove(channel);
      }

    }

    /**
     * Tags the channel's fixed points and adds the channel to the panel group given by its group
     * point's current out value; it writes nothing to the controller.
     */
    public static void setUpChannel(BLMPanelChannel channel, BBacnetDevice remoteDevice, BBacnetAddress  ad, BBacnetObjectIdentifier objectIdentifier) {
      // Reads getOut here, while writeChannelBitString and jsonGetGroupLoads work with the group
      // point's fallback.
      int groupNumber = (int)channel.getGroup().getOut().getValue();
      BWSPanelGroup group = BWSPanelGroup.getGroup(groupNumber);

            SlotTool.addPointTag(channel.getLightKw());
            SlotTool.addPointTag(channel.getPlugKw());
            SlotTool.addPointTag(channel.getTotalKw());
            SlotTool.addPointTag(channel.getOcc());
            SlotTool.addPointTag(channel.getSwitchLock());
            SlotTool.addPointTag(channel.getArea());
            SlotTool.addPointTag(channel.getPowerDensity());
            SlotTool.addPointTag(channel.getScene());


        //register the channel in its panel group
        try {
            group.addChildGroup(channel);
        } catch (Exception e) {}
    }

    /**
     * Reads the members bit string back from the controller, stores it on the local channel and
     * links each load whose bit is set, so the station reflects what the device accepted.
     */
    public static void linkChannel(BBacnetAddress  ad, BBacnetObjectIdentifier objectIdentifier, BLMPanelChannel channel, BBacnetDevice remoteDevice, boolean isPanel) {
      //Retrieve Members Value for each channel (final step)
      //Then set the channel.setMembers equal to the BBacnetBitString retrieved
      BBacnetBitString membersString = BacnetWrite.readBACnetBitString(ad, objectIdentifier,  BLMPanelChannel.proprietary.MEMBERS_PROPERTY, BBacnetBitString.emptyBitString(64));
      channel.setMembers(membersString);

      //after receiving bit string, for each value = true, add load to channel members
      for (int i = 0; i < 64; i++) {
        if (membersString.getBit(i)) {
          BLMPanelLoad panelLoadToLink = isPanel ? ((BLMCP)remoteDevice).getLoad(i+1) : ((BWSNetworkBridge)remoteDevice).getLoad(i+1);
          if (panelLoadToLink != null) {
            channel.linkPanelLoad(panelLoadToLink);
          }
        }
      }
    }
    
    /**
     * Creates a writable point on the given property with the "Slow$20Polling" tuning policy; it
     * is used for the channel's description string.
     */
    private static BControlPoint addSlowPoint(BIBacnetObjectContainer parent, long tempDiscoveryValue, BPointType ptype, BBacnetObjectIdentifier objectId, BBacnetPropertyIdentifier propertyId, String name, BFacets facets)
    {
      return addPoint(parent, tempDiscoveryValue, ptype, objectId, propertyId.getOrdinal(), name, facets, "Slow$20Polling", true);  
    } 
    
    /**
     * Places a proxy point for one BACnet object and property under a folder, reusing a matching
     * point when possible. It searches the whole point tree, moves the point by deleting it when
     * it sits in another folder, creates a point class by type ordinal, then attaches or refreshes
     * its proxy extension, the discovery tag and the facets.
     */
    private static BControlPoint addPoint(BIBacnetObjectContainer folder, long tempDiscoveryValue, BPointType ptype, BBacnetObjectIdentifier objectId, int propertyId, String name, BFacets facets, String tuningPolicyName, boolean writable)
    { 
      // find existing point for same object and property
      BComponent rootFolder = (BComponent)folder;
      // Climbs through parent point folders and device extensions so that the search covers the
      // whole device tree, not only the target folder.
      while ((rootFolder.getParent() instanceof BBacnetPointDeviceExt) || (rootFolder.getParent() instanceof BBacnetPointFolder)) {
        rootFolder = (BComponent)rootFolder.getParent();
      }
      // Index -1 matches only proxies with that array index, so a point bound to a specific array
      // element is not reused here.
      BValue point = findPoint((BIBacnetObjectContainer)rootFolder, objectId, propertyId, -1);
      
      // if point is present and is already correct parent, keep it
      if ((point != null) && (((BControlPoint)point).getParent() != folder))
      {
        // point exists, but is in wrong folder, delete it
        ((BComponent)((BControlPoint)point).getParent()).remove((BComplex)point);
        point = null;
      }

      // create point
      if (point == null)
      {
        // Type ordinals 1 to 4 create read-only points, 5 to 10 writable ones, and any other
        // ordinal returns null without touching the folder.
        switch(ptype.getOrdinal())
        {
          // client only points
          case 1: point = new BNumericPoint();  break;
          case 2: point = new BBooleanPoint();  break;
          case 3: point = new BStringPoint();   break;
          case 4: point = new BEnumPoint();     break;

          // writable points
          case 5: point = new BNumericWritable();  break;
          case 6: point = new BBooleanWritable();  break;
          case 7: point = new BStringWritable();   break;
          case 8: point = new BEnumWritable();     break;
          case 9: point = new BPriority8BooleanWritable();  break;
          case 10: point = new BPriority8NumericWritable();  break;
          
          default:
            return null;
        }

        // remove existing slot
        BComponent parent = (BComponent)folder;
        // Clears any slot already holding the name so that the add cannot fail on a duplicate slot
        // name.
        if (parent.get(name) != null)
        {
          parent.remove(name);
        }
        parent.add(name, point);
      }

      BControlPoint pt = (BControlPoint)point;

      // add extension
      BBacnetProxyExt ext = null;
      BManualBacnetProxyExt mext = null;
      // The temporary discovery slot is removed before the new extension is set.
      pointClean(pt);
      switch(ptype.getOrdinal())
      {
        case 1:
        case 5:
        case 10:
          ext = new BBacnetNumericProxyExt();
          ext.setPropertyId(BDynamicEnum.make(propertyId));
          updateProxyExt(pt, ext, objectId, tuningPolicyName);
          break;

        case 2:
        case 6:
        case 9:
          ext = new BBacnetBooleanProxyExt();
          ext.setPropertyId(BDynamicEnum.make(propertyId));
          updateProxyExt(pt, ext, objectId, tuningPolicyName);
          break;

        case 3:
        case 7:
          mext = new BManualBacnetStringProxyExt();
          mext.setPropertyId(BDynamicEnum.make(propertyId));
          updateProxyExt(pt, mext, objectId, tuningPolicyName);
          break;

        case 4:
        case 8:
          ext = new BBacnetEnumProxyExt();
          ext.setPropertyId(BDynamicEnum.make(propertyId));
          updateProxyExt(pt, ext, objectId, tuningPolicyName);
          break;
      }
      
      // Points asked for as not writable get the write status "readonly" on their proxy extension.
      String readOnly = "readonly";
      if (!writable)
      {
        ext.setWriteStatus(readOnly);
      }

      // mark discovery
      pointMarkDiscover(pt, tempDiscoveryValue);

      // apply facets
      if (facets != null)
      {
        pt.setFacets(facets);
      }
      
      return pt;
    }
    
    /**
     * Adds a "discovered" slot holding the value only if none exists, so repeat calls keep the
     * first value.
     */
    private static void pointMarkDiscover(BControlPoint point, long value)
    {
      // tag the point with the discovery value once
      if (point == null) {
return;
}
      
      String stag = "discovered";
      if (point.getSlot(stag) == null)
      {
        point.add(stag, BLong.make(value));
      }
    }
    
    /**
     * Drops the "tempDiscoverySlot" slot when present; a null point is ignored.
     */
    private static void pointClean(BControlPoint point)
    {
      if (point == null) {
return;
}
      
      if (point.getSlot("tempDiscoverySlot") != null) {
        point.remove("tempDiscoverySlot");
      }
    }
    
    /**
     * Depth-first search for a point whose BACnet proxy has the given object id, property ordinal
     * and array index. Points in this container are checked before child containers, so the
     * shallowest match wins, and containers other than device extensions or point folders give
     * null.
     */
    protected static BControlPoint findPoint(BIBacnetObjectContainer parent, BBacnetObjectIdentifier objectId, int propertyId, int propertyIndex)
    {
      // weed out non BACnet object containers
      if (!(parent instanceof BBacnetPointDeviceExt) && !(parent instanceof BBacnetPointFolder))
      {
        return null;
      }

      // first check local points
      BControlPoint[] points = ((BComponent)parent).getChildren(BControlPoint.class);
      BControlPoint point;
      for (int x=0; x<points.length; x++)
      {
        point = points[x];
        // Points whose proxy is not a BACnet proxy, or that have no proxy, are passed over.
        if (point.getProxyExt() != null && point.getProxyExt() instanceof BBacnetProxyExt)
        {
          BBacnetProxyExt ext = (BBacnetProxyExt)point.getProxyExt();
          if (ext.getObjectId().equals(objectId) &&
              ext.getPropertyId().getOrdinal() == propertyId &&
              ext.getPropertyArrayIndex() == propertyIndex)
          {
            return point;
          }
        }
      }

      // then check children folder
      BIBacnetObjectContainer[] devs = ((BComponent)parent).getChildren(BIBacnetObjectContainer.class);
      // Each child container is searched in turn, and the first hit from any subtree ends the
      // search.
      for (int x=0; x<devs.length; x++)
      {
        point = findPoint(devs[x], objectId, propertyId, propertyIndex);
        if (point != null) {
          return point;
        }
      }

      return null;
    }
    
    /**
     * Puts the new extension on the point when it has none or has one of another type, or when the
     * object id differs. If the existing one is the same type with the same id, it is kept and the
     * new extension, with its property id and tuning policy, is discarded.
     */
    private static void updateProxyExt(BControlPoint p, BBacnetProxyExt e, BBacnetObjectIdentifier id, String tuningPolicyName)
    {
      // only update if either the existing point's proxy ext is null or of another type
      // or the object identifier has changed
      if (p.getProxyExt() == null ||
    		  p.getProxyExt().getType() != e.getType())
      {
        e.setObjectId(id);
        if (tuningPolicyName != null)
        {
          e.setTuningPolicyName(tuningPolicyName);
        }
        p.setProxyExt(e);
      }
      else
      {
        BBacnetProxyExt existingProxyExt = ((BBacnetProxyExt)p.getProxyExt());  
        BBacnetObjectIdentifier proxyObj = existingProxyExt.getObjectId();
        // A null object id on the existing proxy counts as a change and leads to replacement.
        if (proxyObj != null && proxyObj.equals(id))
        {
        	//noop if point already equals that object id
        }
        else
        {
	        e.setObjectId(id);
	        if (tuningPolicyName != null)
	        {
	          e.setTuningPolicyName(tuningPolicyName);
	        }
	        p.setProxyExt(e);
        }
      }
    }
    
    /**
     * Shorthand for a writable point with no tuning policy on the object's presentValue.
     */
    private static BControlPoint addPoint(BIBacnetObjectContainer folder, long tempDiscoveryValue, BBacnetObjectIdentifier objectId, String name, BFacets facets)
    {
      return addPoint(folder, tempDiscoveryValue, objectId, name, facets, null, true);
    }

    /**
     * Fills in presentValue as the property and passes the rest through.
     */
    private static BControlPoint addPoint(BIBacnetObjectContainer folder, long tempDiscoveryValue, BBacnetObjectIdentifier objectId, String name, BFacets facets, String tuningPolicyName, boolean writable)
    {
      return addPoint(folder, tempDiscoveryValue, objectId, BBacnetPropertyIdentifier.presentValue.getOrdinal(), name, facets, tuningPolicyName, writable);
    }

    /**
     * Chooses the point type from the BACnet object type and the writable flag. For example, type
     * 5 with writable true gives v_booleanWritable, and with false v_booleanPoint; types not
     * listed return null.
     */
    private static BControlPoint addPoint(BIBacnetObjectContainer folder, long tempDiscoveryValue, BBacnetObjectIdentifier objectId, int propertyId, String name, BFacets facets, String tuningPolicyName, boolean writable)
    {
      BPointType ptype = BPointType.v_unknown;
      // BACnet object types
      switch(objectId.getObjectType())
      {
        case 0 : ptype = BPointType.v_numericPoint;  break; // analog input
        case 1 : // analog output
        case 2 : ptype = writable ? BPointType.v_numericWritable : BPointType.v_numericPoint;  break; // analog value
        case 3 : ptype = BPointType.v_booleanPoint;  break; // binary input
        case 4 : // binary output
        case 5 : ptype = writable ? BPointType.v_booleanWritable : BPointType.v_booleanPoint;  break; // binary value
        case 13 : ptype = BPointType.v_enumPoint;  break; // multi-state input
        case 14 : // multi-state output
        case 19 : ptype = writable ? BPointType.v_enumWritable : BPointType.v_enumPoint;  break; // multi-state value
  
        default:
          return null;
      }
      return addPoint(folder, tempDiscoveryValue, ptype, objectId, propertyId, name, facets, tuningPolicyName, writable);
    }





    /**
     * Sets bit n-1 of newBitString for each load number n in range and builds the bit string from
     * that array, changing the caller's array in place. For example, loads [1, 3] over 64 bits set
     * bits 0 and 2; 0 or 65 are skipped.
     */
    public static BBacnetBitString enableLoadsInBitString(BBacnetBitString oldString, ArrayList<Integer> loadsToAdd, boolean[] newBitString)
    {

        for (int loadNum: loadsToAdd) {
            // The range check keeps load numbers below 1 or above the array length from indexing
            // outside the array.
            if (loadNum >= 1 && loadNum <= newBitString.length) {
                newBitString[loadNum - 1] = true;
            }
        }
        BBacnetBitString membersString = BBacnetBitString.make(newBitString);

        return membersString;
    }
  }

  /**
   * Deletes a group: on every BACnet device that has a channel for it, clears the members on the
   * controller and removes the local channel, then removes the group from the "GlobalPanelGroups"
   * folder.
   */
  static class NetworkGroupActionPOSTDelete extends NetworkGroupActionPOST {
    @Override
    public void execute(Matcher matcher, WebOp op)
    throws Exception {
      // Same single-group rule as the members routes; the result is then cast to BWSPanelGroup, so
      // another group type makes the cast throw.
      List<DashboardGroup> groups = getGroups(matcher);
      if (groups.size() != 1) {
        throw new Exception("This API is designed for a specific group, please only pass on one ID.");
      }
      BWSPanelGroup group = (BWSPanelGroup)groups.get(0);
      int groupNum =(int) group.getGroupNumber();
      BBacnetNetwork station = BSegManBacnet.findBACnetService();
      if (station != null) {
        LocationMarker[] localDevices = station.getChildren(LocationMarker.class);
        List<LocationMarker> devices = new ArrayList<LocationMarker>();
        devices.addAll(Arrays.asList(localDevices));
        for (int i = 0; i < devices.size(); i++) {
          LocationMarker deviceMarker = devices.get(i);
          // Only BACnet devices are handled; a device that is not a BLMCP is treated as a bridge
          // in the next lookup.
          if (devices.get(i) instanceof BBacnetDevice) {
            // The channel number is read for the clearing write before the channel is removed and
            // its number set to 0.
            BLMPanelChannel toDeleteChannel = (deviceMarker instanceof BLMCP) ? (((BLMCP)deviceMarker).getChannelByGroupNum(groupNum)) : ((BWSNetworkBridge)deviceMarker).getChannelByGroupNum(groupNum);
            if (toDeleteChannel != null) {
              setBitStringFalse((BBacnetDevice)deviceMarker, toDeleteChannel, groupNum);
              ((BComponent)toDeleteChannel.getParent()).remove(toDeleteChannel);
              toDeleteChannel.setNum(0);
            }
          }
        }
        // The group is removed only when the BACnet service was found, so with no service nothing
        // is deleted.
        BComponent parentFolder = StationTool.getRootFolder("GlobalPanelGroups");
        parentFolder.remove(group);
      }
      // "Deleted" is printed whether or not the BACnet service was found.
      op.getResponse().getOutputStream().print("Deleted");
    }

    /**
     * Writes an all-false 64-bit members string to the controller's channel object for this group;
     * it changes nothing in the station.
     */
    public static void setBitStringFalse(BBacnetDevice device, BLMPanelChannel channel, int groupNum) {
        BBacnetDevice remoteDevice = (device instanceof BLMCP) ? ((BLMCP)device) : ((BWSNetworkBridge)device);
        BBacnetAddress  ad = remoteDevice.getAddress();
        // Uses the same type 5, 200 plus channel number address as the member writes; for example,
        // channel 12 is instance 212.
        BBacnetObjectIdentifier objectIdentifier = BBacnetObjectIdentifier.make(5, 200 + channel.getNum());
        // all-false bit string clears the members
        int bitStringLength = 64;
        boolean[] booleanArray = new boolean[bitStringLength];
        for (int i = 0; i < bitStringLength; i++)
        {
           booleanArray[i] = false;
        }
        BBacnetBitString falseBitString = BBacnetBitString.make(booleanArray);
        BacnetWrite.writeBACnetBitString(ad, objectIdentifier, BLMPanelChannel.proprietary.MEMBERS_PROPERTY, 8, falseBitString); //BACnetBitString
    }

  }

}
