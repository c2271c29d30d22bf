/*
 * Imports a lighting XML export into the station's dashboard groups as a background job. run first
 * caches the bridges, their DLM devices and the control panels found on the BACnet network, plus
 * the remote groups under GroupsRemote, in maps keyed by BACnet object id or serial number. It
 * then parses the uploaded file, deletes it, optionally clears and recreates the group trees, and
 * collects the document's Tag elements into tagGroups. recurseChildNodes walks nested Area
 * elements to find or create groups. For each Room it looks up the bridge id in the cached maps,
 * attaches the matching devices to the enclosing group and to custom tag groups, and writes
 * descriptions, locations and load baseline power from the XML onto them.
 */
package com.belvanor.jobs;

import com.belvanor.component.BWSGroupRoomLink;
import com.belvanor.component.BWSGroupRoomLinkCustomRoot;
import com.belvanor.component.BWSGroupRoomRemote;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.device.BLMButton;
import com.belvanor.device.BLMCP;
import com.belvanor.device.BLMDevice;
import com.belvanor.device.BLMLoad;
import com.belvanor.device.BLMPanelLoad;
import com.belvanor.device.BLMSwitch;
import com.belvanor.device.BWSLMRC;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.saxParser.xmlFactory;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.util.CompTool;
import com.belvanor.util.SlotTool;
import com.belvanor.util.StationTool;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.file.BIFile;
import javax.baja.job.BJobState;
import javax.baja.job.BSimpleJob;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The map and array fields are filled once in run and only read by the XML walk, so run must build
 * them before recurseChildNodes is called.
 */
public class BTaskLmcsImport extends BSimpleJob {

   @Override
   public Type getType()
   {
      return TYPE;
   }

   public static final Type           TYPE   = Sys.loadType(BTaskLmcsImport.class);
   /**
    * Every BWSNetworkBridge child of the BACnet network; assigned only when the BACnet service is
    * found.
    */
   private BWSNetworkBridge[]         bridges;
   private PrintWriter                progress = null;
   /**
    * When true, run removes the existing standard and custom groups before importing.
    */
   private Boolean                    wipeExistingGroups = new Boolean(false);
   /**
    * The uploaded XML; run deletes it after parsing, whether parsing succeeds or fails.
    */
   private BIFile                     file;
   /**
    * Panels keyed by their BACnet device object id, matched against the NetDeviceId of a Room's
    * Bridge element.
    */
   private Map<BBacnetObjectIdentifier, BLMCP> panelSet = new LinkedHashMap<BBacnetObjectIdentifier, BLMCP>();
   private Map<BBacnetObjectIdentifier, BWSNetworkBridge> bridgeSet = new LinkedHashMap<BBacnetObjectIdentifier, BWSNetworkBridge>();
   /**
    * Remote groups keyed by getRemoteBacnetId, taken from the GroupsRemote root folder and its
    * direct subfolders.
    */
   private Map<BBacnetObjectIdentifier, BWSGroupRoomRemote> remoteGroupSet = new LinkedHashMap<BBacnetObjectIdentifier, BWSGroupRoomRemote>();
   /**
    * Bridge DLM devices and panels keyed by serial number, used to match a Device element's
    * SerialNumber. Values are BLMDevice or BLMCP, and since panels are put after bridge devices, a
    * panel replaces a bridge device with the same serial.
    */
   private Map<Long, Object>             deviceSet = new LinkedHashMap<Long, Object>();
   private BLMCP[]                    panels;
   
   public BTaskLmcsImport() {}

   /**
    * The flag string is parsed by Boolean's String constructor, so only "true" in any letter case
    * enables wiping; null or any other text leaves it false. The assert checks the file only when
    * assertions are enabled.
    */
   public BTaskLmcsImport(BIFile f, String wipeExistingGroups)
   {
      if (wipeExistingGroups != null)
         this.wipeExistingGroups = new Boolean(wipeExistingGroups);
      file = f;
      assert(file != null);
   }

   /**
    * Returns the first DashboardGroup child of the Groups folder, or of GroupsCustom when custom
    * is true, and null when that folder has none; the import treats that first group as the root
    * of the tree.
    */
   DashboardGroup getRootGroup(boolean custom)
   {

      BComponent comp = BSegManBacnet.getRootFolder("Groups");

      if (custom) 
         comp = BSegManBacnet.getRootFolder("GroupsCustom");

      DashboardGroup[] groups = (DashboardGroup[]) comp.getChildren(DashboardGroup.class);

      if (groups.length >= 1)
         return groups[0];

      return null;
   }

