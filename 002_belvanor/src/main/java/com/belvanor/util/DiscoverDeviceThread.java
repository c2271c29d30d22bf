/*
 * Runs a BACnet device discovery on a background thread, filters the replies, and then does one of
 * three things: writes a health report, marks the results ready for MAC optimization, or creates,
 * enables and uploads station devices for the recognised models. run calls findBACnetDevices,
 * which checks the BACnet network and then calls getDevices. getDevices calls runDiscover to
 * submit one discovery job per network and filterDiscoveredDevices to drop duplicates and devices
 * from other vendors, then chooses a branch from the scanOnly and macOptimization flags. Progress
 * and status text are pushed into the service returned by BSegManBacnet.findService throughout,
 * and its discover status also acts as the guard against a second run. Text and JSON output go
 * through static FileWriter fields shared by every instance; they are opened lazily and closed at
 * the end of run or by appendHealth(null).
 */
package com.belvanor.util;

import com.tridium.bacnet.asn.AsnUtil;
import com.tridium.bacnet.datatypes.BDeviceDiscoveryConfig;
import com.tridium.bacnet.datatypes.BDiscoveryNetworks;
import com.tridium.bacnet.job.BDiscoveryDevice;
import com.tridium.bacnet.stack.BBacnetStack;
import com.tridium.bacnet.stack.link.mstp.BBacnetMstpLinkLayer;
import com.tridium.bacnet.stack.network.BBacnetNetworkLayer;
import com.tridium.bacnet.stack.network.BBacnetRouterEntry;
import com.tridium.bacnet.stack.network.BBacnetRouterTable;
import com.tridium.bacnet.stack.network.BNetworkPort;
import com.belvanor.device.BLMCP;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.enums.BDiscoverType;
import com.belvanor.jobs.BReportJob;
import com.belvanor.service.BSegManBacnet;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.datatypes.BBacnetBitString;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.datatypes.BBacnetOctetString;
import javax.baja.bacnet.io.AsnException;
import javax.baja.driver.loadable.BUploadParameters;
import javax.baja.job.BSimpleJob;
import javax.baja.log.Log;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.util.Array;

/**
 * Discover device in proprietary networks and adds Room devices automatically.
 *
 */
public class DiscoverDeviceThread extends Thread 
{
    /**
     * Set true only as the last step of run, after the log is closed and progress is forced to
     * 100, so isComplete reports that the whole thread has finished.
     */
    boolean complete = false;
    /**
     * Passed to AddUpdateDevice when rooms and panels are loaded. The constructor sets it true for
     * every discover type except whoIs and newOnly.
     */
    boolean updateDevices = false;  
    /**
     * True only for the whoIs discover type; getDevices then writes the health report instead of
     * creating devices.
     */
    boolean scanOnly = false;
	boolean success = false;
	/**
	 * When true, getDevices stops after filtering, records each kept device in NetworkDevicesMap
	 * and sets readyForOptimization. It is read during run, so setMacOptimization must be called
	 * before start.
	 */
	boolean macOptimization = false;
	boolean readyForOptimization = false;
	String result = "";
	/**
	 * Holds the device range used for the start message and the instance range check. runDiscover
	 * overwrites its networks property one network at a time.
	 */
	BDeviceDiscoveryConfig discoveryConfig = null;
	/**
	 * Wait response time placed into both configs built by the static factory methods.
	 */
	private static int staticDiscoverTimeout = 22;
	/**
	 * Shared by all instances. findBACnetDevices sets it, getNetworks fills it lazily, and
	 * runDiscover and findBacnetDeviceByName dereference it directly, so they depend on one of
	 * those having run first.
	 */
	private static BBacnetNetwork bacnetNetwork = null;
	/**
	 * Opened by the first appendReport call and closed and nulled at the end of run. Because it is
	 * static, concurrent threads write into the same discover.log.
	 */
	private static FileWriter reportFile = null;
	/**
	 * Opened together with reportJson by appendHealth and closed by appendHealth(null).
	 */
	private static FileWriter healthJson = null;
	private static FileWriter reportJson = null;
	
	/** Setup a new thread to find BACnet devices to add/update */
    public DiscoverDeviceThread(BDeviceDiscoveryConfig discoveryQuery, BDiscoverType discoverType)
    {
        super("DiscoverDeviceThread");
        
        // A null query is replaced by the default config, which covers every enabled MSTP network.
        if (discoveryQuery == null) {
        	discoveryQuery = getDefaultDiscoveryConfig();
        }
        
		// Rebuilds the networks value from the same all-networks flag and number list before the
		// config is stored.
		BDiscoveryNetworks dn = BDiscoveryNetworks.make(discoveryQuery.getNetworks().isAllNetworks(), discoveryQuery.getNetworks().getNetworks());
		discoveryQuery.setNetworks(dn);
		
		discoveryConfig = discoveryQuery;

		// whoIs selects the health-report path. newOnly and plain both create devices and differ
		// only in the update flag: newOnly passes false and plain passes true.
		if (discoverType == BDiscoverType.whoIs) {
			scanOnly = true;
		} else if (discoverType == BDiscoverType.newOnly) {
			updateDevices = false;
		} else {
			updateDevices = true;
		}
		
		// Progress indicators are reset here, when the thread is constructed, not when it starts;
		// the discovery type is shown as soon as the object exists.
		BSegManBacnet.findService().setDiscoveryType(discoverType);
		BSegManBacnet.findService().setDiscoverProgressNumeric(0);
		BSegManBacnet.findService().setReportProgress(0);
		BSegManBacnet.findService().setLoadingRoomsPanelsProgressNumeric(0);
		BSegManBacnet.findService().setActivatingRoomsPanelsProgressNumeric(0);
    }
	
