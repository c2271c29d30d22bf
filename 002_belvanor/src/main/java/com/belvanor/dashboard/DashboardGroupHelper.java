/*
 * Builds the JSON views a dashboard client reads for groups, both the group tree and the devices
 * inside groups. Most methods read a DashboardGroup's parents, children and devices, filter them
 * through BTilePermissions, and build JSONObject or JSONArray results from them. toJSONMiniGroup
 * is the compact form that most other views embed for parents, children and roots.
 * toJSONDevicesOfType leases the selected devices, waits, and then sums up each editable dropdown
 * parameter by its most common value, using sortByValue. The Jstree methods build nested tree
 * nodes for ordinary groups and a flat list for the groups under "NetworkGroups".
 */
package com.belvanor.dashboard;

import com.belvanor.component.BWSGlobalConfig;
import com.belvanor.component.BWSGroupRoomLink;
import com.belvanor.device.BLMCP;
import com.belvanor.device.BLMLoad;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.service.BGUIServlet;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.service.BTilePermissions;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.sys.BComponent;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardGroupHelper {

	/**
	 * Copies sourceGroup into grp as a child, but a BWSGroupRoomLink is never added itself: its
	 * child groups are walked recursively, so a link's members are flattened into grp. The
	 * identity check stops grp from being added as its own child.
	 */
	public static void addChildren(DashboardGroup sourceGroup, DashboardGroup grp) throws Exception {
		// go through group : subgroups and find those that are linked
		if (sourceGroup == grp) {
			return;
		}
		if (sourceGroup instanceof BWSGroupRoomLink) {
			for (DashboardGroup g : sourceGroup.getChildGroups()) {
				addChildren(g, grp);
			}
		} else {
			grp.addChildGroup((BComponent) sourceGroup);
		}
	}

	/**
	 * Lists only the custom parents of the group, each in mini form.
	 */
	public static JSONArray toJSONMemberGroups(DashboardGroup group) throws JSONException, IOException {
		JSONArray res = new JSONArray();
		for (DashboardGroup parent : group.getParentGroups()) {
			if (parent.isCustom())
				res.put(toJSONMiniGroup(parent));
		}
		return res;
	}

	/**
	 * Lists only the parents the caller may view; toJSONGroupsViewModel and toJSONGroup fall back
	 * to the root group when this comes back empty.
	 */
	public static JSONArray toJSONParentsMiniGroup(DashboardGroup group, BTilePermissions perms) {
		JSONArray res = new JSONArray();
		for (DashboardGroup parent : group.getParentGroups()) {
			if (perms.hasPermissionToView(parent))
				res.put(toJSONMiniGroup(parent));
		}
		return res;
	}

	/**
	 * Decimals kept depend on size, and the boundaries are strict: up to 100 keeps two, above 100
	 * keeps one, above 1000 keeps none. For example, 150.26 becomes 150.3 and 1234.567 becomes
	 * 1235. Locale.ROOT fixes '.' as the separator, so parseDouble can read the formatted text
	 * back under any default locale.
	 */
	public static double formatDecimal(double val) {
		DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		if (val > 100)
			df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
		if (val > 1000)
			df = new DecimalFormat("#", DecimalFormatSymbols.getInstance(Locale.ROOT));
		return Double.parseDouble(df.format(val));
	}

	public static JSONObject getMeasurement(double val, String unit) {
		JSONObject res = new JSONObject();
		res.put("unit", unit);
		res.put("value", DashboardGroupHelper.formatDecimal(val));
		return res;
	}

	public static JSONObject getMeasurement(BINumeric val, String unit) {
		return getMeasurement(val.getNumeric(), unit);
	}

	/**
	 * Groups devices by GUI type, in the order each type is first seen. Each entry is named after
	 * the first device's summary name plus a count, e.g. "Load(3)". A device that is in two
	 * selected groups is counted twice.
	 */
	public static JSONArray toJSONDevicesSummary(List<DashboardGroup> selectedGroups) {
		JSONArray res = new JSONArray();
		Map<String, List<String>> devAttrs = new LinkedHashMap<String, List<String>>();
		for (DashboardGroup grp : selectedGroups) {
			for (DashboardDevice dev : grp.getDevices()) {
				String type = dev.getGUIDeviceType();
				String name = dev.getGUIDeviceTypeSummaryName();
				if (devAttrs.get(type) == null) {
					devAttrs.put(type, new ArrayList<String>());
				}
				devAttrs.get(type).add(name);
			}
		}
		for (String attrType : devAttrs.keySet()) {
			JSONObject obj = new JSONObject();
			obj.put("id", attrType);
			obj.put("name", devAttrs.get(attrType).get(0)
					+ "("
					+ devAttrs.get(attrType).size() + ")");

			res.put(obj);
		}
		return res;
	}

	/**
	 * Matches types without regard to case. Groups the caller may not view are skipped whole.
	 */
	public static List<DashboardDevice> getGroupDeviceOfType(List<DashboardGroup> selectedGroups, String devType,
			BTilePermissions perms)
			throws JSONException, IOException {
		List<DashboardDevice> selectedDevices = new ArrayList<DashboardDevice>();
		for (DashboardGroup grp : selectedGroups) {
			if (perms.hasPermissionToView(grp)) {
				for (DashboardDevice dev : grp.getDevices()) {
					if (dev.getGUIDeviceType().equalsIgnoreCase(devType)) {
						selectedDevices.add(dev);
					}
				}
			}
		}
		return selectedDevices;
	}

	public static JSONObject toJSONDevicesOfType(List<DashboardGroup> selectedGroups, String devType,
			BTilePermissions perms)
			throws JSONException, IOException {
		// The result always has "info" and "stateInfo". The device-related keys are added only
		// when at least one device matches.
		JSONObject devices = new JSONObject();
		List<DashboardDevice> selectedDevices = getGroupDeviceOfType(selectedGroups, devType, perms);
		// Lease failures are swallowed, so one failing device does not stop the others from being
		// leased.
		for (DashboardDevice dev : selectedDevices) {
			try {
				dev.lease();
			} catch (Exception e) {
			}
		}
		// Blocks the calling thread for two seconds after the leases are requested and before any
		// device value is read below.
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		boolean manageable = false;
		for (DashboardGroup grp : selectedGroups) {
			if (!grp.getManageable()) {
				manageable = true;
			}
		}
		JSONArray arr = new JSONArray();
		if (manageable) {
			arr.put(new JSONObject().put("name", "Warning").put("value",
					"Contains non-manageable devices, use LMCS to manage Group(s),Room(s)"));
		}
		devices.put("info", arr);
		devices.put("stateInfo", new JSONObject());
		if (selectedDevices.size() > 0) {

			JSONArray sharedParams = new JSONArray();
			// The shared parameter list is taken from the first device only, and every later
			// device is read with those same properties.
			List<SharedParamProperty> props = selectedDevices.get(0).getDeviceSharedParams();
			for (SharedParamProperty prop : props) {
				sharedParams.put(prop.toJSON(perms.getPermission()));
			}
			devices.put("sharedParams", sharedParams);
			for (DashboardDevice dev : selectedDevices) {
				devices.append("devices", dev.toJSONDevice());
			}
			// Starting with an empty array keeps "globalParams" present even when no parameter
			// qualifies; append then adds to it.
			devices.put("globalParams", new JSONArray());
			for (SharedParamProperty prop : props) {
				if (prop.isReadOnly(perms.getPermission()))
					continue;
				if (prop.dropdownOptions != null) {
					// Counts how many devices report each value of this dropdown property; devices
					// with no value are left out of the count.
					Map<String, Integer> statesCount = new LinkedHashMap<String, Integer>();

					for (DashboardDevice dev : selectedDevices) {
						BValue val = dev.getDeviceValue(prop.property);
						if (val == null)
							continue;
						String valStr = DashboardDeviceHelper.extractStringValueFromDeviceProperty(val);
						if (statesCount.containsKey(valStr)) {
							statesCount.put(valStr, statesCount.get(valStr) + 1);
						} else {
							statesCount.put(valStr, 1);
						}
					}
					if (statesCount.isEmpty())
						continue;
					statesCount = sortByValue(statesCount);
					// sortByValue orders by count ascending, so the last key is the most common
					// state. For example, {on:2, off:3} picks "off" with stateCount 3. Its sort is
					// stable, so on a tie the state that was counted first among the tied ones
					// comes last and wins.
					String currentState = (String) statesCount.keySet().toArray()[statesCount.size() - 1];
					Integer currentStateTotal = statesCount.get(currentState);
					JSONObject newGlobalParams = prop.toJSON(perms.getPermission());
					newGlobalParams.put("state", currentState);
					newGlobalParams.put("stateCount", currentStateTotal);
					devices.append("globalParams", newGlobalParams);

				}
			}
		}
		return devices;
	}

	/**
	 * Returns a new LinkedHashMap in ascending value order. Entries with equal values keep the
	 * order they had in the input map's iteration.
	 */
	public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
		List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(map.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
			public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
				return o1.getValue().compareTo(o2.getValue());
			}
		});

		Map<K, V> result = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> entry : list) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	/**
	 * Compares val with the high and low watt targets from the global config. Values between the
	 * two targets, or equal to either one, give "gray".
	 */
	public static String getColorForDensity(double val, double total) {
		BWSGlobalConfig config = BSegManBacnet.findService().getConfig();
		if (val > config.getHighWattTarget())
			return "red";
		if (val < config.getLowWattTarget())
			return "green";
		return "gray";
	}

	/**
	 * Only an exact match with target gives "gray".
	 */
	public static String getColorForWattage(double val, double target) {
		if (val > target)
			return "red";
		if (val < target)
			return "green";
		return "gray";
	}

	public static JSONObject toJSONLeaderInfo(DashboardGroup group, double value, BINumeric summation) {
		// The goal is value times the configured target lighting density, divided by 1000. For
		// example, 5000 with a density of 0.9 gives 4.5, reported in kW.
		double goalGroupWattage = ((value * BWSGlobalConfig.get().getTargetLightingDensity()) / 1000);
		BComponent comp = (BComponent) group;
		JSONObject member = new JSONObject();
		member.put("id", DashboardOpStation.createUniqueId(comp));
		member.put("name", group.getGUIDisplayName());
		JSONObject usage = DashboardGroupHelper.getMeasurement(summation, "kW");
		member.put("usage", usage);
		usage = DashboardGroupHelper.getMeasurement(goalGroupWattage, "kW");
		member.put("goalUsage", usage);
		return member;
	}

	public static JSONObject toJSONListGroupWithChildren(DashboardGroup group) throws JSONException, IOException {
		// The list form's own "children" is removed before the children are added as mini groups.
		// With org.json accumulate, one child leaves "children" as a single object, two or more
		// make an array, and with no children the key is absent.
		JSONObject res = group.toJSONListGroup();
		res.remove("children");
		for (DashboardGroup child : group.getChildGroups()) {
			res.accumulate("children", toJSONMiniGroup(child));
		}
		return res;
	}

	/**
	 * Filled once by the static initializer when the class loads.
	 */
	static Map<String, List<SharedParamProperty>> sharedLookup = new LinkedHashMap<String, List<SharedParamProperty>>();
	static {
		sharedLookup.put("rc", BLMLoad.sharedParams);
	}

	public static JSONObject toJSONGroupsViewModel(DashboardGroup group, DashboardFilter filter, double value,
			double area, BTilePermissions perms) throws JSONException, IOException {
		// Root and custom-root groups are shown without a permission check. Any other group the
		// caller may not view yields an empty object.
		if (!group.isRoot() && !group.isCustomRoot() && !perms.hasPermissionToView(group)) {
			return new JSONObject();
		}
		JSONObject res = toJSONMiniGroup(group);
		JSONArray parents = toJSONParentsMiniGroup(group, perms);
		if (!group.isRoot() && !group.isCustomRoot()) {
			if (parents.length() == 0) {
				parents.put(toJSONMiniGroup(getRootGroup(group.isCustom())));
			}
		}
		res.put("parents", parents);
		// Usage and area are left out for the custom root, and for the custom group whose
		// component name is "NetworkGroups".
		if (!group.isCustomRoot() && (!group.isCustom() || !((BComponent) group).getName().equals("NetworkGroups"))) {
			JSONObject max = DashboardGroupHelper.getMeasurement(value, "kW");
			res.put("totalUsage", max);
			max = DashboardGroupHelper.getMeasurement(area, "square feet");
			res.put("area", max);
		}
		res.put("total", group.getChildGroups().size());
		res.put("groupType", "Objects");
		res.put("type", group.getGuiType());
		if (group instanceof BWSNetworkBridge) {
			res.put("serial", ((BWSNetworkBridge) group).getSerialNumber());
		}
		if (group instanceof BLMCP) {
			res.put("serial", ((BLMCP) group).getSerialNumber());
		}
		Set<DashboardGroup> filteredGroups = new LinkedHashSet<DashboardGroup>();
		Set<DashboardGroup> allGroups;
		// When the root itself is not viewable but the permissions list some groups, those groups
		// are listed in place of the root's children.
		if (group.isRoot() && (perms.getDashboardGroups().size() != 0)
				&& !perms.hasPermissionToView(group)) {
			allGroups = perms.getDashboardGroups();
		} else {
			allGroups = group.getChildGroups();
		}
		int cnt = 0;

		// Seeding an empty array makes accumulate append to it, so "groups" is always an array,
		// even with zero or one entry.
		res.put("groups", new JSONArray());
		filteredGroups = allGroups;
		if (filter != null)
			filteredGroups = filter.filter(allGroups);
		for (DashboardGroup grp : filteredGroups) {
			if (perms.hasPermissionToView(grp))
				res.accumulate("groups", grp.toJSONListGroup());
			// The count covers every filtered group, including the ones left out of "groups" for
			// lack of permission.
			cnt++;
		}
		res.put("showing", cnt);
		return res;
	}

	/**
	 * Takes the first DashboardGroup under the "Groups" folder, or under "GroupsCustom" when
	 * isCustom is set. Returns null if that folder holds no group.
	 */
	public static DashboardGroup getRootGroup(boolean isCustom) {
		BComponent groupsRoot = BSegManBacnet.getRootFolder("Groups");
		if (isCustom)
			groupsRoot = BSegManBacnet.getRootFolder("GroupsCustom");
		DashboardGroup[] groups = (DashboardGroup[]) groupsRoot.getChildren(DashboardGroup.class);
		if (groups.length >= 1)
			return groups[0];
		return null;
	}

	public static JSONObject toJSONGroup(DashboardGroup group, BTilePermissions perms) throws JSONException,
			IOException {
		if (!perms.hasPermissionToView(group)) {
			return new JSONObject();
		}
		JSONObject res = group.toJSONListGroup();
		JSONArray children = new JSONArray();
		for (DashboardGroup child : group.getChildGroups()) {
			children.put(child.toJSONListGroup());
		}
		JSONArray parents = toJSONParentsMiniGroup(group, perms);
		// Uses the first viewable parent; if there is none, the matching root group stands in as
		// the parent.
		res.put("parent", parents.length() > 0 ? parents.get(0) : toJSONMiniGroup(getRootGroup(group.isCustom())));
		res.put("children", children);
		Set<DashboardDevice> devices = group.getDevices();
		JSONArray array = new JSONArray();
		for (DashboardDevice dev : devices) {
			array.put(dev.toJSONMiniDevice());
		}
		res.put("devices", array);
		res.put("devicessummary", DashboardDeviceHelper.toJSONDeviceSummary(devices));
		res.put("schedules", DashboardScheduleHelper.getSchedulesForGroup(group));
		res.put("containsGroups", toJSONContainsGroups(group));
		res.put("memberOfGroups", toJSONMemberGroups(group));
		return res;
	}

	/**
	 * Finds the other custom groups that share at least one child with this group. The HashSet
	 * removes duplicates, so the output order is not fixed.
	 */
	public static JSONArray toJSONContainsGroups(DashboardGroup group) throws JSONException, IOException {
		JSONArray res = new JSONArray();
		Set<DashboardGroup> containedGrps = new HashSet<DashboardGroup>();
		for (DashboardGroup child : group.getChildGroups()) {
			for (DashboardGroup parent : child.getParentGroups()) {
				if (parent != group && parent.isCustom()) {
					containedGrps.add(parent);
				}
			}
		}
		for (DashboardGroup contains : containedGrps) {
			res.put(toJSONListGroupWithChildren(contains));
		}
		return res;
	}

	/**
	 * BACnet devices are given the servlet's device node. If that call throws, the node stays an
	 * empty object with only "state" set. Other groups recurse through their child groups, so the
	 * whole subtree is built in one call, and every node is marked "closed".
	 */
	public static JSONObject toJstreeJSONSingleGroup(DashboardGroup group) {
		JSONObject res0 = new JSONObject();
		if (group instanceof BBacnetDevice) {
			try {
				res0 = BGUIServlet.jsonGetDeviceString((BBacnetDevice) group, null, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String title = group.getGUIDisplayName();
			res0.put("data", title);
			JSONObject attr = new JSONObject();
			attr.put("id", group.getHandleOrd().toString());
			attr.put("rel", "folder");
			attr.put("title", group.getSlotPathOrd().toString());
			attr.put("type", "group");
			attr.put("icon", group.getIconURL());
			attr.put("isCustom", group.isCustom());
			attr.put("ntype", group.getIconNType());
			res0.put("attr", attr);
			if (!group.getChildGroups().isEmpty()) {
				JSONArray res1 = new JSONArray();
				for (DashboardGroup child : group.getChildGroups()) {
					res1.put(toJstreeJSONSingleGroup(child));
				}
				res0.put("children", res1);
			}
		}
		res0.put("state", "closed");
		return res0;
	}

	/*
	 * all root groups
	 */
	public static JSONArray toJstreeJSON(DashboardGroup group) {
		JSONArray res = new JSONArray();
		for (DashboardGroup root : group.getChildGroups()) {
			// Network groups are left out of this tree and are served by netGrpToJstreeJSON
			// instead.
			if (root.getGUIDisplayName().equals("NetworkGroups")) {
				continue;
			}
			res.put(toJstreeJSONSingleGroup(root));
		}
		return res;
	}

	/**
	 * Unlike the tree form, this does not recurse into children. It adds the group number, cast to
	 * int, so any fraction is truncated.
	 */
	public static JSONObject netGrpToJstreeJSONSingleGroup(DashboardGroup group) {
		JSONObject res0 = new JSONObject();
		if (group instanceof BBacnetDevice) {
			try {
				res0 = BGUIServlet.jsonGetDeviceString((BBacnetDevice) group, null, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String title = group.getGUIDisplayName();
			int groupNo = (int) group.getGroupNumber();
			res0.put("data", title);
			res0.put("groupNumber", groupNo);
			JSONObject attr = new JSONObject();
			attr.put("id", group.getHandleOrd().toString());
			attr.put("title", title);
			attr.put("type", "group");
			attr.put("icon", group.getIconURL());
			attr.put("isCustom", group.isCustom());
			attr.put("ntype", group.getIconNType());
			res0.put("attr", attr);
		}
		return res0;
	}

	/*
	 * all root groups for all network groups properties
	 */

	public static JSONArray netGrpToJstreeJSON(DashboardGroup group) {
		JSONArray res = new JSONArray();
		// look for root and get groups under root
		for (DashboardGroup root : group.getChildGroups()) {
			// Only the direct children of each "NetworkGroups" root are listed, flattened into one
			// array.
			if (root.getGUIDisplayName().equals("NetworkGroups")) {
				if (root.getChildGroups().isEmpty()) {
					continue;
				} else {
					for (DashboardGroup subGroup : root.getChildGroups()) {
						res.put(netGrpToJstreeJSONSingleGroup(subGroup));
					}
				}
			}
		}
		return res;
	}

	/**
	 * The id comes from DashboardOpStation.createUniqueId, and the group must be a BComponent for
	 * the cast to succeed.
	 */
	public static JSONObject toJSONMiniGroup(DashboardGroup group) {
		JSONObject obj = new JSONObject();
		obj.put("id", DashboardOpStation.createUniqueId((BComponent) group));
		obj.put("name", group.getGUIDisplayName());
		obj.put("isRoot", group.isRoot());
		obj.put("isCustomRoot", group.isCustomRoot());
		obj.put("isCustom", group.isCustom());
		return obj;
	}
}