   /**
    * Reads the NetDeviceId child of a Bridge element into a BACnet device identifier. If several
    * are present the last one wins, and null means none was found. Non-numeric text throws
    * NumberFormatException, which propagates out of run.
    */
   private BBacnetObjectIdentifier getIdFromBridge(Node node)
   {
      BBacnetObjectIdentifier ret = null;
      NodeList nodeList = node.getChildNodes();
      for (int i = 0; i < nodeList.getLength(); i++)
      {
         Node child = nodeList.item(i);
         if (child.getNodeName().equalsIgnoreCase("NetDeviceId"))
         {
            // 8 is the BACnet device object type
            ret = BBacnetObjectIdentifier.make(8,
                  Integer.parseInt(child.getTextContent()));
         }
      }
      return ret;
   }

   /**
    * Finds the Bridge element under the Room's Device children. The break only leaves the inner
    * loop, so when several Devices carry a Bridge, the last one is returned.
    */
   private Node getBridgeFromRoom(NodeList nodeList)
   {
      Node bridge = null;
      for (int i = 0; i < nodeList.getLength(); i++)
      {
         Node child = nodeList.item(i);
         if (child.getNodeName().equalsIgnoreCase("Device"))
         {
            NodeList childs = child.getChildNodes();
            for (int j = 0; j < childs.getLength(); j++)
            {
               Node deviceChild = childs.item(j);
               if (deviceChild.getNodeName().equalsIgnoreCase("Bridge"))
               {
                  bridge = deviceChild;
                  break;
               }
            }
         }
      }
      return bridge;
   }

   /**
    * Scans only the direct children of nl, matching the tag name case-insensitively after
    * trimming. The last match wins, its text is trimmed, and null is returned when nothing
    * matches.
    */
   private String getTextContentFromNodeWithName(String nodeName, NodeList nl)
   {
      String name = null;
      for (int j = 0; j < nl.getLength(); j++)
      {
         Node item = nl.item(j);
         if (item.getNodeName().trim().equalsIgnoreCase(nodeName))
         {
            name = item.getTextContent();
            if (name != null)
               name = name.trim();
         }
      }
      return name;
   }

   private String getName(NodeList nl)
   {
      return getTextContentFromNodeWithName("Name", nl);
   }

   /**
    * For each Device child of a Room, gathers SerialNumber, Description, the Loads elements under
    * Controller and the Button elements under Switch. It then applies them to the device cached in
    * deviceSet under that serial. A Device lacking either a serial or a description, or whose
    * serial is not cached, is left untouched.
    */
   private void setDescriptionsOnRoomDevices(Node node)
   {
      NodeList nl = node.getChildNodes();
      for (int i = 0; i < nl.getLength(); i++)
      {
         Node item = nl.item(i);
         if (item.getNodeName().equalsIgnoreCase("Device"))
         
         {
            NodeList children = item.getChildNodes();
            String description = null;
            Long serial = null;
            List<Node> loadsNodes = new ArrayList<Node>();
            List<Node> buttonNodes = new ArrayList<Node>();
            for (int j = 0; j < children.getLength(); j++)
            {
               Node child = children.item(j);
               String childName = child.getNodeName();
               if (childName.equalsIgnoreCase("SerialNumber"))
               {
                  // parseLong throws on empty or non-numeric text, which ends the whole import.
                  serial = Long.parseLong(child.getTextContent());
               } else if (childName.equalsIgnoreCase("Description"))
               {
                  description = child.getTextContent();
               } else if (childName.equalsIgnoreCase("Controller"))
               {
                  NodeList controllerList = child.getChildNodes();
                  for (int k = 0; k < controllerList.getLength(); k++)
                  {
                     Node controllerNode = controllerList.item(k);
                     if (controllerNode.getNodeName().equalsIgnoreCase("Loads"))
                        loadsNodes.add(controllerNode);
                  }
               } else if (childName.equalsIgnoreCase("Switch"))
               {
                  NodeList switchList = child.getChildNodes();
                  for (int k = 0; k < switchList.getLength(); k++)
                  {
                     Node switchNode = switchList.item(k);
                     if (switchNode.getNodeName().equalsIgnoreCase("Button"))
                        buttonNodes.add(switchNode);
                  }
               }
            }
            if (description != null && serial != null)
            {
               // Only devices cached by run can be updated; a serial that is not in the cache is
               // ignored.
               if (deviceSet.containsKey(serial))
               {
                  Object o = deviceSet.get(serial);
                  if (o instanceof BLMDevice)
                  {
                     // this is a device child of a bridge
                     ((BLMDevice) deviceSet.get(serial)).setDescription(description);
                     // Load descriptions go only to BWSLMRC controllers and button descriptions
                     // only to BLMSwitch devices; a device that passes the first test never
                     // reaches the second.
                     if (loadsNodes.size() > 0 && o instanceof BWSLMRC)
                     {
                        setLoadDescriptionsForLmrc((BWSLMRC) o, loadsNodes);
                     } else if (buttonNodes.size() > 0 && o instanceof BLMSwitch)
                     {
                        setButtonDescriptionsForSwitch((BLMSwitch) o, buttonNodes);
                     }
                  } else if (o instanceof BLMCP)
                  {
                     ((BLMCP) deviceSet.get(serial)).setDescription(description);
                     // Panels take only load descriptions, resolved through the panel's own load
                     // lookup.
                     if (loadsNodes.size() > 0)
                        setLoadDescriptionsForPanel((BLMCP) o, loadsNodes);
                  }
               }
            }
         }
      }
   }