	/** Setup a new discovery thread */
	public DiscoverDeviceThread(BDiscoverType discoverType) {
		this(getDefaultDiscoveryConfig(), discoverType);
	}
	
	/** Setup a plain discovery thread */
    public DiscoverDeviceThread()
    {
    	this(BDiscoverType.plain);
    }
    
    /** Ran by Java Thread stuff. Don't call directly, use start() */
    public void run() 
    {
		// Any exception from discovery is logged and caught here, so the cleanup below always runs
		// and the service leaves the running state.
		try
		{
			findBACnetDevices();
		} catch (Exception e)
		{
			appendReport("ERROR: findBACnetDevices failed:" + e.getMessage() + "\n");
			log.message("ERROR: findBACnetDevices failed: " + e.getMessage());
			e.printStackTrace();
		}

		// An empty status is the only value getDevices accepts as idle, so clearing it here allows
		// the next discovery to start.
		BSegManBacnet.findService().setDiscoverStatus("");
		
		Calendar calendar = Calendar.getInstance();
		// The pattern prints the weekday, day, month name, year, 24-hour time and time zone.
		DateFormat dateFormat2 = new SimpleDateFormat("EEE', 'd' 'MMM' 'yyyy' 'HH':'mm':'ss' 'z");
		String formatted2 = dateFormat2.format(calendar.getTime());
		appendReport("DiscoverDevices Complete [" + formatted2 + "]\n");
		log.message("DiscoverDevices Complete");
		
		// Closing and nulling the writer makes the next appendReport open a new FileWriter without
		// the append flag, which starts discover.log over.
		if (reportFile != null) {
			try
			{	reportFile.close(); reportFile = null; }
			catch (IOException e)
			{		}
		}

        // always go 100% at the end
        BSegManBacnet.findService().setDiscoverProgressNumeric(100);
        BSegManBacnet.findService().setReportProgress(-1);
		BSegManBacnet.findService().setLoadingRoomsPanelsProgressNumeric(100);
		BSegManBacnet.findService().setActivatingRoomsPanelsProgressNumeric(100);
		BSegManBacnet.findService().setDiscoveryType(BDiscoverType.notRunning);
		complete = true;
		// The station is saved only for local discovery.
		if (!doingRemoteDiscovery) {
			Sys.getStation().save(); // save the proxies at the end
		} else {
			log.message("Skipping Save-Station (Not needed with RemoteServices)");
		}
    }
    
    /** Get all enabled MSTP network ports */
	private static Array getMstpNetworks()
	{
		Array results = new Array(BNetworkPort.class);
		
		BBacnetNetwork bacnetService = BSegManBacnet.findBACnetService();
		if (bacnetService == null) return results;
		
		// Assumes the comm object is a BBacnetStack; the cast throws if it isn't.
		BBacnetNetworkLayer netLayer = (BBacnetNetworkLayer)((BBacnetStack)bacnetService.getBacnetComm()).getNetwork();
		if (netLayer == null)  {
			log.message("Bacnet Network Layer is null");
		}
		
		// Keeps only ports whose link layer is MSTP and that are enabled; IP and other links are
		// left out.
		BNetworkPort[] networkPorts = (BNetworkPort[])netLayer.getChildren(BNetworkPort.class);
		for (int i = 0; i < networkPorts.length; i++) {
			if (networkPorts[i].getLink() instanceof BBacnetMstpLinkLayer) {
				if (networkPorts[i].getEnabled()) {
					results.add(networkPorts[i]);
				}
			}
		}

		return results;
	}
    
	/** Get discovery config with all networks of the router table added */
    public static BDeviceDiscoveryConfig getAllNetworksDiscoveryConfig()
    {
    	// Builds the list from the router table, so it can include networks reached through other
    	// routers.
    	int[] networks = getNetworks();
    	
		BDeviceDiscoveryConfig bddq = new BDeviceDiscoveryConfig();
		bddq.setDeviceLowLimit(0);
		// The range 0 through 4194302 is the full span of BACnet device instance numbers, so
		// getDevices' range check rejects nothing the job returns.
		bddq.setDeviceHighLimit(4194302);
		// Unlike the default config, this one sets the all-networks flag to true.
		bddq.setNetworks(BDiscoveryNetworks.make(true, networks));
		bddq.setWaitResponseTime(staticDiscoverTimeout);

		return bddq;
    }
    
