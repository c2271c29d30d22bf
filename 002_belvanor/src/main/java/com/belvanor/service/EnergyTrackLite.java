/*
 * Serves the EnergyTrack web requests that BGUIServlet forwards, and manages the interval history
 * extensions on the control points of each BWSNetworkBridge under the BACnet service.
 * handleEnergyTrackRequest reloads the properties config and then dispatches on keywords in the
 * request path to XML or JSON writers. Logging toggles, history deletion and interval or capacity
 * updates all walk each bridge's points through the point names in an EnergyTrackLite context's
 * pointMapping. The graph request reads each point's history as hourly rollup averages over the
 * last 24 hours, sums them per hour across bridges and points, and writes them as JSON with a
 * baseline from the bridges' standards.
 */
package com.belvanor.service;

import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.enums.BEnergyTrackLiteContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.baja.collection.BICollection;
import javax.baja.collection.BIList;
import javax.baja.control.BBooleanPoint;
import javax.baja.control.BControlPoint;
import javax.baja.history.BCapacity;
import javax.baja.history.BCollectionInterval;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistoryService;
import javax.baja.history.HistoryNotFoundException;
import javax.baja.history.db.BHistoryDatabase;
import javax.baja.history.ext.BBooleanIntervalHistoryExt;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.history.ext.BNumericIntervalHistoryExt;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BasicContext;
import javax.baja.sys.NoSuchSlotException;
import javax.baja.sys.Sys;
import javax.baja.util.BFormat;
import javax.baja.web.WebOp;

public class EnergyTrackLite
{
	/**
	 * Set only by the servlet constructor; requests that fall through to the device listing or ask
	 * for components by location need it.
	 */
	private BGUIServlet servlet = null;
	private static Log log = Log.getLog("com.belvanor.service");

	private static final int NUM_HOURS_FOR_HISTORY_REQUEST = 24;
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in an int.
	 */
	private static final int NUM_MILLIS_FOR_HISTORY_REQUEST = (1000 * 60 * 60 * NUM_HOURS_FOR_HISTORY_REQUEST);

	/**
	 * Shared by all handlers; it is replaced on every /das request through updateConfig, so
	 * property edits apply without rebuilding this object.
	 */
	private Properties config;

	public EnergyTrackLite(BGUIServlet servlet)
	{
		// Runs the no-argument constructor first so the config is loaded before the servlet is
		// stored.
		this();
		this.servlet = servlet;
	}