   /**
    * Matches each Button element to the switch button with the same InputId and copies its
    * Description. Buttons missing either field, or with an id the switch does not have, are
    * skipped.
    */
   private void setButtonDescriptionsForSwitch(BLMSwitch s, List<Node> buttonNodes)
   {
      for (Node buttonNode : buttonNodes)
      {
         NodeList buttondata = buttonNode.getChildNodes();
         Integer inputId = null;
         String description = null;
         for (int k = 0; k < buttondata.getLength(); k++)
         {
            Node dataElement = buttondata.item(k);
            String dataName = dataElement.getNodeName();
            if (dataName.equalsIgnoreCase("InputId"))
            {
               inputId = Integer.parseInt(dataElement.getTextContent());
            } else if (dataName.equalsIgnoreCase("Description"))
            {
               description = dataElement.getTextContent();
            }
         }
         if (inputId != null && description != null)
         { // set it in the blmswitch
            BLMButton btn = s.getButton(inputId);
            if (btn != null)
               btn.setDescription(description);
         }
      }
   }

   /**
    * Same matching as the LMRC variant but against the panel's BLMPanelLoad entries: LoadId picks
    * the load, Description is copied unchanged, and unknown ids are skipped.
    */
   private void setLoadDescriptionsForPanel(BLMCP lm, List<Node> loadNodes)
   {
      for (Node loadNode : loadNodes)
      {
         NodeList loads = loadNode.getChildNodes();
         Integer loadId = null;
         String description = null;
         for (int k = 0; k < loads.getLength(); k++)
         {
            Node loadDataNode = loads.item(k);
            String childName = loadDataNode.getNodeName();
            if (childName.equalsIgnoreCase("LoadId"))
            {
               loadId = Integer.parseInt(loadDataNode.getTextContent());
            } else if (childName.equalsIgnoreCase("Description"))
            {
               description = loadDataNode.getTextContent();
            }
         }
         if (loadId != null && description != null)
         {
            BLMPanelLoad l = lm.getLoad(loadId);
            if (l != null)
            {
               l.setDescription(description);
            }
         }
      }
   }

   /**
    * Copies each Loads element's Description to the controller load with the same LoadId. An
    * element lacking either child, or naming a load the controller does not have, is skipped; an
    * unparsable LoadId throws.
    */
   private void setLoadDescriptionsForLmrc(BWSLMRC lm, List<Node> loadNodes)
   {
      for (Node loadNode : loadNodes)
      {
         NodeList loads = loadNode.getChildNodes();
         Integer loadId = null;
         String description = null;
         for (int k = 0; k < loads.getLength(); k++)
         {
            Node loadDataNode = loads.item(k);
            String childName = loadDataNode.getNodeName();
            if (childName.equalsIgnoreCase("LoadId"))
            {
               loadId = Integer.parseInt(loadDataNode.getTextContent());
            } else if (childName.equalsIgnoreCase("Description"))
            {
               description = loadDataNode.getTextContent();
            }
         }
         if (loadId != null && description != null)
         {
            BLMLoad l = lm.getLoad(loadId);
            if (l != null)
            {
               l.setDescription(description);
            }
         }
      }
   }