	/** Get discovery config with all MSTP networks ADDED. Udp/webserver won't automatically
	 * be queried for devices.
	*/
    public static BDeviceDiscoveryConfig getDefaultDiscoveryConfig()
    {
		Array networkPorts = getMstpNetworks();
		
		// add all MSTP networks
		int[] networks = new int[networkPorts.size()];        
		for (int i = 0; i < networkPorts.size(); i++) {
			// A port without a valid network number contributes -1. For example, ports numbered 5
			// and -3 give the list {5, -1}.
			if (((BNetworkPort)networkPorts.get(i)).getNetworkNumber() > -1) {
				networks[i] = ((BNetworkPort)networkPorts.get(i)).getNetworkNumber();
			} else {
				networks[i] = -1;
			}
		}
	
		BDeviceDiscoveryConfig bddq = new BDeviceDiscoveryConfig();
		bddq.setDeviceLowLimit(0);
		bddq.setDeviceHighLimit(4194302);
		// The all-networks flag is false, so only the listed MSTP networks are searched.
		bddq.setNetworks(BDiscoveryNetworks.make(false, networks));
		bddq.setWaitResponseTime(staticDiscoverTimeout);
	
		return bddq;				
    }

	/** Add text to discover.log */
	protected static void appendReport(String text)
	{
		// If discover.log can't be opened, the text is dropped silently, and the next call tries
		// to open the file again.
		if (reportFile == null) {
			try {
				reportFile = new FileWriter(Sys.getStationHome().getCanonicalPath() + "/discover.log");
			} catch (IOException e) {
				return; // Ignore
			}
		} 
		try {
			reportFile.write(text);
		} catch (IOException e) {
			// Ignore error. If we can't write to the file, there's nothing we can do about it
		}
	}
	
	/** Write the text to health.json and report.json; null closes both files */
	protected static synchronized void appendHealth(String text)
	{
		// Both writers are opened before the null check, so the first call opens health.json and
		// report.json together.
		if (healthJson == null)
		{
			try {
				healthJson = new FileWriter(Sys.getStationHome().getCanonicalPath() + "/health.json");
			} catch (IOException e) {
				log.error("Error creating file writer for health.json", e);
				return; // Ignore
			}
		}
		
		// If report.json can't be opened, health.json stays open and this text is written to
		// neither file.
		if (reportJson == null)
		{
			try {
				reportJson = new FileWriter(Sys.getStationHome().getCanonicalPath() + "/report.json");
			} catch (IOException e) {
				log.error("Error creating file writer for report.json", e);
				return; // Ignore
			}
		}		
		
		try {
			// A null text is the close signal; both writers are nulled so the next report opens
			// fresh files.
			if (text == null) {
				if (healthJson != null) {
					healthJson.close();
					healthJson = null;
				}
				if (reportJson != null) {
					reportJson.close();
					reportJson = null;
				}
			} else {
				// Every piece of text goes to both files, so they end up with identical content.
				healthJson.write(text); // Write to health json
				reportJson.write(text); // Write to our async report json
			}
		} catch (IOException e) {
			// If we can't write to the file, there's nothing we can do about it but log it
			log.error("Error writing either healthJson or reportJson", e);			
		}
	}
	
	/** Get all networks that exist on this router */
	public static int[] getNetworks()
	{
		if (bacnetNetwork == null) bacnetNetwork = 
			BSegManBacnet.findBACnetService();
		
		BBacnetRouterTable table = (BBacnetRouterTable)((BBacnetStack)bacnetNetwork.
				getBacnetComm()).getNetwork().getRouterTable();
		
		// Makes two passes over the table's properties: the first counts the router entries to
		// size the array, the second fills it. For example, three router entries give an array of
		// three DNET numbers.
		Property[] properties = table.getPropertiesArray();
		int mac = 0;
		for (int i = 0; i < properties.length; i++) { 
			if (properties[i].getType() == BBacnetRouterEntry.TYPE) {
				mac++;
			}
		}
		
		// Get all networks linked to this router
		int[] network = new int[mac];
		
		int n = 0;
		for (int i = 0; i < properties.length; i++) { 
			if (properties[i].getType() == BBacnetRouterEntry.TYPE) {
                BBacnetRouterEntry r = (BBacnetRouterEntry)table.get(properties[i]);
                network[n++] = r.getDnet();
			}
		}
		
		return network;
	}
	
	/** Find a Bacnet device on the network by name */
	public BBacnetDevice findBacnetDeviceByName(String serviceName)
	{
		// Searches only the direct children of the network and returns the first device whose name
		// matches exactly; it returns null when there is no match.
		BComponent[] device = bacnetNetwork.getChildComponents();
		for (int i = 0; i < device.length; i++) {
			if (device[i] instanceof BBacnetDevice) {
				BBacnetDevice potentialFind = (BBacnetDevice)device[i];
				if (potentialFind.getName() != null) {
					if (potentialFind.getName().equals(serviceName)) {
						return potentialFind;
					}
				} else {
					log.message("Found un-named device:" + potentialFind.getType().toString());
				}
			}
		}
		
		return null;
	}
    
