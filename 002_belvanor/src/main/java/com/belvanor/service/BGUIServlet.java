/*
 * Dispatches each GUI request on the path segment after the servlet name: SegMan report calls go
 * to SegmanReports, an LMCS upload starts a BTaskLmcsImport job, BACnet port settings are read or
 * written through NetworkUtil, and a group's BACnet export is read or toggled. Any other route is
 * offered to a lazily built EnergyTrackLite, which the public jstree and export-status helpers
 * here serve. Every failure inside the dispatch is logged and answered as a JSON error.
 */
package com.belvanor.service;

import com.belvanor.component.GroupBacnetExportType;
import com.belvanor.dashboard.BDashboardServlet;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.dashboard.DashboardGroupHelper;
import com.belvanor.dashboard.URLConsumer;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.device.Displayable;
import com.belvanor.jobs.BTaskLmcsImport;
import com.belvanor.util.NetworkUtil;
import com.belvanor.util.SegmanReports;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.export.BBacnetPointDescriptor;
import javax.baja.file.BIFile;
import javax.baja.hx.HxOp;
import javax.baja.job.BJobService;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.security.BPermissions;
import javax.baja.security.PermissionException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BWebServlet;
import javax.baja.web.WebOp;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The module's GUI servlet ("/gui/..."): the SegMan report requests
 * (segman2ReportStart, segman2ReportStatus, segman2Report) and the EnergyTrack
 * requests ("/gui/das..."), the LMCS import upload ("/gui/lmcsImport"), the BACnet ports ("/gui/bacnetNetworks")
 * and the BACnet export of a group's points, with the helpers that the GUI code shares.
 */