   /**
    * Walks Device, then Controller, then Loads under a Room and writes each load's MaxPower into
    * the panel load's baselinePower slot through CompTool.updateValue. For example, a Loads
    * element with LoadId 3 and MaxPower 150.5 sets load 3's baselinePower to 150.5.
    */
   private void setMaxPowerOnLoads(BLMCP lm, Node node)
   {
      NodeList nl = node.getChildNodes();
      for (int i = 0; i < nl.getLength(); i++)
      {
         Node item = nl.item(i);
         if (item.getNodeName().trim().equalsIgnoreCase("Device"))
         {
            NodeList devNl = item.getChildNodes();
            for (int j = 0; j < devNl.getLength(); j++)
            {
               Node devItem = devNl.item(j);

               if (devItem.getNodeName().trim().equalsIgnoreCase("Controller"))
               {
                  NodeList controllerNl = devItem.getChildNodes();
                  for (int k = 0; k < controllerNl.getLength(); k++)
                  {
                     Node controllerItem = controllerNl.item(k);
                     if (controllerItem.getNodeName().trim().equalsIgnoreCase("Loads"))
                     {
                        NodeList loadNl = controllerItem.getChildNodes();
                        // Reset for every Loads element; the starting values 0 and -1 make an
                        // element without a positive LoadId or without a MaxPower skip the update.
                        int loadId = 0;
                        double maxPower = -1;
                        for (int l = 0; l < loadNl.getLength(); l++)
                        {
                           Node loadNode = loadNl.item(l);
                           if (loadNode.getNodeName().trim().equalsIgnoreCase("LoadId"))
                           {
                              String loadIdStr = loadNode.getTextContent();
                              loadId = Integer.parseInt(loadIdStr);
                           }
                           if (loadNode.getNodeName().trim().equalsIgnoreCase("MaxPower"))
                           {
                              maxPower = Double.parseDouble(loadNode.getTextContent());
                           }
                        }
                        // A MaxPower of 0 still passes, so a zero baseline power is imported.
                        if (loadId > 0 && maxPower >= 0)
                        {
                           BLMPanelLoad l = lm.getLoad(loadId);
                           CompTool.updateValue(l, "baselinePower", Double.valueOf(maxPower), null);
                        }
                     }
                  }

               }
            }
         }
      }
   }