    /** 
     * Run discovery based on the parameters. This method will wait for discovery to finish, or
     * the user to cancel operation. Cancel will return null.
     *  
     * @param discoveryQuery the discovery settings; its networks are replaced one at a time
     * @return the devices found, or null if cancelled or failed
     */
    private BDiscoveryDevice[] runDiscover(BDeviceDiscoveryConfig discoveryQuery) 
    {
        // One context is shared by every job submitted in this call.
        BasicContext session = new BasicContext();
        List<BDiscoveryDevice> results = new ArrayList<BDiscoveryDevice>();
        
		BSegManBacnet.findService().setDiscoverStatus("Finding Devices");

		// do discovery on one network at a time
        int[] networks = discoveryQuery.getNetworks().getNetworks();

        // tell the driver to find all devices
		for (int i = 0; i < networks.length; i++) 
		{
			// Each network gets its own job because the config's networks are replaced by a single
			// network each time. After the loop, the config holds only the last network. An empty
			// list submits no job and returns an empty array.
			discoveryQuery.setNetworks(BDiscoveryNetworks.make(false, new int[] {networks[i]} ));
			
			// Let the discovery complete its process
			BSimpleJob job = (BSimpleJob)bacnetNetwork.doSubmitDeviceManagerJob(discoveryQuery, session).get(bacnetNetwork);
			String jobTypeName = job.getType().getDisplayName(null);
			// Check the discovery in process
			
			int lastProgress = -1;
			// Counts consecutive 2-second polls with no change in progress. Above 30, which is 31
			// polls or about 62 seconds, the job is cancelled and this network is skipped.
			int stallCounter = 0;
			boolean skipNetwork = false;
			try {
				// Periodically check to see if the discovery has completed.
				while (!job.getJobState().isComplete()) 
				{
					// The stop request is checked on every poll. Cancelling returns null and
					// discards any devices already found on earlier networks.
					if (BSegManBacnet.findService().isStopDiscover()) {
						job.cancel();
						log.message("Discover Process Canceled");
						return null;
					}
					
					if (stallCounter > 30) {
						job.cancel();
						log.message("Discover Process hasn't made progress on network " + networks[i] + " in over a minute, skipping and proceeding to next network.");
						skipNetwork = true;
						break;
					}
					
					// The monitor on this object is needed to call wait. wait(2000) acts as a
					// 2-second pause between polls.
					synchronized (this) {
						wait(2000);
					
						log.message(jobTypeName + " is " +  job.getJobState().getTag() + " on network " + networks[i]);
	
						int newProgress = job.getProgress();
						if (newProgress == lastProgress) {
							stallCounter++;
						} else {
							stallCounter = 0;
						}
						
						lastProgress = job.getProgress();
						
						if (newProgress < 0) newProgress = 0;
						
						// Each network gets an equal share of the bar. For example, with 3
						// networks, a job at 50% on the second network (i = 1) gives (50 + 100) /
						// 3 = 50.
						int progress = (newProgress + (i * 100)) / networks.length;						
						
						if (BSegManBacnet.findService().getDebugMode()) {
							log.message(" Discover Progress is " + progress + "%");
						}
						BSegManBacnet.findService().setDiscoverStatus("Discover Progress is " + progress + "%");
				        BSegManBacnet.findService().setDiscoverProgressNumeric(progress);
				        // report progress is 50 for this portion
						BSegManBacnet.findService().setReportProgress(progress / 2);
					}						
				}
			} catch (Exception e) {
				// A failure on any network aborts the whole discovery, sets every indicator to -1
				// and clears the status so a new run is allowed.
				e.printStackTrace();
				appendReport("Discover job failed.");
				log.message("Discover Pogress " + jobTypeName + " failed");
				BSegManBacnet.findService().setDiscoverStatus("");
				BSegManBacnet.findService().setDiscoveryType(BDiscoverType.notRunning);
				BSegManBacnet.findService().setDiscoverProgressNumeric(-1);
		        BSegManBacnet.findService().setReportProgress(-1);
				BSegManBacnet.findService().setLoadingRoomsPanelsProgressNumeric(-1);
				BSegManBacnet.findService().setActivatingRoomsPanelsProgressNumeric(-1);
				return null;
			}
			
			// A skipped network contributes nothing, even devices its cancelled job had already
			// found.
			if (!skipNetwork) {
				BDiscoveryDevice[] deviceResultArray = 
					(BDiscoveryDevice[])job.getChildren(BDiscoveryDevice.class);
	
				results.addAll( new ArrayList(Arrays.asList(deviceResultArray)) );
			}
		}
		
		return results.toArray(new BDiscoveryDevice[results.size()]);
    }
    