public class BGUIServlet
		extends BWebServlet
{
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

	@Override
	public Type getType()
	{
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(BGUIServlet.class);

	private static final Log log = Log.getLog("com.belvanor.service");

	/** Location name of the bridges that have none. */
	private static final String NO_LOCATION = "No Location";

	/**
	 * Built on first use by getEnergyTrack and then shared by all requests to this servlet.
	 */
	private EnergyTrackLite energyTrack = null;

	public BGUIServlet()
	{
		// onService compares the first path segment against this name, ignoring case, and rejects
		// any other.
		setServletName("gui");
	}

////////////////////////////////////////////////////////////////
// Requests
////////////////////////////////////////////////////////////////

	public void doGet(WebOp op) throws IOException, ServletException
	{
		// GET and POST take the same route; only bacnetNetworks looks at the method.
		onService(op);
	}

	public void doPost(WebOp op) throws IOException, ServletException
	{
		onService(op);
	}

	private void onService(WebOp op) throws IOException, ServletException
	{
		try
		{
			HttpServletRequest request = op.getRequest();
			String pathInfo = request.getPathInfo();
			// An empty path or a bare "/" gets a 404 before any parsing.
			if (pathInfo == null || pathInfo.length() == 0 || pathInfo.equals("/"))
			{
				returnError(op, HttpServletResponse.SC_NOT_FOUND, "Not found", "no route");
				return;
			}

			URLConsumer consumer = new URLConsumer(pathInfo);
			if (!consumer.pop().equalsIgnoreCase(getServletName()))
			{
				// Thrown inside the try, so the catch below turns it into a 500 JSON error instead
				// of passing it to the container.
				throw new ServletException("Unsupported Servlet Name");
			}

			// The route is whatever remains of the path once the servlet-name segment has been
			// popped.
			String route = consumer.toPath();
			if (route.equalsIgnoreCase("segman2ReportStart"))
			{
				SegmanReports.segman2ReportStart(op);
			}
			else if (route.equalsIgnoreCase("segman2ReportStatus"))
			{
				SegmanReports.segman2ReportStatus(op);
			}
			else if (route.equalsIgnoreCase("segman2Report"))
			{
				SegmanReports.segman2Report(op);
			}
			else if (route.equalsIgnoreCase("lmcsImport"))
			{
				// upload of an LMCS XML file ("file"), imported by a BTaskLmcsImport job
				HxOp hxop = new HxOp(op);
				BIFile file = hxop.getFile("file");
				if (file == null) { returnError(op, HttpServletResponse.SC_BAD_REQUEST, "No file uploaded", "missing file field"); return; }
				// The job runs under the requesting user's context. The "wipeExistingGroups" form
				// value is passed on unparsed.
				BOrd job = BJobService.getService().submit(new BTaskLmcsImport(file, hxop.getFormValue("wipeExistingGroups")), new BasicContext(op.getUser()));
				op.setContentType("application/json");
				// The job's ord is returned so that the client can follow the import.
				op.getWriter().println(new JSONObject().put("success", "LMCS import has been started!").put("job", job.toString()).toString(3));
			}
			else if (route.equalsIgnoreCase("bacnetNetworks"))
			{
				// the BACnet IP and MS/TP ports; a POST of id, property and value changes one setting
				op.setContentType("application/json");
				// Writing requires admin-write on the BACnet network, or on the station when no
				// network exists; reading needs no such check.
				if (request.getMethod().equalsIgnoreCase("POST"))
				{
					BBacnetNetwork network = BSegManBacnet.findBACnetService();
					BComponent target = network != null ? network : Sys.getStation();
					if (!hasAdminWrite(op, target)) { returnError(op, HttpServletResponse.SC_FORBIDDEN, "Forbidden", "no admin write"); return; }
					op.getWriter().println(new JSONObject().put("result", NetworkUtil.updateBacnetProperty(request.getParameter("id"), request.getParameter("property"), request.getParameter("value"))).toString(3));
				}
				else
					op.getWriter().println(NetworkUtil.getAllNetworksJSON().toString(3));
			}
			else if (route.equalsIgnoreCase("bacnetExportStatus") || route.equalsIgnoreCase("bacnetExportToggle"))
			{
				// the BACnet export of a group's points (id: the group's ord); the toggle sets one (key) to
				// disabled, enabled, writable or writeall (status)
				DashboardGroup group = (DashboardGroup) BOrd.make(request.getParameter("id")).get(Sys.getStation(), new BasicContext(op.getUser()));
				// Only the toggle checks admin-write. An ord that resolves to something other than
				// a DashboardGroup fails the cast and ends in the 500 handler.
				if (route.equalsIgnoreCase("bacnetExportToggle") && !hasAdminWrite(op, (BComponent) group)) { returnError(op, HttpServletResponse.SC_FORBIDDEN, "Forbidden", "no admin write"); return; }
				if (route.equalsIgnoreCase("bacnetExportToggle"))
					GroupBacnetExportType.toggleExport(group, request.getParameter("key"), request.getParameter("status"));
				op.setContentType("application/json");
				op.getWriter().println(GroupBacnetExportType.exportStatus(group).toString(3));
			}
			else if (!getEnergyTrack().handleEnergyTrackRequest(op))
			{
				returnError(op, HttpServletResponse.SC_NOT_FOUND, "Unknown route: " + pathInfo, "no route");
			}
		}
		catch (Exception e)
		{
			log.error("GUI request failed", e);
			// The exception's message becomes the user-facing text and its toString the detailed
			// message.
			returnError(op, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage(), e.toString());
		}
	}

	/**
	 * Synchronized so that concurrent first requests cannot build two EnergyTrackLite instances.
	 */
	private synchronized EnergyTrackLite getEnergyTrack()
	{
		if (energyTrack == null)
		{
			energyTrack = new EnergyTrackLite(this);
		}
		return energyTrack;
	}

	/** Whether the op's user may change the target's settings. */
	private static boolean hasAdminWrite(WebOp op, BComponent target)
	{
		// check throws PermissionException when the right is missing; that exception is mapped to
		// false here.
		try { op.getUser().check(target, BPermissions.adminWrite); return true; }
		catch (PermissionException e) { return false; }
	}

	private static void returnError(WebOp op, int statusCode, String message, String detailedErrorMessage) throws IOException
	{
		// The JSON content type is set before BDashboardServlet writes the error body.
		op.getResponse().setContentType("application/json");
		BDashboardServlet.returnError(op, statusCode, message, detailedErrorMessage);
	}

////////////////////////////////////////////////////////////////
// Devices by location (EnergyTrack tree)
////////////////////////////////////////////////////////////////

	/**
	 * The network bridges whose location is the given one (NO_LOCATION: the bridges without one).
	 */
	public List getDevicesUnderLocation(String location)
	{
		List<BWSNetworkBridge> devices = new ArrayList<BWSNetworkBridge>();
		BBacnetNetwork network = BSegManBacnet.findBACnetService();
		// Returns an empty list when there is no BACnet network or no location.
		if (network == null || location == null) return devices;

		for (BWSNetworkBridge bridge : network.getChildren(BWSNetworkBridge.class))
		{
			// The request's location is trimmed and compared ignoring case against the trimmed
			// bridge location. For example, " north " matches a bridge located at "North", and "No
			// Location" matches the bridges with a blank location.
			if (locationOf(bridge).equalsIgnoreCase(location.trim()))
			{
				devices.add(bridge);
			}
		}
		return devices;
	}

	/**
	 * Writes the jstree of the locations, each with its network bridges.
	 */
	public void jsonDevicesByLocation(WebOp op) throws IOException
	{
		// The LinkedHashMap keeps the locations in the order their first bridge was found, which
		// is the order of the tree.
		Map<String, JSONArray> locations = new LinkedHashMap<String, JSONArray>();
		BBacnetNetwork network = BSegManBacnet.findBACnetService();
		if (network != null)
		{
			for (BWSNetworkBridge bridge : network.getChildren(BWSNetworkBridge.class))
			{
				String location = locationOf(bridge);
				if (!locations.containsKey(location)) locations.put(location, new JSONArray());
				// Bridge nodes are added without their child groups (withChildren false), so the
				// tree stays one level deep below each location.
				locations.get(location).put(jsonGetDeviceString(bridge, location, false));
			}
		}

		JSONArray tree = new JSONArray();
		for (Map.Entry<String, JSONArray> entry : locations.entrySet())
		{
			JSONObject node = new JSONObject();
			node.put("data", entry.getKey());
			JSONObject attr = new JSONObject();
			attr.put("id", entry.getKey());
			attr.put("rel", "folder");
			attr.put("title", entry.getKey());
			attr.put("name", entry.getKey());
			attr.put("type", "location");
			attr.put("ntype", "location");
			node.put("attr", attr);
			node.put("children", entry.getValue());
			// Location nodes start collapsed.
			node.put("state", "closed");
			tree.put(node);
		}

		op.setContentType("application/json");
		PrintWriter out = op.getWriter();
		out.println(tree.toString(3));
		out.flush();
	}

	private static String locationOf(BWSNetworkBridge bridge)
	{
		String location = bridge.getLocation();
		// Null, empty or all-blank locations are grouped under NO_LOCATION.
		return (location == null || location.trim().length() == 0) ? NO_LOCATION : location.trim();
	}

	/**
	 * A jstree node for a device.
	 *
	 * @param device       the device
	 * @param location     the location node it is shown under, or null
	 * @param withChildren add the device's child groups as child nodes
	 */
	public static JSONObject jsonGetDeviceString(BBacnetDevice device, String location, boolean withChildren)
	{
		JSONObject res = new JSONObject();
		String title = device.getDisplayName(null);
		String ntype = "device";
		String icon = "";
		if (device instanceof Displayable)
		{
			ntype = ((Displayable) device).getDeviceType();
			icon = ((Displayable) device).getIconURL();
		}
		// When a device is both Displayable and a DashboardGroup, the group's title, type and icon
		// replace the Displayable ones.
		if (device instanceof DashboardGroup)
		{
			DashboardGroup group = (DashboardGroup) device;
			title = group.getGUIDisplayName();
			ntype = group.getIconNType();
			icon = group.getIconURL();
		}
		res.put("data", title);

		JSONObject attr = new JSONObject();
		// The node id is the handle ord, while the title carries the absolute ord.
		attr.put("id", String.valueOf(device.getHandleOrd()));
		attr.put("rel", "device");
		attr.put("title", String.valueOf(device.getAbsoluteOrd()));
		attr.put("name", device.getName());
		attr.put("type", "device");
		attr.put("icon", icon);
		attr.put("ntype", ntype);
		if (device instanceof DashboardGroup)
			attr.put("isCustom", ((DashboardGroup) device).isCustom());
		if (device instanceof Displayable)
			attr.put("serial", ((Displayable) device).getSerialNumber());
		if (location != null)
			attr.put("location", location);
		res.put("attr", attr);

		if (withChildren && device instanceof DashboardGroup)
		{
			JSONArray children = new JSONArray();
			for (DashboardGroup child : ((DashboardGroup) device).getChildGroups())
			{
				children.put(DashboardGroupHelper.toJstreeJSONSingleGroup(child));
			}
			// The "children" key is left out when the group has no child groups.
			if (children.length() > 0) res.put("children", children);
		}
		return res;
	}

////////////////////////////////////////////////////////////////
// BACnet export
////////////////////////////////////////////////////////////////

	/**
	 * How an exported point may be written over BACnet: "writeall" (in1..in16),
	 * "writable" (some inputs) or "enabled" (exported, read only).
	 */
	public static String getControlStatus(BBacnetPointDescriptor descriptor)
	{
		// A null descriptor, or one with no writable setting, counts as read-only "enabled".
		String writable = descriptor == null ? null : descriptor.getBacnetWritable();
		if (writable == null) return "enabled";
		writable = writable.trim();
		if (writable.length() == 0 || writable.equalsIgnoreCase("no")) return "enabled";

		int inputs = 0;
		for (String in : writable.split(","))
		{
			// Only entries matching in1 to in16 are counted, after trimming and lowercasing. For
			// example, "in1, IN8, in17" counts 2, since in17 is ignored.
			if (in.trim().toLowerCase().matches("in([1-9]|1[0-6])")) inputs++;
		}
		if (inputs == 0) return "enabled";
		// A count of 16 gives "writeall", a count from 1 to 15 gives "writable", and a list with
		// no valid input such as "in0" falls back to "enabled".
		return inputs >= 16 ? "writeall" : "writable";
	}

	/**
	 * getControlStatus in words, for the reports.
	 */
	public static String getControlStatusTranslated(BBacnetPointDescriptor descriptor)
	{
		String status = getControlStatus(descriptor);
		if (status.equals("writeall")) return "Write All";
		if (status.equals("writable")) return "Writable";
		// "enabled", and so every descriptor without write access, maps to "Read Only".
		return "Read Only";
	}

////////////////////////////////////////////////////////////////
// Util
////////////////////////////////////////////////////////////////

	/**
	 * Replace every occurrence of find in source (no regular expressions).
	 */
	public static String strReplace(String source, String find, String replace)
	{
		// A null source, or a null or empty find, returns the source unchanged; a null replace
		// removes every occurrence of find.
		if (source == null || find == null || find.length() == 0) return source;
		return source.replace(find, replace == null ? "" : replace);
	}
}