   /**
    * Walks one level of the XML. Each Area element gets a DashboardGroup, created or reused, and
    * the walk recurses into it; each Room element attaches its matching devices to parent. Returns
    * true when a Room at this level linked a bridge, remote group or panel, or when a recursive
    * call reported so. A null parent marks the top level, where the Area maps onto the existing
    * root group instead of creating a new one.
    */
   private boolean recurseChildNodes(NodeList nodeList, DashboardGroup parent) throws Exception
   {
      boolean found =  false;
      for (int i = 0; i < nodeList.getLength(); i++)
      {
         Node child = nodeList.item(i);

         // Text and comment nodes between elements are skipped.
         if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
         {
            String nodeName = child.getNodeName().trim();

            if (nodeName.equalsIgnoreCase("Area"))
            {
               NodeList nl = child.getChildNodes();
               String name = getName(nl);
               DashboardGroup group;
                  if (parent != null)
                  {
                     /*
                      * This is getting the children groups and
                      * checking to see if we already have an existing group with the 
                      * right name.  If we do, then it will go ahead and use it.
                      */
                     Set<DashboardGroup> children = parent.getChildGroups();
                     DashboardGroup existingGroup = null;
                     // Matching is by display name, ignoring case, so re-importing the same file
                     // reuses groups instead of duplicating them.
                     for (DashboardGroup cg : children)
                     {
                        if (cg.getGUIDisplayName().equalsIgnoreCase(name))
                        {
                           existingGroup = cg;
                           break;
                        }
                     }
                     if (existingGroup == null)
                     {
                        group = new BWSGroupRoomLink();
                        group.setDescription(name);
                        
                        /*
                         * Try to get a key
                         * 
                         */
                        int nextGroupKey = BSegManBacnet.findService().getNextGroupKeyForName(name);
                        // A key is set only when the service returns a positive number; otherwise
                        // the group is added without one.
                        if (nextGroupKey > 0){
                           ((BWSGroupRoomLink) group).setKey(Integer.toString(nextGroupKey));
                        }

                        ((BComponent) parent).add(SlotPath.escape(name), (BComponent) group);
                        // The group is added under its name passed through SlotPath.escape, which
                        // escapes characters not allowed in slot names, while the readable name is
                        // kept in the description.
                        log().message("Creating new group " + name);
                        if (recurseChildNodes(child.getChildNodes(), group))
                           found = true;
                     } else
                     {
                        group = existingGroup;
                        
                        found = recurseChildNodes(child.getChildNodes(), group);
                        
                        log().message(name + " was found in xml, but already existed. Skipping creation.");
                     }
                  } else
                  {

                     // this is the root level group, try to find it, or fail
                     /*
                      * we pick the first one here
                      */
                     group = getRootGroup(false); // get the root group for the tree
                     // non-custom naming/groups
                     if (group != null)
                     {
                        // Reassigning parent makes later siblings at this level, including Rooms,
                        // use the root group as their parent instead of taking the null branch
                        // again.
                        parent = group; // set the parent to this local one
                        // found, we'll use it now
                        group.setDescription(name);

                        recurseChildNodes(child.getChildNodes(), group);
                     } else
                     {
                        // Without a root group under Groups nothing can be placed, so the job
                        // fails with this exception.
                        throw new Exception("There's no parent group, BTaskLmcsImport 406");
                     }
                  }
               
            } else if (nodeName.equalsIgnoreCase("Room"))
            {
               // Collects the custom groups named by this Room's RoomTag and TagKey entries, using
               // the tagGroups map filled in run. A tag's Description is preferred; its Name,
               // reformatted by displayString, is used only when the description is empty.
               Node grandChild = child.getFirstChild();
               Set<DashboardGroup> tags = new LinkedHashSet<DashboardGroup>();
               do
               {
                  if (grandChild.getNodeName().equals("RoomTag"))
                  {
                     NodeList roomTagNL = grandChild.getChildNodes();
                     for (int roomTag=0; roomTag<roomTagNL.getLength(); roomTag++)
                     {
                        if (roomTagNL.item(roomTag).getNodeName().equals("TagKey"))
                        {
                           String tagKey = roomTagNL.item(roomTag).getTextContent();
                           Tag t = tagGroups.get(tagKey);
                           if (t != null)
                           {
                              try
                              {
                                 if (t.getDescription() != null && !t.getDescription().equals(""))
                                 {
                                    tags.add(BWSGroupRoomLinkCustomRoot.createCustomGroupByName(t.getDescription()));
                                 }
                                 else
                                 {
                                    tags.add(BWSGroupRoomLinkCustomRoot.createCustomGroupByName(displayString(t.getName())));
                                 }
                              }
                              catch(Exception e)
                              {
                                 // A failing tag is logged and skipped, so the remaining tags and
                                 // the room's devices are still processed.
                                 log().message("Unable to add tag: " + t.getName());
                                 e.printStackTrace();
                              }
                           }
                        }
                     }
                  }
                  grandChild = grandChild.getNextSibling();
               }
               while (grandChild != null);
               // The bridge's NetDeviceId is the key for all three caches, so one Room can attach
               // a bridge, a remote group and a panel that share that id.
               Node bridgeNode = getBridgeFromRoom(child.getChildNodes());
               if (bridgeNode != null)
               {
                  // get id from bridge
                  BBacnetObjectIdentifier id = getIdFromBridge(bridgeNode);

                  if (id != null)
                  {
                     BWSNetworkBridge bridge = bridgeSet.get(id);
                     if (bridge != null)
                     {
                        setDescriptionsOnRoomDevices(child);
                        // set at parent device (bridge) level
                        bridge.addParentGroup((BComponent) parent);
                        // The location comes from the Device element that holds the Bridge, not
                        // from the Room.
                        String location = getTextContentFromNodeWithName("Location",
                              bridgeNode.getParentNode().getChildNodes());
                        if (location != null)
                           bridge.setLocation(location);
                        found = true;
                        // The Room Name is preferred; the Device's Description is used only when
                        // the Room has no Name.
                        String desc = getTextContentFromNodeWithName("Name", child.getChildNodes());
                        if (desc == null)
                           desc = getTextContentFromNodeWithName("Description", bridgeNode
                                 .getParentNode().getChildNodes());
                        if (desc != null)
                           bridge.setDescription(desc);
                        addMeToTags(bridge, tags);
                     }
                     // Remote groups are matched by the same id and receive only a parent group
                     // and tags; no descriptions are written to them.
                     BWSGroupRoomRemote remoteChild = remoteGroupSet.get(id);
                     if (remoteChild != null){
                        remoteChild.addParentGroup((BComponent) parent);
                        found = true;
                        addMeToTags(remoteChild,tags);
                     }
                     BLMCP panel = panelSet.get(id);
                     if (panel != null)
                     {
                        setDescriptionsOnRoomDevices(child);
                        // Only panels receive baseline power from MaxPower; bridge devices get
                        // descriptions only.
                        setMaxPowerOnLoads(panel, child);
                        panel.addParentGroup((BComponent) parent);
                        found = true;
                        // set the description of the panel
                        String desc = getTextContentFromNodeWithName("Name", child.getChildNodes());
                        if (desc == null)
                           desc = getTextContentFromNodeWithName("Description", bridgeNode
                                 .getParentNode().getChildNodes());
                        if (desc != null)
                           panel.setDescription(desc);
                        addMeToTags(panel,tags);
                     }

                  }
               }
            }
         }      // if nodetype is element
      } // for loop
      return found;
   }
   