    /** Filter devices that we can't use or are invalid 
     * @param devices devices to investigate
     */
    private Array filterDiscoveredDevices(BDiscoveryDevice[] devices)
    {
        Array results = new Array(BDiscoveryDevice.class);
    	
        NetworkDevicesMap networkDevices = NetworkDevicesMap.getInstance();
        
		for (int i = 0; i < devices.length; i++) {
	        BBacnetObjectIdentifier oid;
	        int instanceNumber;
	        int network;
	        BBacnetOctetString addr;
			
			boolean continueLoop = false;   
			BDiscoveryDevice device = devices[i];
			
			oid = device.getObjectId();

			instanceNumber = oid.getInstanceNumber();
			network = device.getAddress().getNetworkNumber();
			addr = device.getAddress().getMacAddress();

			// Compares each device with every earlier entry in the input array. Any match by
			// instance number, or by MAC address on the same network, drops the later device and
			// keeps the earlier one.
			for (int idSubIndx = 0; idSubIndx < i; idSubIndx++) {
				BDiscoveryDevice deviceCheck = devices[idSubIndx];
				BBacnetObjectIdentifier oidCheck = deviceCheck.getObjectId();
				int networkCheckNumber = devices[idSubIndx].getAddress().getNetworkNumber();
				int idCheckNumber = oidCheck.getInstanceNumber();
				boolean mac = false;
				boolean id = false;
				
		    	if (idCheckNumber == instanceNumber) id = true;
		    	if (devices[idSubIndx].getAddress().getMacAddress().equals(addr) && networkCheckNumber == network) mac = true;
				
		    	// An exact repeat, with the same ID and the same address, is dropped without a
		    	// report entry; only partial matches are logged.
		    	if ((mac && id)) {
		    		continueLoop = true;
		    	} else if (mac) {
					appendReport("Device ID:" + instanceNumber + "Duplicate MAC address:" + addr.toString()
							+ " with device:" + idCheckNumber + "\n");
					log.message("Duplicate MAC address:" + addr.toString());
					results.indexOf(devices[idSubIndx]);
					continueLoop = true;
		    	} else if (id) {
					appendReport("Two devices have the same ID:" + instanceNumber +
							" Mac/Network:" + instanceNumber + "/" + network + 
							" Mac/Network:" + idCheckNumber + "/" + networkCheckNumber + "\n");
					log.message("Two devices have the same ID:" + instanceNumber);
					results.indexOf(devices[idSubIndx]);
					continueLoop = true;
				}
			}
			
			// Devices that pass the duplicate check are then kept only if they carry the expected
			// vendor id.
			if (continueLoop == false) {
				// 86 is the vendor id of our own devices
				if (device.getVendorId() != 86) {
					appendReport("I-Am from device with another vendor id:"	+ device.getVendorId() + "\n");
		
					if (BSegManBacnet.findService().getDebugMode()) {
						log.message("I-Am from device with another vendor id:" + device.getVendorId());
					}
				} else {
					appendReport("Found device:" + instanceNumber + " mac:" + addr.toString() 
							+ " model:" + device.getModelName() + "\n");
					results.add(device);
					
					// NetworkDevicesMap is a shared singleton, so devices from every optimization
					// run collect in the same map.
					if (macOptimization) {
						networkDevices.add(device);
					} 
				}	
			}                   
		}

		return results;    	
    }
	
