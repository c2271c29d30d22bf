/*
 * Serves device requests for a dashboard web interface through a static table that maps request
 * keys to action objects, each writing its reply to the WebOp response stream. The list handler
 * gathers devices from every group of the BSegManBacnet service and can narrow them by a
 * comma-separated tag filter, using ContainsList for case-insensitive tag tests. The info handler
 * resolves the regex-captured ID text through DeviceAction's helpers and returns one device's
 * JSON. The actions handler builds a fixed JSON catalogue of command names and the values each one
 * accepts.
 */
package com.belvanor.dashboard;

import com.belvanor.service.BSegManBacnet;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import javax.baja.sys.BComponent;
import javax.baja.web.WebOp;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardOpDevice extends DashboardOp {
	/**
	 * Base for the device handlers; its default execute only echoes the request path, while its
	 * helpers turn captured ID text into dashboard devices.
	 */
	static class DeviceAction extends DashboardAction {
		@Override
		public void execute(Matcher m, WebOp op) throws Exception {
			op.getResponse().getOutputStream().print(op.getRequest().getPathInfo() + " was a good request!");
		}
		
		/**
		 * Splits the text on commas and resolves each piece; only results that are DashboardDevice
		 * instances are kept, and any others are logged and skipped. The LinkedHashSet drops
		 * repeats but keeps first-seen order, so "a,b,a" gives two devices when both resolve.
		 */
		protected List<DashboardDevice> getDevice(String id) {

			Set<DashboardDevice> devices = new LinkedHashSet<DashboardDevice>();
			
			String splt[] = id.split(",");
			for (int i=0; i< splt.length; i++) {
				BComponent targetDevice = (BComponent)DashboardOpStation.resolveComponent(splt[i]);
				
				if (targetDevice instanceof DashboardDevice) {
					devices.add((DashboardDevice)targetDevice);
				} else {
					System.out.println("ERROR: Cannot add device to devices list");
				}
			}
				
			return new ArrayList<DashboardDevice>(devices);
		}
		
		protected List<DashboardDevice> getDevices(Matcher m, int patternNum) {
			// Group 0 is the whole match, so a request for it is treated as group 1, the first
			// capture group.
			if (patternNum == 0) patternNum = 1;
			return getDevice(m.group(patternNum));
		}
		protected List<DashboardDevice> getDevices(Matcher m) throws Exception {
			return getDevices(m, 1);
		}

	}

	private static Map<String, String> filterNameToDashboardDeviceType = new LinkedHashMap<String, String>();
	static {
		filterNameToDashboardDeviceType.put("Photocell", "lightsensor");
		filterNameToDashboardDeviceType.put("Occupancy", "sensor");
	}
	
	/**
	 * ArrayList with tag tests used for filtering; the String-based tests cast the list to
	 * ContainsList of String, so its elements must be Strings.
	 */
	static class ContainsList<K> extends ArrayList<K>
	{
		private static final long serialVersionUID = 1337838984465434721L;

		public ContainsList()
		{
			super();
		}

		public ContainsList(Collection<? extends K> c)
		{
			super(c);
		}

		/**
		 * Returns false as soon as any given item is present. String items go through the
		 * case-insensitive contains below, and other items go through ArrayList.contains.
		 */
		public boolean containsNone(Collection<?> c)
		{

			for (Object o : c)
			{
				if ((o instanceof String) ? this.contains((String) o) : this.contains(o))
					return false;
			}
			return true;
		}

		public void print()
		{
			System.out.print("Tags: ");
			Iterator<K> iter = this.iterator();
			while (iter.hasNext())
				System.out.print("\"" + (String)iter.next() + "\",");
			System.out.print("\n");
		}

		/**
		 * An empty list counts as a match; otherwise one hit in any of the arrays is enough.
		 */
		public boolean containsOne(List<String[]> c)
		{
			if (c.size() == 0)
				return true;

			for (String[] v : c)
				for (String s : v)
						if (this.contains(s))
							return true;

			return false;
		}

		/**
		 * Lowercases each stored tag but not the argument, so the argument must already be
		 * lowercase, as the filter terms built in DeviceActionGETAll are.
		 */
		@SuppressWarnings("unchecked")
		public boolean contains(String c)
		{
			for (String s : (ContainsList<String>)this)
			{
				if (s.toLowerCase().equals(c))
					return true;
			}
			return false;
		}

		/**
		 * Prints the tags first, then needs every filter tag to be present; an empty filter
		 * matches every device.
		 */
		public boolean contiansTags(List<String> c)
		{
			this.print();
			if (c.size() == 0)
				return true;

			for (String tag : c)
			{
				if (!this.contains(tag))
					return false;
			}
			return true;
		}

        @SuppressWarnings("unchecked")
        public boolean startsWith(List<String> l)
        {
                if (l.size() == 0)
                        return true;

                l.iterator();
                for(String s1 : l)
                {
                    for (String s2 : (ContainsList<String>)this)
                    {
                        if (s2.startsWith(s1))
                        {
                            return true;
                        }
                    }
                }
                return false;
        }

        @SuppressWarnings("unchecked")
        public boolean endsWith(List<String> l)
        {
                if (l.size() == 0)
                        return true;

                for(String s1 : l)
                {
                    for (String s2 : (ContainsList<String>)this)
                    {
                        if (s2.endsWith(s1))
                        {
                            return true;
                        }
                    }
                }
                return false;
        }
	}

	public static void printDebug(boolean debug, List<String[]> tags)
	{
		int tagCount = 1;
		for (String[] tag : tags)
		{
			for (int x=0; x < tag.length; x++)
			{
				String t = tag[x];
			}
			tagCount++;
		}
	}

	/**
	 * Lists every device across all groups as mini-device JSON.
	 */
	static class DeviceActionGETAll extends DeviceAction {
		@Override
		public void execute(Matcher m, WebOp op) throws Exception {

			// A set, so a device that belongs to several groups is listed once, in the order first
			// met.
			Set<DashboardDevice> devices = new LinkedHashSet<DashboardDevice>();

			for (DashboardGroup myDG : BSegManBacnet.findService().getAllGroups()) {
				devices.addAll(myDG.getDevices());
			}
			
			Set<DashboardDevice> filteredDevices = new LinkedHashSet<DashboardDevice>();
	        // Without a filter parameter all devices are returned.
	        if (op.getRequest().getParameterValues("filter") != null) {
	            // Tag Filter
	            String sTag = URLDecoder.decode(op.getRequest().getParameter("filter"),"UTF-8");
	            String sTags[] = sTag.split(",");

	            List<String> contains = new ArrayList<String>();
	            List<String> not = new ArrayList<String>();
	            // A leading "-" marks an exclusion term, and all terms are lowercased. For example
	            // "Lighting,-Occupancy" gives contains ["lighting"] and not ["occupancy"].
	            for (String s : sTags)
	            {
	            	System.out.println("Filter Strings: " + s);
	            	if (s.startsWith("-"))
	            		not.add(s.substring(1).toLowerCase());
	            	else
	            		contains.add(s.toLowerCase());
	            }

	            for (DashboardDevice myDevice : devices) {
	            	System.out.println("Device: " + myDevice.getGUIDisplayName());
	                ContainsList<String> dTags = new ContainsList<String>(myDevice.getTags());
	                
	                for (String lolTag : dTags)
	                {
	                	lolTag = lolTag.toLowerCase();
	                	System.out.println("Tagg: " + lolTag);
	                	
	                }
	                System.out.println("Tag Size: " + dTags.size());
	                System.out.println("Filters Size: " + contains.size());
	                System.out.println(dTags.contiansTags(contains));
	                System.out.println(dTags.containsNone(not));
	                
	            	for (String lolFill : contains)
	            	{
	            		System.out.println("Fill: " + lolFill);
	            	}
	            	                
	                // A device is kept only if it has every inclusion tag and none of the
	                // exclusion tags, both tested case-insensitively on its own tags.
	                if(dTags.contiansTags(contains) && dTags.containsNone(not))
	                {
	                    filteredDevices.add(myDevice);
	                }
	            }
	            devices = filteredDevices;
	        }
			JSONArray a1 = new JSONArray();
			for (DashboardDevice myDevice : devices) {
				System.out.println("Devices: " + myDevice.getGUIDisplayName());
				a1.put(myDevice.toJSONMiniDevice());

			}
			// Indents the JSON by three spaces per level; with no filter, every collected device
			// is written.
			op.getResponse().getOutputStream().println(a1.toString(3));
		}
	}
	/**
	 * Copies the strings into a JSON array in their original order.
	 */
	static JSONArray stringsToArray(String[] values) {
		JSONArray jarray = new JSONArray();

		for (String value : values) {
			jarray.put(value);
		}

		return jarray;
	}
	/**
	 * Returns a fixed catalogue of action names and their allowed values; it does not read the
	 * request.
	 */
	static class DeviceActionGETActions extends DeviceAction {

		@Override
		public void execute(Matcher m, WebOp op) throws Exception {
			
			String[] operatingMode = {"Normal Hours", "After Hours"};
			String[] switchLock = {"Switch Lock On", "Switch Lock Off"};
			String scene[] = {"Scene 1", "Scene 2", "Scene 3", "Scene 4",
				  "Scene 5", "Scene 6", "Scene 7", "Scene 8",
				  "Scene 9", "Scene 10", "Scene 11", "Scene 12",
				  "Scene 13", "Scene 14", "Scene 15", "Scene 16"}; 

			String levelList[] = new String[103];
			String kelvinList[] = new String[101];
			
			levelList[0] = "Last-Non-Zero";
			levelList[1] = "Relenquish";
			// Fills levelList after the two named entries: x=100 goes to index 2 as "100%" and x=0
			// to index 102 as "0%". Each kelvinList index x holds x*100, so index 0 is "0 Kelvin"
			// and index 100 is "10000 Kelvin".
			for (int x = 100; x >= 0; x--) {
				levelList[102-x] = Integer.toString(x) + "%";
				if (x >= 0) kelvinList[x] = Integer.toString(x*100) + " Kelvin";
			}
			
			JSONArray actions = new JSONArray();
			actions.put(new JSONObject().put("name", "Operating Mode").put("values", stringsToArray(operatingMode)));
			actions.put(new JSONObject().put("name", "SwitchLock").put("values", stringsToArray(switchLock)));
			actions.put(new JSONObject().put("name", "Scene").put("values", stringsToArray(scene)));
			actions.put(new JSONObject().put("name", "Level").put("values", stringsToArray(levelList)));
			actions.put(new JSONObject().put("name", "Kelvin").put("values", stringsToArray(kelvinList)));
			
			
			op.getResponse().getOutputStream().println(actions.toString(3));
		}
	}
	/**
	 * Returns the full JSON of exactly one device.
	 */
	static class DeviceGETInfo extends DeviceAction {
		@Override
		public void execute(Matcher m, WebOp op) throws Exception {
			List<DashboardDevice> devices = getDevices(m);
			// Zero devices, meaning the ID did not resolve to a device, or a comma list naming
			// several devices, both end in this exception.
			if (devices.size() != 1) {
				throw new Exception("This API is designed for a specific device, please only pass on one ID.");
			}
			DashboardDevice dashboardDevice = devices.get(0);
			op.getResponse().getOutputStream().println(dashboardDevice.toJSONDevice().toString(3));
		}
	}
	
	/**
	 * Each key is an HTTP method name followed by a path pattern; the single capture group in the
	 * device pattern is what getDevices reads as group 1.
	 */
	public static Map<String, DashboardAction> ops = new LinkedHashMap<String, DashboardAction>();
	static {
		ops.put("GET/devices/actions", new DeviceActionGETActions());
		ops.put("GET/devices", new DeviceActionGETAll());
		ops.put("GET/device/(.*)$", new DeviceGETInfo());
	}
}