   /**
    * Adds comp as a child of each tag group; a failure on one group is printed and the remaining
    * groups are still tried.
    */
   private void addMeToTags(BComponent comp, Set<DashboardGroup> tags){
      for (DashboardGroup grp : tags)
      {
         try
         {
            grp.addChildGroup(comp);
         }
         catch(Exception e)
         {e.printStackTrace();}
      }
   }
   
   /**
    * Order matters here: the caches must be filled before the XML walk, the root groups must exist
    * again after wiping before getRootGroup is called, and tagGroups must be complete before any
    * Room looks up its tags.
    */
   public void run(Context cx) throws Exception
   {
      // cache the bridges, devices and panels found on the network
      BBacnetNetwork bacnet = BSegManBacnet.findBACnetService();
      // Without a BACnet service the device caches stay empty, so Rooms can only match remote
      // groups.
      if (bacnet != null)
      {
         bridges = (BWSNetworkBridge[]) bacnet.getChildren(BWSNetworkBridge.class);

         for (BWSNetworkBridge bridge : bridges)
         {
            // build the set for devices
            BLMDevice[] dlmDevices = (BLMDevice[]) bridge.getDLMDevices();
            // DLM devices of all bridges share one map keyed by serial, so a repeated serial keeps
            // the last device seen.
            for (BLMDevice device : dlmDevices)
               deviceSet.put(device.getSerialNumber(), device);
            // now build the set for bridges
            bridgeSet.put(bridge.getConfig().getObjectId(), bridge);
         }
         panels = (BLMCP[]) bacnet.getChildren(BLMCP.class);
         if (panels.length > 0)
         {
            for (BLMCP p : panels){
               deviceSet.put(p.getSerialNumber(), p);
               panelSet.put(p.getConfig().getObjectId(), p);
            }
         }
      }

      /*
       * Populates the hashmap that matches up remote bacnet devices and 
       * remote dashboard groups, so remote lighting can get applied to 
       * a group.
       * Expects the remote groups on the stat to be under the 
       * GroupsRemote directory, and they can also be in a folder.
       */
      for (BWSGroupRoomRemote grr: 
              ((BWSGroupRoomRemote[])BSegManBacnet.getRootFolder("GroupsRemote")
                  .getChildren(BWSGroupRoomRemote.class)))
               remoteGroupSet.put(grr.getRemoteBacnetId(), grr);
      
      // Only one folder level below GroupsRemote is searched, and a repeated remote id keeps the
      // last group put.
      for (BFolder s : ((BFolder[]) BSegManBacnet.getRootFolder("GroupsRemote").getChildren(BFolder.class)))
         for (BWSGroupRoomRemote grr : ((BWSGroupRoomRemote[]) s.getChildren(BWSGroupRoomRemote.class)))
            remoteGroupSet.put(grr.getRemoteBacnetId(), grr);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      progress = new PrintWriter(baos);

      Document doc = null;
      long start = System.currentTimeMillis();
      try
      {
         // On a parse failure the upload is deleted and the job is marked failed before the
         // exception is rethrown.
         doc = xmlFactory.getXML(file);
      } catch (Exception e)
      {
         file.delete();
         setJobState(BJobState.failed);
         throw e;
      }
      file.delete(); // no need to have this lying around
      // Both trees are emptied, then setupGroups is called so that a root group exists again for
      // getRootGroup during the walk.
      if (wipeExistingGroups)
      {
         log().message("Existing groups (and custom groups) being erased now");
         SlotTool.removeGroupsFromComponent((BComponent) getRootGroup(false));
         SlotTool.removeGroupsFromComponent((BComponent) getRootGroup(true));
         StationTool.setupGroups();
      }
      log().message("Starting parsing of file with root element " + doc.getDocumentElement().getNodeName());
      if (doc.hasChildNodes())
      {
         // getElementsByTagName finds Tag elements at any depth, in document order; a later Tag
         // with the same Key replaces an earlier one in tagGroups.
         NodeList nl = doc.getElementsByTagName("Tag");
         for (int i=0; i<nl.getLength(); i++)
         {
            NodeList tagNL = nl.item(i).getChildNodes();
            String tagKey = "";
            Tag t = new Tag();
            for (int j=0; j<tagNL.getLength(); j++)
            {
               Node tagChild = tagNL.item(j);
               String tagChildName = tagChild.getNodeName();
               if (tagChildName.equalsIgnoreCase("Key"))
               {
                  tagKey = tagChild.getTextContent();
               }
               else if (tagChildName.equalsIgnoreCase("Name"))
               {
                  t.setName(tagChild.getTextContent());
               }
               else if (tagChildName.equalsIgnoreCase("Description"))
               {
                  t.setDesccription(tagChild.getTextContent());
               }
               
            }
            tagGroups.put(tagKey, t);
         }
         // Starts from the children of the document's first child node with a null parent, so the
         // first Area found there maps onto the root group.
         recurseChildNodes(doc.getChildNodes().item(0).getChildNodes(), null);
      }
      // The measured time covers parsing, the optional wipe, tag collection and the whole walk.
      long stop = System.currentTimeMillis();
      log().message("time for dom parsing of file: " + (stop-start));

      progress.close();
      baos.close();

      // Reached only when nothing above threw; every failure leaves run through an exception.
      this.setJobState(BJobState.success);
   }