    /** 
     * Main method runs discovery for all proprietary devices
     */
	public void getDevices()
	{
		BDiscoveryDevice[] devices = null;
			
		// Discovery proceeds only when the status is empty. Any other text, including "Finished",
		// is treated as a run in progress.
		if (!(BSegManBacnet.findService().getDiscoverStatus().equals("")) || BSegManBacnet.findService().getDiscoverStatus().equals("Finished")) {
			appendReport("Cannot run discovery. Discovery appears to be already running!");
		} else {
			Calendar calendar = Calendar.getInstance();
			DateFormat dateFormat2 = new SimpleDateFormat("EEE', 'd' 'MMM' 'yyyy' 'HH':'mm':'ss' 'z");
			String formatted2 = dateFormat2.format(calendar.getTime());
			if (scanOnly) {
				appendReport("Starting Health Report ["+ formatted2 + "]" + " Range:" + discoveryConfig.getDeviceLowLimit() + "-" +
						discoveryConfig.getDeviceHighLimit() + "\n");
			} else {
				appendReport("Starting Discovery [" + formatted2 + "]" + " Range:" + discoveryConfig.getDeviceLowLimit() + "-" + 
						discoveryConfig.getDeviceHighLimit() + "\n");
			}
	
			// From here on the status is non-empty, which blocks other calls to getDevices until
			// run clears it.
			BSegManBacnet.findService().setDiscoverStatus("Starting...");        
	        
			// run the discovery. Result is the list of all devices within the device range
			if (macOptimization) log.message("Starting whoIs discovery for MAC optimization...");			
			BDiscoveryDevice[] discoverResults = runDiscover(discoveryConfig);	
			// A null result means the discovery was cancelled or failed. getDevices returns
			// without writing a report, and run still does the cleanup.
			if (discoverResults == null) return;						
			
			Array newDevices = new Array(BBacnetDevice.class);
				
			// go through all devices found to see if they exist in the station
			Array arrayDevices = filterDiscoveredDevices(discoverResults);
			// The Array was built with BDiscoveryDevice as its element type, which this cast
			// relies on.
			devices = (BDiscoveryDevice[])arrayDevices.trim();
			
			appendReport("Found " + devices.length + " WS Devices\n");

			discoverResults = null;
			// The optimization branch returns before any health reporting or device creation.
			if (macOptimization) {
				readyForOptimization = true;
				BSegManBacnet.findService().setActivatingRoomsPanelsProgressNumeric(100);				
				BSegManBacnet.findService().setDiscoverStatus("Finished");
				return;
			} else if (scanOnly) {
				// The health JSON is one object with a type, a header, an items array with one row
				// per device, and a networks array with one summary row per network.
				appendHealth("{\n");
				appendHealth("   \"type\": \"health\",\n");
				appendHealth("   \"header\": " + BReportJob.getReportHeader().toString(6) + ",\n");
				appendHealth("   \"items\": [\n");
				appendReport("Health Report\n");
				
				// Use a TreeMap to maintain the network in sorted order when done
				Map networkInfo = new TreeMap(); // Map in sorted network order
				
				for (int i = 0; i < devices.length; i++) {
					// Devices fill the second half of the report bar. For example, with 4 devices,
					// i = 2 gives progress 50 and report progress 50 + 25 = 75.
					int progress = (100 * i)  / devices.length;
					// Add 50 because this is the second half of the report process
					int reportProgress = 50 + progress / 2;
					BSegManBacnet.findService().setReportProgress(reportProgress);
					
					BSegManBacnet.findService().setDiscoverStatus("Discover Device Status " + progress + "%");
			        BSegManBacnet.findService().setActivatingRoomsPanelsProgressNumeric(progress);

					BDiscoveryDevice device = (BDiscoveryDevice)devices[i];

					String mod = device.getModelName().trim();
					String description = BacnetWrite.readBACnetDescription(device.getAddress(), device.getObjectId());
					// The string read with property 44 is shown as Firmware in the report and
					// parsed below as the version.
					String software = BacnetWrite.readBACnetString(device.getAddress(), device.getObjectId(), 44);
					int network = device.getAddress().getNetworkNumber();
					int instance = device.getObjectId().getInstanceNumber();
					// The MAC text is parsed as hexadecimal, so "1A" becomes 26. Text that is not
					// hexadecimal throws here, which ends the whole discovery in run's catch
					// block.
					int mac = Integer.parseInt(device.getAddress().getMacAddress().toString(), 16);
					float version = -1f;
					
					try {
						// When the text isn't a number, version stays -1, so these models count as
						// needing an upgrade.
						version = Float.parseFloat(software);
					} catch (NumberFormatException nfe) {
						// ignore,
					}
					
					String healthItem = "    [" + network + "," + mac + "," + instance + ",\"" + mod + "\",\"" + software + "\",\"" + 
							device.getDeviceName() + "\",\"" + description;
							
					boolean fault = false;
					boolean upgreade = false;
					int count = -1;
					NetInfo info = null;
					
					// Devices that are not queried keep "N/A" in both the fault and count columns.
					String pos1 = "\",\"N/A\",\"N/A\"";
					String healthText = "";
					
					// Get asynchronous information
					if (mod.equalsIgnoreCase("lmbc-300") || mod.equalsIgnoreCase("lmbc-600") 
							|| mod.startsWith("LMCP") || mod.equalsIgnoreCase("lmzc-301")) { 						
						// Only firmware above 6.01 is queried. For example, 6.5 is read, while 5.2
						// is only counted toward needUpgrade.
						if (version > 6.01) {
							BBacnetObjectIdentifier bo = BBacnetObjectIdentifier.make(2, 999);
							// The analog read from object (2, 999) gives the device count; a NaN
							// result leaves the count at -1.
							double devCount = BacnetWrite.readBACnetAnalog(device.getAddress(), bo, 85);
							if (!Double.isNaN(devCount)) count = (int) devCount;
							
							// The data read with property 111 is decoded below as a bit string.
							// Missing or undecodable data leaves fault false.
							byte[] data = BacnetWrite.readProperty(device.getAddress(), bo, 111, -1);
							BValue[] states = null;
							try {
								if (data != null)
								{
									states = AsnUtil.fromAsn(data);
									if (states != null) {
										if ((states.length > 0) && (states[0] instanceof BBacnetBitString))
										{
											// bit 1 of the status flags is the fault flag
											fault = ((BBacnetBitString)states[0]).getBit(1);
										}
									}
								}
							} catch (AsnException e) {
							}
							
							pos1 = "\",\"" + fault + "\",\"" + count + "\"";
							healthText = " Health: " + (fault ? "fault" : "no-fault") + " DeviceCount:" + count;
						} else {
							upgreade = true;
						}
					}
					
					// Every row except the last ends with a comma, which keeps the items array
					// valid JSON.
					appendHealth(healthItem + pos1 + ((i < devices.length-1) ? "],\n" : "]\n"));
					appendReport("Device: " + instance + " Model:" + mod + " Firmware:" + software + " Name:\"" +
							device.getDeviceName() + "\" Description:\"" + description + "\"" + healthText + " \n");

					// A NetInfo is created the first time a network appears and then accumulates
					// data for each device on that network.
					info = (NetInfo) networkInfo.get(new Integer(network));
					if (info == null) {
						info = new NetInfo(network);
						networkInfo.put(new Integer(network), info);
					}

					if (fault) info.fault = true;
					info.setMinMax(count);
					if (upgreade) info.needUpgrade++;
					info.counted++;
				}
				
				appendHealth("  ],\n");
				appendHealth("  \"networks\":[\n");
				
				Iterator it = networkInfo.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pairs = (Map.Entry)it.next();
					NetInfo info = (NetInfo)pairs.getValue();
					
					appendHealth("    [" + info.num + "," + info.counted + ",\"" + (info.fault ? "fault-detected" : "no faults") + "\",");
					// A network with no valid device count gets "N/A" for both max and min.
					appendHealth((info.max_dev_count >= 0 ? Integer.toString(info.max_dev_count) : "\"N/A\"") + ",");
					appendHealth((info.min_dev_count >= 0 ? Integer.toString(info.min_dev_count) : "\"N/A\"") + ",");
					appendHealth(info.needUpgrade + "]");
					appendHealth(it.hasNext() ? ",\n" : "\n");
				}
				appendHealth("  ]\n}");
		        // The null signal closes both JSON files.
		        appendHealth(null); // close file
				return;
			}
			

			// if the discover didn't fail, add the found devices
			if (devices != null) {
				// add the devices found to bacnet network
				int lastRoom = 1;
				for (int i = 0; i < devices.length; i++) {
					
					System.out.println( "Loading Room " + lastRoom + " of " + devices.length);

					// The station is saved and the JVM is asked to collect garbage on devices 0,
					// 25, 50 and so on, including before the first device.
					if (i % 25 == 0) {
						// save off the station
						Sys.getStation().save();
						
						// request garbage collect
						System.gc();						
					}	
					
					try {
						sleep(100);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}					

					lastRoom++;				

					int progress = (100 * i)  / devices.length;
					String goingTo = "Loading Rooms/Panels progress "
							+ progress + "%";
		
					BSegManBacnet.findService().setDiscoverStatus(goingTo);
					BSegManBacnet.findService().setLoadingRoomsPanelsProgressNumeric(progress);
		
					BDiscoveryDevice device = (BDiscoveryDevice) devices[i];
					String mod = device.getModelName().trim();
					
					// Fix to make sure the returned objectId isn't the unknown object id 
					// we use in i-have decoding (instance of -1)
					if (device.getObjectId().getInstanceNumber() == -1) {
						log.error("Invalid Instance Number " + device.getAddress().toString(null));
						appendReport("Invalid Instance Number " + device.getAddress().toString(null) + "\n");
						continue; // for loop
					} else if (device.getObjectId().getInstanceNumber() < discoveryConfig.getDeviceLowLimit() ||
							device.getObjectId().getInstanceNumber() > discoveryConfig.getDeviceHighLimit()) {
						continue;
					}
	
					// The static currentNetwork field records the network of the device being
					// loaded; it is visible to every other class.
					currentNetwork = device.getAddress().getNetworkNumber();
										
					// Room models must match exactly in upper case, while the health branch
					// compares them ignoring case.
					if (mod.trim().equals("LMBC-300") ||
						mod.trim().equals("LMBC-600")) {
						// found a room add it
						AddUpdateDevice.setRemoteDiscovery(doingRemoteDiscovery);
						BBacnetDevice room = AddUpdateDevice.loadRoomFromDiscovery(device, updateDevices);
						if (room != null)
							newDevices.add(room);
					} else if (startsWith(mod, "LMCP") ||
							mod.equalsIgnoreCase("lmzc-301")) {
						AddUpdateDevice.setRemoteDiscovery(doingRemoteDiscovery);
						BBacnetDevice newDevice = AddUpdateDevice.loadLMCP(device, updateDevices);
						if (newDevice != null)
							newDevices.add(newDevice);
					} else {
						if (BSegManBacnet.findService().getDebugMode()) {
							log.message("Unknown device model: >>" + mod + "<<");
						}
					}
				}				
				
				// now enable and upload all new devices
				BSegManBacnet.findService().setLoadingRoomsPanelsProgressNumeric(100);
				
				// Each new device is enabled, its manual proxies are refreshed, and it is
				// uploaded, with pauses of 2 and 3 seconds around the upload. That takes at least
				// 5 seconds per device.
				for (int i = 0; i < newDevices.size(); i++) {
					int progress = (100 * i)  / newDevices.size();
					String goingTo = "Activating Rooms/Panels " + progress + "%";
		
					BSegManBacnet.findService().setDiscoverStatus(goingTo);
					BSegManBacnet.findService().setActivatingRoomsPanelsProgressNumeric(progress);
		
					BBacnetDevice room = (BBacnetDevice) newDevices.get(i);
					room.setEnabled(true);
		
					if (room instanceof BWSNetworkBridge) {
						BWSNetworkBridge myPanel = (BWSNetworkBridge) room;
						myPanel.updateManualProxies();
					}
		
					if (room instanceof BLMCP) {
						BLMCP myLMCP = (BLMCP) room;
						myLMCP.updateManualProxies();
					}
		
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}
		
					try {
						room.upload(new BUploadParameters());
					} catch (Exception e) {
						// A failed upload is only logged; the remaining devices are still
						// activated.
						log.message("Failed to perform upload() on device: " + room.getObjectId().getInstanceNumber());
					}
		
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					}
				}
				