	public EnergyTrackLite()
	{
		try
		{
			// If loading throws, the stack trace is printed and config keeps its previous value,
			// which is null on construction.
			this.config = BSegManBacnet.findService().loadConfig();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/*
	 * Handles the EnergyTrack HTTP request passed on by BGUIServlet ("/gui/das...").
	 */
	public boolean handleEnergyTrackRequest(WebOp op) throws IOException
	{
		boolean handled = false;
		String path = op.getRequest().getRequestURI();

		// The match is a substring test, so "/das" anywhere in the URI counts, not only as a path
		// prefix.
		int c = path.indexOf("/das");
		if (c > -1)
		{
			// Reloaded before dispatch so every branch below sees the current properties.
			updateConfig();
			// Keywords are tested in this order and the first hit wins; the graph parameter is
			// checked only when no keyword matched, and anything else gets the device listing.
			if (path.indexOf("availablecontexts") > -1)
				xmlActiveContexts(op);
			else if (path.indexOf("companylogo") > -1)
				xmlCompanyLogo(op);
			else if (path.indexOf("togglelogging") > -1)
				toggleRoomLogging(op);
			else if (path.indexOf("deletehistory") > -1)
				deleteHistory(op);
			else if (path.indexOf("checkintervals") > -1)
				jsonCheckIntervals(op);
			else if (op.getRequest().getParameter("graph") != null)
				xmlGraphBridge(op);
			else
				servlet.jsonDevicesByLocation(op);

			// Returns false only when "/das" is absent, letting the servlet handle the request
			// itself.
			handled = true;
		}

		return handled;
	}

	public BHistoryExt addHistory(BControlPoint point)
	{
		// Creates new histories enabled; an existing history is returned without changing its
		// enabled state.
		return this.addHistory(point, true);
	}

	public BHistoryExt addHistory(BControlPoint point, boolean isEnabled)
	{
		// Histories live in a slot named "<point name>_History", the same name the update, toggle
		// and delete methods look up.
		String historyName = point.getName().toString() + "_History";

		if (point == null || historyName == null || historyName.equals(""))
		{
			return null;
		}
		// An existing extension is returned as is, so interval, capacity and enabled flag are
		// applied only when the extension is first created.
		BHistoryExt hist = (BHistoryExt) point.get(historyName);
		if (hist == null)
		{

			// Boolean points get a boolean interval extension; every other point type gets a
			// numeric one.
			if (point instanceof BBooleanPoint)
			{
				hist = new BBooleanIntervalHistoryExt();
			}
			else
			{
				hist = new BNumericIntervalHistoryExt();
			}

			hist.setHistoryName(BFormat.make("%parent.parent.parent.name%_%parent.name%"));
			hist.setEnabled(isEnabled);
			// The property is in minutes: the default "15" becomes 15 * 60 = 900 seconds.
			BRelTime testInterval = BRelTime.makeSeconds(
					Integer.parseInt(config.getProperty("etlitehistoryinterval", "15")) * 60);
			BCollectionInterval interval = BCollectionInterval.make(testInterval);
			BHistoryConfig hconfig = hist.getHistoryConfig();
			hconfig.setInterval(interval);
			// The interval is written both into the history config and into the extension's own
			// "interval" slot.
			hist.set("interval", testInterval);

			BCapacity tempCapacity = null;

			// With isLMAM true the history keeps at most etlitemaxrecords records (500 by
			// default); otherwise it is unbounded.
			if (BSegManBacnet.findService().isLMAM())
			{
				tempCapacity = BCapacity.makeByRecordCount(
						Integer.parseInt(config.getProperty("etlitemaxrecords", "500")));
			}
			else
			{
				tempCapacity = BCapacity.UNLIMITED;
			}

			hconfig.setCapacity(tempCapacity);

			// Adding the extension to the point is what makes it active; before this it is only a
			// detached object.
			point.add(historyName, hist);
		}
		return hist;
	}

	public static void updateIntervalOnHistories(double minutes)
	{
		BWSNetworkBridge bridges[] = (BWSNetworkBridge[]) BSegManBacnet.findBACnetService().getChildren(BWSNetworkBridge.class);
		BControlPoint cp;

		for (int i = 0; i < bridges.length; i++)
		{
			BWSNetworkBridge bridge = bridges[i];

			// Walks every context by ordinal, using the range of the total context to learn how
			// many ordinals exist.
			for (int contextCount = 0; contextCount < BEnergyTrackLiteContext.total.getRange().getOrdinals().length; contextCount++)
			{
				BEnergyTrackLiteContext context = BEnergyTrackLiteContext.make(contextCount);
				// Any exception, such as a missing point or history slot, silently skips the
				// remaining points of this context on this bridge and moves on to the next
				// context.
				try
				{
					String points[] = context.pointMapping;
					for (int j = 0; j < points.length; j++)
					{
						String point = points[j];
						cp = (BControlPoint) bridge.getPoints().get(point);
						// set interval
						BHistoryExt hExt = (BHistoryExt) cp.get(cp.getName().toString() + "_History");
						// Fractional minutes are truncated to whole seconds: 7.5 minutes becomes
						// 450 seconds, 0.01 minutes becomes 0.
						BRelTime testInterval = BRelTime.makeSeconds((int) (minutes * 60));
						BCollectionInterval interval = BCollectionInterval.make(testInterval);
						hExt.getHistoryConfig().setInterval(interval);
						hExt.set("interval", testInterval);

					}
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Follows the same walk as updateIntervalOnHistories but changes only the capacity, and only
	 * on history extensions that already exist.
	 */
	public static void updateMaxRecordsOnHistories(double maxRecords)
	{
		BWSNetworkBridge bridges[] = (BWSNetworkBridge[]) BSegManBacnet.findBACnetService().getChildren(BWSNetworkBridge.class);
		BControlPoint cp;
		for (int i = 0; i < bridges.length; i++)
		{
			BWSNetworkBridge bridge = bridges[i];

			for (int contextCount = 0; contextCount < BEnergyTrackLiteContext.total.getRange().getOrdinals().length; contextCount++)
			{
				BEnergyTrackLiteContext context = BEnergyTrackLiteContext.make(contextCount);
				try
				{
					String points[] = context.pointMapping;
					for (int j = 0; j < points.length; j++)
					{
						String point = points[j];
						cp = (BControlPoint) bridge.getPoints().get(point);
						// set capacity
						BHistoryExt hExt = (BHistoryExt) cp.get(cp.getName().toString() + "_History");

						// The count is truncated to an int, so 499.9 becomes a capacity of 499
						// records.
						BCapacity c = BCapacity.makeByRecordCount((int) maxRecords);
						hExt.getHistoryConfig().setCapacity(c);
					}
				}
				catch (Exception e)
				{
				}
			}
		}

	}

	/**
	 * Enables or disables logging on each mapped point of one bridge, creating the history
	 * extension first when it is missing; returns true if at least one point was found.
	 */
	public boolean toggleLoggingForRoom(BEnergyTrackLiteContext context, BWSNetworkBridge bridge, boolean isEnabled)
			throws IOException
	{
		boolean changed = false; // each point of the context (total: lights and plugs)
		try
		{
			String points[] = context.pointMapping;
			for (int i = 0; i < points.length; i++)
			{
				BControlPoint point = null;
				String p = points[i];

				point = (BControlPoint) bridge.getPoints().get(p);

				if (point != null)
				{
					BHistoryExt history = addHistory(point);
					// addHistory creates new extensions enabled, so this call is what applies a
					// disable request to them.
					history.setEnabled(isEnabled);
					log.message("Point for " + context.toString() + " and bridge " + bridge.getName() + " was set to "
							+ isEnabled);
					changed = true;
				}
				else
				{
					log.message("Point for " + context.toString() + " and bridge " + bridge.getName() + " was null");
				}
			}
		}
		catch (NoSuchSlotException e)
		{
			log.error("Tried to set logging value " + isEnabled + " to " + bridge.getName() + " with context "
					+ context.toString() + " and failed");
		}
		return changed;
	}

	/**
	 * Returns the number of bridges on which at least one point was toggled, not the number of
	 * points.
	 */
	public int toggleAllRooms(BEnergyTrackLiteContext context, boolean isEnabled) throws IOException
	{
		int changed = 0;

		BWSNetworkBridge[] children = (BWSNetworkBridge[]) BSegManBacnet.findBACnetService().getChildren(BWSNetworkBridge.class);
		for (int b = 0; b < children.length; b++)
		{
			BWSNetworkBridge bridge = children[b];
			changed += toggleLoggingForRoom(context, bridge, isEnabled) ? 1 : 0;
		}
		return changed;
	}

	private void updateConfig()
	{
		try
		{
			config = BSegManBacnet.findService().loadConfig();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private void xmlCompanyLogo(WebOp op) throws IOException
	{
		PrintWriter out = op.getWriter();
		op.setContentType("text/xml");
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		out.write("<response>");
		out.write("<company>");
		out.write("<image>");

		// Writes the mainhomeimage property inside a CDATA section.
		String logo = (String) config.getProperty("mainhomeimage");
		logo = "<![CDATA[" + logo + "]]>";
		out.write(logo);

		out.write("</image>");
		out.write("</company>");
		out.write("</response>");
	}

	private void toggleRoomLogging(WebOp op) throws IOException
	{
		PrintWriter out = op.getWriter();
		op.setContentType("text/html");
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		String id;
		List<BEnergyTrackLiteContext> contexts = new ArrayList<>();
		int changed = 0;

		// Context names come from the repeated "context" parameter, defaulting to total.
		contexts = getContextsFromOp(op);

		// The id and enabled parameters are required; a missing one fails at trim().
		id = op.getRequest().getParameter("id").trim();
		// Only "true", in any case, enables; every other value disables.
		boolean isEnabled = (new Boolean(op.getRequest().getParameter("enabled").trim())).booleanValue();

		out.write("<response>");
		for (int c = 0; c < contexts.size(); c++)
		{
			BEnergyTrackLiteContext context = contexts.get(c);
			changed = 0;
			// With id "all" every bridge is toggled and the response gets one context element with
			// the changed count; otherwise the id, ntype and name parameters select the bridges
			// and no element is written.
			if (id.compareToIgnoreCase("all") == 0)
			{
				changed = toggleAllRooms(context, isEnabled);
				out.write("<context name='" + context.toString() + "' changed='" + changed + "'/>");
			}
			else
			{
				List components = getComponentsFromOp(op);
				for (int i = 0; i < components.size(); i++)
				{
					BComponent comp = (BComponent) components.get(i);
					if (comp instanceof BWSNetworkBridge)
					{
						BWSNetworkBridge bridge = (BWSNetworkBridge) comp;
						toggleLoggingForRoom(context, bridge, isEnabled);
					}
					else
					{
						log.error("ET request had invalid device type. (expecting BWSNetworkBridge)");
					}
				}
			}
		}
		out.write("</response>");
		out.flush();
		out.close();
	}

	/**
	 * Mirrors toggleRoomLogging, but removes the history extensions and database histories instead
	 * of toggling them.
	 */
	private void deleteHistory(WebOp op) throws IOException
	{
		PrintWriter out = op.getWriter();
		op.setContentType("text/html");
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		String id;
		List<BEnergyTrackLiteContext> contexts = new ArrayList<>();
		int changed = 0;

		contexts = getContextsFromOp(op);

		id = op.getRequest().getParameter("id").trim();

		out.write("<response>");
		for (int c = 0; c < contexts.size(); c++)
		{
			BEnergyTrackLiteContext context = contexts.get(c);
			changed = 0;
			if (id.compareToIgnoreCase("all") == 0)
			{
				changed = deleteAllHistoriesForContext(context, op);
				out.write("<context name='" + context.toString() + "' deleted='" + changed + "'/>");
			}
			else
			{
				List components = getComponentsFromOp(op);
				for (int i = 0; i < components.size(); i++)
				{
					BComponent comp = (BComponent) components.get(i);
					if (comp instanceof BWSNetworkBridge)
					{
						BWSNetworkBridge bridge = (BWSNetworkBridge) comp;
						deleteHistoryForRoom(context, bridge);
					}
					else
					{
						log.error("ET request had invalid device type. (expecting BWSNetworkBridge)");
					}
				}
			}
		}
		out.write("</response>");
		out.flush();
		out.close();
	}

	/**
	 * For each mapped point, removes the point's "_History" slot and then deletes the database
	 * history named "<devName>_<point>" under the database's device name; returns true if anything
	 * was removed or the database lookup did not report a missing history.
	 */
	public boolean deleteHistoryForRoom(BEnergyTrackLiteContext context, BWSNetworkBridge bridge, String devName)
	{
		boolean deleted = false;
		String points[] = context.pointMapping;
		for (int i = 0; i < points.length; i++)
		{
			String p = points[i];

			try
			{
				BControlPoint point = (BControlPoint) bridge.getPoints().get(p);

				if (point != null)
				{
					// Removing the slot stops further collection; the records already stored are
					// cleared by the database delete below.
					point.remove(point.getName().toString() + "_History");
					deleted = true;
				}
			}
			catch (NoSuchSlotException e)
			{
				// ignored
			}

			try
			{
				String pth = devName + "_" + p;

				BHistoryService hs = (BHistoryService) Sys.getService(BHistoryService.TYPE);
				BHistoryDatabase db = hs.getDatabase();
				if (db != null)
				{
					BHistoryId id = BHistoryId.make(db.getDeviceName(), pth);

					// HistoryNotFoundException is caught per point so the loop continues with the
					// remaining points.
					db.deleteHistory(id, new BasicContext());
				}
				deleted = true;
			}
			catch (HistoryNotFoundException e)
			{
			}
		}
		return deleted;
	}

	public boolean deleteHistoryForRoom(BEnergyTrackLiteContext context, BWSNetworkBridge bridge)
	{
		// The bridge name is the device part of the history name that addHistory's format produces
		// for its points.
		return deleteHistoryForRoom(context, bridge, bridge.getName());
	}

	private int deleteAllHistoriesForContext(BEnergyTrackLiteContext context, WebOp op)
	{
		int changed = 0;

		BWSNetworkBridge bridges[] = (BWSNetworkBridge[]) BSegManBacnet.findBACnetService().getChildren(BWSNetworkBridge.class);

		for (int i = 0; i < bridges.length; i++)
		{
			BWSNetworkBridge bridge = bridges[i];
			// Counts bridges for which deleteHistoryForRoom reported a deletion.
			changed += deleteHistoryForRoom(context, bridge) ? 1 : 0;

		}
		return changed;

	}

	/**
	 * One hourly slot of the graph: its start time in epoch milliseconds and the sum of all
	 * averages added to it.
	 */
	private static class TimeValuePair
	{
		public long timestamp;
		public float value;

		TimeValuePair(long time, Float val)
		{
			timestamp = time;
			// The Float argument is unboxed here into the primitive field.
			value = val;
		}
	}

	private List retreiveBridgeData(BEnergyTrackLiteContext context, String point, BWSNetworkBridge bridge)
	{
		// for a particular point we return a list of hourly averages (as floats)
		// covering the last 24 hours.

		List floatList = new ArrayList();
		// Start of the 24-hour window; each returned index is the number of whole hours after this
		// instant.
		long from = System.currentTimeMillis() - NUM_MILLIS_FOR_HISTORY_REQUEST; // the first of the 24 hours
		try
		{
			String pointName = ((BComplex) (bridge.getPoints().get(point))).getName().toString();
			String pth = bridge.getName() + "_" + pointName;

			// Resolves the bridge's history for this point with a BQL query limited to the last
			// 86,400,000 ms and rolled up into 3,600,000 ms (one hour) buckets, each row carrying
			// an "avg" column.
			String arg = "history:^" + pth
					+ "|bql:historyFunc:HistoryRollup.rollup((select * where timestamp >= ((BqlTime.now)-(baja:RelTime \'"
					+ NUM_MILLIS_FOR_HISTORY_REQUEST + "\'))), baja:RelTime \'" + (1000 * 60 * 60) + "\')";

			BICollection b = (BICollection) BOrd.make(arg).resolve().get();
			BIList blist = b.toList();

			int dataCount = blist.size();

			for (int histrecOffSet = 0; histrecOffSet < dataCount; histrecOffSet++)
			{
				// Gaps are filled with zeros so positions line up with hours: a record 5.5 hours
				// after from gives (5.5 * 3,600,000) / 3,600,000 = 5, so indexes 0 to 4 get 0 if
				// they are empty and the average goes at index 5.
				BHistoryRecord record = (BHistoryRecord) blist.get(histrecOffSet);
				// the rollup has rows only for the hours that hold records: each goes in its own hour
				while (floatList.size() < (record.getTimestamp().getMillis() - from) / (1000 * 60 * 60)) floatList.add(new Float(0));
				floatList.add(
						new Float(Float.parseFloat(record.get("avg").toString())));
			}
		}
		catch (Exception e)
		{
			log.error("Error", e);
		}

		return floatList;

	}

	private List getContextsFromOp(WebOp op)
	{
		// Defaults to the total context when the request has no "context" parameter.
		String ntypes[] =
		{ "total" };
		try
		{
			String values[] = op.getRequest().getParameterValues("context");
			if (values != null)
			{
				ntypes = values;
			}
			else
			{
				log.message("couldn't get context from request, total assumed");
			}
		}
		catch (NullPointerException e)
		{
			log.message("couldn't get context from request, total assumed");
		}
		ArrayList listNTypes = new ArrayList();
		if (ntypes != null)
		{
			for (int i = 0; i < ntypes.length; i++)
			{
				try
				{
					// Names that do not make a valid context are dropped, so the result can be
					// empty and the callers then write an empty response.
					listNTypes.add(BEnergyTrackLiteContext.make(ntypes[i]));
				}
				catch (Exception e)
				{
					// we can ignore those.
					log.message("exception in trying to form a real BEnergytraklitecontext");
				}
			}
		}
		return listNTypes;
	}

	private List getComponentsFromOp(String id, String ntype, String name) throws IOException
	{
		List components = new ArrayList();

		// A "location" ntype resolves all devices under that location through the servlet;
		// otherwise id is treated as a handle ord.
		if (ntype.equalsIgnoreCase("location"))
		{
			components = servlet.getDevicesUnderLocation(name);
		}
		else
		{
			BComponent component = null;
			// Only handle ords of 3 to 7 characters starting with "h:" are resolved, such as
			// "h:2a"; any other id leaves the list empty.
			if (id.length() >= 3 && id.length() <= 7 && id.substring(0, 2).equals("h:"))
			{
				BOrd o = BOrd.make(id);
				try
				{
					// The ord is resolved against the station; a failure is logged and yields an
					// empty list.
					component = (BComponent) o.resolve(Sys.getStation()).get();
					components.add(component);
				}
				catch (Exception e)
				{
					component = null;
					log.error("Couldn't resolve component with id " + id);
				}

			}
		}
		return components;
	}

	private List getComponentsFromOp(WebOp op) throws IOException
	{
		// The id, ntype and name parameters are all required here; a missing one fails at trim().
		return getComponentsFromOp(op.getRequest().getParameter("id").trim(),
				op.getRequest().getParameter("ntype").trim(),
				op.getRequest().getParameter("name").trim());
	}

	private void xmlGraphBridge(WebOp op) throws IOException
	{
		op.setContentType("application/json");
		PrintWriter writer = op.getWriter();
		writer.println("[");
		List components = new ArrayList();
		List contexts = getContextsFromOp(op);
		// The id, name and ntype values are read by the same index as the contexts, so the request
		// must give one of each per context value in the same order.
		String ids[] = op.getRequest().getParameterValues("id");
		String names[] = op.getRequest().getParameterValues("name");
		String ntypes[] = op.getRequest().getParameterValues("ntype");

		for (int c = 0; c < contexts.size(); c++)
		{
			BEnergyTrackLiteContext context = ((BEnergyTrackLiteContext) contexts.get(c));

			components = getComponentsFromOp(ids[c], ntypes[c], names[c]);
			/*
			 * here we need to retreive the historys from the server and drop them in the
			 * json.
			 */
			List overallData = new ArrayList();
			// Builds 24 zeroed hourly slots starting 24 hours ago, so slot h covers the hour that
			// begins h hours after the window start.
			BAbsTime time = BAbsTime.now().subtract(BRelTime.make(NUM_MILLIS_FOR_HISTORY_REQUEST));
			for (int i = 0; i < NUM_HOURS_FOR_HISTORY_REQUEST; i++)
			{
				overallData.add(i, new TimeValuePair(time.getMillis(), new Float(0)));
				time = time.add(BRelTime.makeHours(1));
			}

			// baseline target comes from the configuration
			double overallStandard = 0.0;
			double targetKWhPerSqft = 1.0;
			try
			{
				// A missing or unparsable targetwattspersqft keeps the 1.0 default, which is
				// passed to each bridge's getStandard.
				targetKWhPerSqft = Double.parseDouble(config.getProperty("targetwattspersqft", "1.0"));
			}
			catch (Exception e)
			{
				log.error("bad targetwattspersqft", e);
			}
			for (int i = 0; i < components.size(); i++)
			{
				BWSNetworkBridge bridge = (BWSNetworkBridge) components.get(i);

				String points[] = context.pointMapping;

				for (int p = 0; p < points.length; p++)
				{
					List historyData = retreiveBridgeData(context, points[p], bridge);
					for (int h = 0; h < historyData.size(); h++)
					{
						// for each timevaluepair add this data to the current
						// value.
						Float val = (Float) historyData.get(h);
						TimeValuePair t = (TimeValuePair) overallData.get(h);
						// Index h of every point's list lines up with slot h because
						// retreiveBridgeData pads gaps with zeros, so the slot ends up holding the
						// sum over all bridges and points.
						t.value += val.floatValue();
					}
				}
				// The baseline is the sum of each selected bridge's standard for this context.
				overallStandard += bridge.getStandard(context, targetKWhPerSqft);
			}

			// A single bridge is labelled by its name; for several or none the raw id parameter is
			// used.
			String devName = components.size() == 1
					? ((BWSNetworkBridge) components.get(0)).getName()
					: // single room BWSNetworkBridge.getName()
					ids[c].trim(); // total

			writer.println("{");
			writer.println("\"graphview\": {");
			writer.println("  \"ilabel\": \"" + jsonString(devName) + "\",");
			writer.println("  \"blabel\": \"" + context.toString() + "\",");
			writer.println("  \"ulabel\": \"" + context.units + "\",");
			// The warning level is 90% of the baseline: a baseline of 200 gives a warning of 180.
			writer.println("  \"warning\": " + (overallStandard * 0.9) + ",");
			writer.println("  \"baseline\": " + overallStandard + ",");
			writer.println("  \"data\":  [");
			for (int i = 0; i < overallData.size(); i++)
			{
				TimeValuePair p = (TimeValuePair) overallData.get(i);
				// Each data point is written as [epoch ms, summed value].
				writer.print("[" + p.timestamp + "," + p.value + "]");
				if (i == overallData.size() - 1)
				{
					writer.println("");
				}
				else
				{
					writer.print(",");
				}
			}
			writer.println("  ]");
			writer.println("}");
			// Only the last context object is closed without a trailing comma, keeping the array
			// valid JSON.
			if (c + 1 == contexts.size())
			{
				// end of all.
				writer.println("}");
			}
			else
			{
				writer.println("},");
			}
		}
		writer.println("]");
	}

	/**
	 * Escapes text for a JSON string literal; null becomes an empty string.
	 */
	private static String jsonString(String value)
	{
		if (value == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++)
		{
			char ch = value.charAt(i);
			switch (ch)
			{
				case '"':
					sb.append("\\\"");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					if (ch < 0x20 || ch == '<' || ch == '>' || ch == '&' || ch == '/' || ch == '\u2028'
							|| ch == '\u2029')
					{
						sb.append(String.format("\\u%04x", (int) ch));
					}
					else
					{
						sb.append(ch);
					}
			}
		}
		return sb.toString();
	}

	private void jsonCheckIntervals(WebOp op) throws IOException
	{
		PrintWriter writer = op.getWriter();
		op.setContentType("application/json");
		writer.println("{");

		// Both parameters are required and must parse as numbers, otherwise a NullPointerException
		// or NumberFormatException ends the request.
		double etinterval = Double.parseDouble(op.getRequest().getParameter("interval").trim());
		double etmaxrecords = Double.parseDouble(op.getRequest().getParameter("maxrecords").trim());

		double maxInterval = calcMaxInteral(etmaxrecords);
		double maxRecords = calcMaxMaxRecords(etinterval);

		writer.println("\"interval\":" + maxInterval + ",");
		writer.println("\"maxrecords\":" + maxRecords);

		writer.println("}");

	}

	private double calcMaxMaxRecords(double interval)
	{
		return 500;
	}

	private double calcMaxInteral(double etmaxrecords)
	{
		return 15;
	}

	/**
	 * Always lists the same four context names: total, lights, plugs and occ.
	 */
	private void xmlActiveContexts(WebOp op) throws IOException
	{
		PrintWriter out = op.getWriter();
		op.setContentType("text/xml");
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		out.println("<response>");
		out.println("  <context name=\"total\"/>");
		out.println("  <context name=\"lights\"/>");
		out.println("  <context name=\"plugs\"/>");
		out.println("  <context name=\"occ\"/>");
		out.println("</response>");
	}

}