   /**
    * Turns a compact tag name into words. The first character is upper-cased, a space goes before
    * each capital and before each run of digits, and the character after a digit run is spaced and
    * upper-cased. For example, "floorEast2" becomes "Floor East 2", and "room12" becomes "Room 12"
    * because only the first digit of a run gets a space.
    */
   private String displayString(String name)
   {
      StringBuffer displayName = new StringBuffer();
      boolean capital = false;
      boolean number = false;
      boolean spaceNext = false;
      
      for (int i=0; i<name.length(); i++)
      {
         char c = name.charAt(i);
         // On leaving a digit run, add a space and force the next character into the upper-casing
         // branch below.
         if (number && !Character.isDigit(c))
         {
            number = false;
            displayName.append(" ");
            spaceNext = true;
            
         }
         if (Character.isUpperCase(c))
         {
            capital = true;
         }
         else
         {
            if (Character.isDigit(c))
            {
               if (!number)
               {
                  displayName.append(" ");
                  number = true;  // first digit only
               }
            }
         }
         // Ordinary characters after the first are copied as they are; the first character,
         // capitals and the character after a digit run take the upper-casing branch.
         if (i != 0 && !capital && !spaceNext)
         {
            displayName.append(c);
         }
         else
         {
            if (capital && !spaceNext)
            {
               displayName.append(" ");
               capital = false;
            }

            if (spaceNext)
            {
               spaceNext = false;
            }
                        
            displayName.append(Character.toUpperCase(c));
         }
      }
      return displayName.toString();
   }
   
   /**
    * Tags from the document keyed by their Key text; filled in run before the walk and read while
    * handling Room tags.
    */
   HashMap<String,Tag> tagGroups = new HashMap<String, Tag>();
   /**
    * Name and description of one Tag element. Both start empty, so a Tag without a Description
    * falls back to its formatted name.
    */
   class Tag
   {
      String name;
      String desc;
      
      public Tag()
      {
         name = "";
         desc = "";
      }
      public Tag(String name, String desc)
      {
         this.name = name;
         this.desc = desc;
      }
      public void setName(String name)
      {
         this.name = name;
      }
      public void setDesccription(String desc)
      {
         this.desc = desc;
      }
      
      public String getName()
      {
         return name;
      }
      public String getDescription()
      {
         return desc;
      }
   }

}