				BSegManBacnet.findService().setActivatingRoomsPanelsProgressNumeric(100);
			}
			
			if (BSegManBacnet.findService().getDebugMode()) {
				log.message( "getDevicesFinished" );
			}
	
			// run clears this status to empty after getDevices returns.
			BSegManBacnet.findService().setDiscoverStatus("Finished");
		}
	}
	
	/** Find BACnet device on network */
    public void findBACnetDevices() throws Exception
    {
        // get the bacnet network
		bacnetNetwork = BSegManBacnet.findBACnetService();
        // Each early return leaves the status empty, so run's cleanup still completes and a later
        // discovery can start.
        if (bacnetNetwork == null) {
        	appendReport("Cannot locate bacnet network");
        	return;
        }
        
        if (bacnetNetwork.isDisabled())
        {
        	appendReport("BACnet is disabled. Cannot run discovery");
        	log.message("WARNING: BACnet is disabled. Cannot run discovery");
        	return;
        }
		
		// Set up the tuning policies of the network
		BSegManBacnet.findService().setupTuningPolicies(bacnetNetwork);

        if (!bacnetNetwork.getBacnetComm().isCommInitiationEnabled()) {
        	appendReport("BACnet initiation is not allowed. Cannot run discovery");
        	log.message("WARNING: BACnet initiation is not allowed. Cannot run discovery");
        	return;
        }

        // actually run the discovery
        getDevices();                           
    } 
    
	/**
	 * Returns true when text begins with startsWith. For example, "LMCP-8" with "LMCP" gives true
	 * and "LMC" gives false. Both arguments must be non-null.
	 */
	private boolean startsWith(String text, String startsWith)
	{
		// Compare only the prefix when the text is longer
		if (text.length() > startsWith.length()) {
			if (text.substring(0, startsWith.length()).equals(startsWith)) {
				return true;
			}
		} else if (text.equals(startsWith)) {
			return true;
		}
		
		return false;
	}
    
    /** Report if discovery is complete */
    public boolean isComplete()
    {
    	return complete;
    }
	
	public void setMacOptimization(boolean enabled)
	{
		// It is read in getDevices on the discovery thread, so it must be set before start.
		macOptimization = enabled;
	}
	
	/** Save the database */
	protected static synchronized void saveStation()
	{
		// Static synchronization means concurrent callers on this class save one at a time.
		Sys.getStation().save();
	}
	
	/**
	 * Passed to AddUpdateDevice and used by run to skip the station save. Once set, nothing in
	 * this class clears it.
	 */
	private boolean doingRemoteDiscovery = false;
	public void setRemoteDiscovery() {
		doingRemoteDiscovery = true;
	}
	
	/**
	 * It becomes true only when the optimization branch finishes filtering; a cancelled or failed
	 * discovery leaves it false.
	 */
	public boolean isReadyForOptimization() {
		return readyForOptimization;
	}
	
	/** Per-network health summary */
	class NetInfo implements Comparable {
		boolean fault = false;
		int needUpgrade = 0;
		int min_dev_count = -1;
		int max_dev_count = -1;
		int counted = 0;
		int num = -1;
		
		NetInfo() {}
		NetInfo(int num) { this.num = num; }
		
		/**
		 * Negative values never change the minimum and never raise the maximum above -1. For
		 * example, the values 5, -1 and 3 give min 3 and max 5, while all -1 values leave both at
		 * -1, which prints as N/A.
		 */
		public void setMinMax(int val) {
			if (val >= 0 && min_dev_count == -1) {
				min_dev_count = val;
			} else if (val >= 0 && val < min_dev_count) {
				min_dev_count = val;
			}
			
			if (val > max_dev_count) {
				max_dev_count = val;
			}
		}

		/**
		 * Orders by network number, and returns 0 for anything that is not a NetInfo. The TreeMap
		 * above uses its Integer keys for ordering, not this method.
		 */
		public int compareTo(Object obj) {
			if (obj instanceof NetInfo) {
				 NetInfo other = (NetInfo)obj;
				 if (num > other.num) {
					 return 1;
				 } else if (num < other.num) {
					 return -1;
				 } else {
					 return 0;
				 }
			}
			
			return 0;
		}
	}
	
	/** Discovery log. */
    private static Log log = Log.getLog("DiscoverDeviceThread");
	/**
	 * Holds the network number of the device most recently loaded as a room or panel.
	 */
	public static int currentNetwork = 0;
}
