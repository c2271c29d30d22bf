/*
 * Runs as a station service that starts BACnet device discovery threads, feeds queued BACnet
 * writes to a worker pool of up to ten threads, and feeds LMBC firmware bootloaders to a pool that
 * starts with one thread. Discovery and bootloading exclude each other: every discovery start
 * returns early while isBootloading is true, and addBootloader refuses work while isDiscovering is
 * true. Progress is kept in status properties and private report fields, and getSegManTaskStatus
 * gathers it into JSON. The class also keeps BACnet export table counters, a Networks container of
 * integer network slots, tuning policies and root folders, and searches the station tree for
 * dashboard groups. serviceStarted must run before addBacnetThread, addBootloader or
 * setBootloadMaxThreads, because it creates the two worker pools they use.
 */
package com.belvanor.service;

import com.tridium.bacnet.datatypes.BDeviceDiscoveryConfig;
import com.tridium.bacnet.datatypes.BDiscoveryNetworks;
import com.tridium.bacnet.stack.BBacnetStack;
import com.tridium.bacnet.stack.link.BBacnetLinkLayer;
import com.tridium.bacnet.stack.link.mstp.BBacnetMstpLinkLayer;
import com.tridium.bacnet.stack.network.BBacnetNetworkLayer;
import com.tridium.bacnet.stack.network.BNetworkPort;
import com.tridium.platform.BSystemPlatformService;
import com.belvanor.component.BContainer;
import com.belvanor.component.BNetworkGroup;
import com.belvanor.component.BWSGlobalConfig;
import com.belvanor.component.BWSGroupRoom;
import com.belvanor.component.BWSGroupRoomRemote;
import com.belvanor.component.BWSPanelGroup;
import com.belvanor.component.LocationMarker;
import com.belvanor.component.ui.BWSOrdList;
import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.dashboard.RemoteDeviceCache;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.enums.BDiscoverType;
import com.belvanor.util.Bootloader;
import com.belvanor.util.CompTool;
import com.belvanor.util.DiscoverDeviceThread;
import com.belvanor.util.EnableThread;
import com.belvanor.util.NetworkGroups;
import com.belvanor.util.StationTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.export.BBacnetPointDescriptor;
import javax.baja.bacnet.point.BBacnetTuningPolicy;
import javax.baja.collection.BICollection;
import javax.baja.driver.point.BTuningPolicyMap;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.platform.LocalPlatform;
import javax.baja.platform.tcpip.TcpIpManager;
import javax.baja.security.BPermissions;
import javax.baja.security.PermissionException;
import javax.baja.sys.Action;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.util.BFolder;
import javax.baja.util.Queue;
import javax.baja.util.ThreadPoolWorker;

import nhaystack.collection.ComponentTreeIterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SegManService provides the foundational logic for managing LMBC devices.
 * It handles:
 * - Discovering devices (via BACNet networks)
 * - Queueing BACnet writes
 * - Performing firmware updates on LMBC(s)
 */
public class BSegManBacnet extends BAbstractService {

    /**
     * BACnet discovery status for user UI
     */
    public static final Property discoverStatus = newProperty(3, "", null);

    public String getDiscoverStatus() {
        return getString(discoverStatus);
    }

    public void setDiscoverStatus(String v) {
        setString(discoverStatus, v, null);
    }

    /**
     * BACnet discovery status for REST UI
     */
    public static final Property discoverProgressNumeric = newProperty(3, 0, null);

    /**
     * getDiscoveryNumerics sends this value as the first entry of its four-value array.
     */
    public int getDiscoverProgressNumeric() {
        return getInt(discoverProgressNumeric);
    }

    public void setDiscoverProgressNumeric(int v) {
        setInt(discoverProgressNumeric, v, null);
    }

    /**
     * Discover room progress (Rest UI only)
     */
    public static final Property loadingRoomsPanelsProgressNumeric = newProperty(3, 0, null);

    /**
     * getDiscoveryNumerics sends this value as the second entry of its array.
     */
    public int getLoadingRoomsPanelsProgressNumeric() {
        return getInt(loadingRoomsPanelsProgressNumeric);
    }

    public void setLoadingRoomsPanelsProgressNumeric(int v) {
        setInt(loadingRoomsPanelsProgressNumeric, v, null);
    }

    /**
     * Discover activating room progress (Rest UI only)
     */
    public static final Property activatingRoomsPanelsProgressNumeric = newProperty(3, 0, null);

    /**
     * getDiscoveryNumerics sends this value as the third entry of its array.
     */
    public int getActivatingRoomsPanelsProgressNumeric() {
        return getInt(activatingRoomsPanelsProgressNumeric);
    }

    public void setActivatingRoomsPanelsProgressNumeric(int v) {
        setInt(activatingRoomsPanelsProgressNumeric, v, null);
    }

    /**
     * Discover status type (Rest UI only)
     */
    public static final Property discoverStatusNumeric = newProperty(3, 0, null);

    public int getDiscoverStatusNumeric() {
        return getInt(discoverStatusNumeric);
    }

    public void setDiscoverStatusNumeric(int v) {
        setInt(discoverStatusNumeric, v, null);
    }

    /**
     * BACnet discover type
     */
    public static final Property discoveryType = newProperty(7, BDiscoverType.notRunning, null);

    /**
     * The ordinal of this enum is the fourth entry in getDiscoveryNumerics; it starts as
     * notRunning.
     */
    public BDiscoverType getDiscoveryType() {
        return (BDiscoverType) get(discoveryType);
    }

    public void setDiscoveryType(BDiscoverType v) {
        set(discoveryType, v, null);
    }

    /**
     * The number of seconds that the discoverDevices action will use as a
     * timeout between checks on the Bacnet network for devices.
     */
    public static final Property discoverTimeout = newProperty(0, 20, null);

    /**
     * serviceStarted and changed() copy this value into staticDiscoverTimeout, which
     * getDefaultDiscoveryConfig uses as the wait response time.
     */
    public int getDiscoverTimeout() {
        return getInt(discoverTimeout);
    }

    /**
     * Setting the property runs changed(), which refreshes the static copy, so a new default
     * discovery config picks up the value.
     */
    public void setDiscoverTimeout(int v) {
        setInt(discoverTimeout, v, null);
    }

    /**
     * Discover Boolean perferencing.
     */
    public static final Property discoverBooleanLoads = newProperty(8, false, null);

    public boolean getDiscoverBooleanLoads() {
        return getBoolean(discoverBooleanLoads);
    }

    public void setDiscoverBooleanLoads(boolean v) {
        setBoolean(discoverBooleanLoads, v, null);
    }

    /**
     * Enables debug logging.
     */
    public static final Property debugMode = newProperty(10, false, null);

    /**
     * When true, addBacnetThread and addBootloader log queue sizes, and changed() passes the flag
     * to BacnetWrite.
     */
    public boolean getDebugMode() {
        return getBoolean(debugMode);
    }

    public void setDebugMode(boolean v) {
        setBoolean(debugMode, v, null);
    }

    /**
     * BACnet export table counter
     */
    public static final Property exportT1 = newProperty(5, 4000, null);

    /**
     * incrementBacnetExportCounter with table id 1 updates this counter; starting from the default
     * 4000, the first increment stores 4001.
     */
    public int getExportT1() {
        return getInt(exportT1);
    }

    public void setExportT1(int v) {
        setInt(exportT1, v, null);
    }

    /**
     * Counter for export table id 2, starting at 5000.
     */
    public static final Property exportT2 = newProperty(5, 5000, null);

    public int getExportT2() {
        return getInt(exportT2);
    }

    public void setExportT2(int v) {
        setInt(exportT2, v, null);
    }

    /**
     * Counter for export table id 3, starting at 0.
     */
    public static final Property exportT3 = newProperty(5, 0, null);

    public int getExportT3() {
        return getInt(exportT3);
    }

    public void setExportT3(int v) {
        setInt(exportT3, v, null);
    }

    /**
     * BACnet export table counter
     */
    public static final Property exportT4 = newProperty(5, 1000, null);

    public int getExportT4() {
        return getInt(exportT4);
    }

    public void setExportT4(int v) {
        setInt(exportT4, v, null);
    }

    /**
     * BACnet export table counter
     */
    public static final Property exportT5 = newProperty(5, 2000, null);

    public int getExportT5() {
        return getInt(exportT5);
    }

    public void setExportT5(int v) {
        setInt(exportT5, v, null);
    }

    /**
     * BACnet export table counter
     */
    public static final Property exportT6 = newProperty(5, 0, null);

    public int getExportT6() {
        return getInt(exportT6);
    }

    public void setExportT6(int v) {
        setInt(exportT6, v, null);
    }

    /**
     * BACnet export table counter
     */
    public static final Property exportT7 = newProperty(5, 0, null);

    public int getExportT7() {
        return getInt(exportT7);
    }

    public void setExportT7(int v) {
        setInt(exportT7, v, null);
    }

    /**
     * BACnet export table counter
     */
    public static final Property exportT8 = newProperty(5, 0, null);

    public int getExportT8() {
        return getInt(exportT8);
    }

    public void setExportT8(int v) {
        setInt(exportT8, v, null);
    }

    /**
     * BACnet export table counter
     */
    public static final Property exportT9 = newProperty(5, 3000, null);

    public int getExportT9() {
        return getInt(exportT9);
    }

    public void setExportT9(int v) {
        setInt(exportT9, v, null);
    }

    /**
     * BACnet export table counter
     */
    public static final Property exportT10 = newProperty(5, 4000, null);

    public int getExportT10() {
        return getInt(exportT10);
    }

    public void setExportT10(int v) {
        setInt(exportT10, v, null);
    }

    /**
     * BACnet export table counter
     */
    public static final Property exportT11 = newProperty(5, 5000, null);

    public int getExportT11() {
        return getInt(exportT11);
    }

    public void setExportT11(int v) {
        setInt(exportT11, v, null);
    }

    /**
     * Counter for export table id 12, starting at 5000.
     */
    public static final Property exportT12 = newProperty(5, 5000, null);

    public int getExportT12() {
        return getInt(exportT12);
    }

    public void setExportT12(int v) {
        setInt(exportT12, v, null);
    }

    /**
     * isLMEM and enableLMAMHistories read the slots "lmem" and "lmamHistories" from this component
     * by name, and loadConfig starts from its toProps output.
     */
    public static final Property config = newProperty(0, new BWSGlobalConfig(), null);

    public BWSGlobalConfig getConfig() {
        return (BWSGlobalConfig) get(config);
    }

    public void setConfig(BWSGlobalConfig v) {
        set(config, v, null);
    }

    /* ***********************************************************************
     * Actions
     *
     */

    public static final Action discoverDevicesCustom = newAction(0, new BDeviceDiscoveryConfig(), null);

    /**
     * As with the other invokers here, invoke passes the config to the framework, which dispatches
     * to the matching do method, doDiscoverDevicesCustom here.
     */
    public void discoverDevicesCustom(BDeviceDiscoveryConfig config) {
        invoke(discoverDevicesCustom, config, null);
    }

    public static final Action discoverNewDevicesCustom = newAction(4, new BDeviceDiscoveryConfig(), null);

    public void discoverNewDevicesCustom(BDeviceDiscoveryConfig config) {
        invoke(discoverNewDevicesCustom, config, null);
    }

    public static final Action resetAllDevicesCustom = newAction(4, new BDeviceDiscoveryConfig(), null);

    public void resetAllDevicesCustom(BDeviceDiscoveryConfig config) {
        invoke(resetAllDevicesCustom, config, null);
    }

    public static final Action deleteAllDevices = newAction(4, null);

    public void deleteAllDevices() {
        invoke(deleteAllDevices, null, null);
    }

    public static final Action stopDiscovery = newAction(0, null);

    public void stopDiscovery() {
        invoke(stopDiscovery, null, null);
    }

    public static final Action lMBCUpgradeFirmware = newAction(0, null);

    public void lMBCUpgradeFirmware() {
        invoke(lMBCUpgradeFirmware, null, null);
    }

    public static final Action lMBCInstallFirmware = newAction(0, null);

    public void lMBCInstallFirmware() {
        invoke(lMBCInstallFirmware, null, null);
    }

    public static final Action lMBCStopBootload = newAction(0, null);

    public void lMBCStopBootload() {
        invoke(lMBCStopBootload, null, null);
    }

    public static final Action enableAllDevices = newAction(0, null);

    public void enableAllDevices() {
        invoke(enableAllDevices, null, null);
    }

    public static final Action disableAllDevices = newAction(0, null);

    public void disableAllDevices() {
        invoke(disableAllDevices, null, null);
    }

    public static final Action whoIsCustom = newAction(4, new BDeviceDiscoveryConfig(), null);

    public void whoIsCustom(BDeviceDiscoveryConfig config) {
        invoke(whoIsCustom, config, null);
    }

    public static final Action getAllGroupOrds = newAction(4, null);

    /**
     * The framework runs doGetAllGroupOrds and returns its value, which is cast back to
     * BWSOrdList.
     */
    public BWSOrdList getAllGroupOrds() {
        return (BWSOrdList) invoke(getAllGroupOrds, null, null);
    }


    /*-
      TYPE info for BSegManBacnet
    -*/
    @Override
    public Type getType() {
        // Returns the TYPE loaded for this class, so the framework sees the slots declared above.
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BSegManBacnet.class);

    /* ***********************************************************************
     * Global Statics
     *
     */

    private static BSegManBacnet segmanService = null;

    /**
     * Static copy of the discovery timeout so the static getDefaultDiscoveryConfig can read it
     * without an instance; 22 holds until serviceStarted copies the property.
     */
    private static int staticDiscoverTimeout = 22;

    /* ***********************************************************************
     * Variables
     *
     */
    private ThreadPoolWorker worker = null;
    /**
     * Created in serviceStarted with one thread, so queued bootloaders run one at a time unless
     * setBootloadMaxThreads raises the limit.
     */
    private ThreadPoolWorker bootloader = null;
    /**
     * Both queues are created with the object, so entries can be queued before the pools exist;
     * serviceStopped clears them and a later start reuses the same queue objects.
     */
    private Queue queue = new Queue();
    private Queue bootqueue = new Queue();
    /**
     * Raised by each accepted addBootloader call, lowered by decrementBootLoadCount, and reset to
     * the number still running by doLMBCStopBootload.
     */
    private int bootLoadCount = 0;

    /**
     * Holds the current enable pass so doEnableAllDevices and doDisableAllDevices can stop it
     * before starting new work.
     */
    private EnableThread enabler = null;

    /**
     * Built in serviceStarted, where failures are ignored, and built again in stationStarted,
     * where failures propagate.
     */
    public RemoteDeviceCache remoteDeviceCache = null;

    /**
     * Static, so it is shared by all instances; atSteadyState sets it and nothing in this class
     * sets it back to false.
     */
    private static boolean steady = false;

    public boolean isSteady() {
        return steady;
    }

    @Override
    public void atSteadyState() throws Exception {
        // The flag is raised before the superclass steady-state handling runs.
        steady = true;
        super.atSteadyState();
    }

    /**
     * Registers the service under its own TYPE, which is what findService looks up with
     * Sys.getService.
     */
    public Type[] getServiceTypes() {
        return serviceTypes;
    }

    private static Type[] serviceTypes =
            new Type[]{
                    BSegManBacnet.TYPE
            };

    /**
     * Returns null before the station has started or when no such service exists, so callers must
     * handle null.
     */
    public static BSegManBacnet findService() {
        try {
            if (!Sys.isStationStarted()) {
                return null;
            }
            BSegManBacnet service = (BSegManBacnet) Sys.getService(TYPE);
            return service;
        } catch (ServiceNotFoundException snfe) {
            return null;
        }
    }

    /**
     * Returns null on the same conditions; setPolling, the delete, reset and firmware actions and
     * segmanSettings use the result directly, so they need a started station with a BACnet
     * network.
     */
    public static BBacnetNetwork findBACnetService() {
        try {
            if (!Sys.isStationStarted()) {
                return null;
            }
            BBacnetNetwork service = (BBacnetNetwork) Sys.getService(BBacnetNetwork.TYPE);
            return service;
        } catch (ServiceNotFoundException snfe) {
            return null;
        }
    }

    /* ***********************************************************************
     * Life cycle for BSegmanBacnet
     *
     */

    public final void serviceStarted() {

        // Keeps the first started instance in the static field; serviceStopped clears it.
        if (segmanService == null) {
            segmanService = this;
        }

        // Seeds the static timeout from the saved property, replacing the initial 22.
        staticDiscoverTimeout = getDiscoverTimeout();

        // The null checks stop a second start without a stop from creating a second pool on the
        // same queue.
        if (worker == null) {
            worker = new ThreadPoolWorker(queue);
            worker.setMaxThreads(10);
            worker.start("SegManBacnetWorker");
        }

        if (bootloader == null) {
            bootloader = new ThreadPoolWorker(bootqueue);
            bootloader.setMaxThreads(1);
            bootloader.start("Bootloader");
        }


        // A new cache object replaces any earlier one on each start; a failing build is caught
        // here so the service still starts.
        remoteDeviceCache = new RemoteDeviceCache();
        try {
            remoteDeviceCache.build();
        } catch (Exception e) {
            // fail safe or do nothing.
        }


    }

    public final void serviceStopped() {
        // Stops both pools and then clears both queues, so writes or bootloaders still waiting are
        // dropped.
        segmanService = null;

        if (worker != null) {
            worker.stop();
            worker = null;
        }
        queue.clear();

        if (bootloader != null) {
            bootloader.stop();
            bootloader = null;
        }
        bootqueue.clear();
    }

    @Override
    public void stationStarted() throws Exception {
        super.stationStarted();
        // Group setup runs before the cache is rebuilt; an exception from either aborts the rest
        // of station start handling here.
        StationTool.setupGroups();
        remoteDeviceCache.build();
    }


    public void setBootloadMaxThreads(int maxThreads) {
        // Needs serviceStarted to have created the bootloader pool.
        bootloader.setMaxThreads(maxThreads);
    }


    /**
     * Adds a BACnet thread (BacnetWrite) if thread is not in queue.
     */
    final public boolean addBacnetThread(Runnable b) {
        // Duplicate detection relies on queue.find matching an equal Runnable; false tells the
        // caller nothing was queued.
        if (queue.find(b) != null) {
            if (getDebugMode()) log.message("Write already in queue. queue size=" + queue.size());
            return false;
        }
        if (getDebugMode()) log.message("Adding Write to queue. queue size=" + queue.size());
        queue.enqueue(b);
        return true;
    }


    /**
     * Adds a running bootloader.
     */
    public boolean addBootloader(Bootloader b) {
        // Refused while a discovery thread is still running, mirroring the bootload check at the
        // start of each discovery action.
        if (isDiscovering()) return false;
        if (bootqueue.find(b) != null) {
            if (getDebugMode()) log.message("Bootloader already in queue. queue size=" + bootqueue.size());
            return false;
        }
        if (getDebugMode()) log.message("Adding bootloader to queue. queue size=" + bootqueue.size());
        // Only accepted entries raise the count, so refused duplicates leave it unchanged.
        bootLoadCount++;
        bootqueue.enqueue(b);
        return true;
    }

    public void decrementBootLoadCount() {
        bootLoadCount--;
    }

    public void resetBootLoadCount() {
        bootLoadCount = 0;
    }


    public int getBootLoadCount() {
        return bootLoadCount;
    }

    public boolean isBootloading() {
        // True when any bootloader is queued or running; for example an empty queue with one
        // running bootloader still gives true.
        Object[] objectQueue = getBootQueue();
        int running = Bootloader.getRunning().length;
        return (running > 0 || objectQueue.length > 0);
    }


    /**
     * Stops the running bootloader.
     */
    public void doLMBCStopBootload() {
        // Only pending entries are dropped; running bootloaders carry on, and the count is set to
        // them, so two running and five queued leave a count of 2.
        bootqueue.clear();
        bootLoadCount = Bootloader.getRunning().length;
    }

    public Object[] getBootQueue() {

        return bootqueue.toArray();
    }

    /* ***********************************************************************
     * Bacnet Polling
     *
     */
    public void setPolling(boolean onOff) {
        // Walks port ids 1 to 7, skips ids with no port, and turns polling on or off for every
        // port found.
        BBacnetNetworkLayer layer = ((BBacnetStack) findBACnetService().getBacnetComm()).getNetwork();
        BNetworkPort port = null;
        for (int i = 1; i < 8; i++) {
            port = layer.getPortById(i);
            if (port == null) continue;

            port.getPollService().setPollEnabled(onOff);
        }
    }

    /**
     * Only ports whose network number equals netnum and whose link is MS/TP are changed; an IP
     * port with the same network number keeps its polling state.
     */
    public void setPollingLocalMSTP(boolean onOff, int netnum) {
        BBacnetNetworkLayer layer = ((BBacnetStack) findBACnetService().getBacnetComm()).getNetwork();
        BNetworkPort port = null;
        for (int i = 1; i < 8; i++) {
            port = layer.getPortById(i);
            if (port == null) continue;

            int tmpnetnum = port.getNetworkNumber();
            BBacnetLinkLayer lnk = port.getLink();

            if (tmpnetnum == netnum && lnk instanceof BBacnetMstpLinkLayer) {
                port.getPollService().setPollEnabled(onOff);
            }


        }
    }


    /**
     * Requests the running discovery to stop.
     */
    public void doStopDiscovery() {
        // Only raises the flag read through isStopDiscover; the running thread is not interrupted,
        // and each discovery start sets the flag back to false.
        if (!stopDiscover) {
            stopDiscover = true;
        }
    }


    /**
     * This loads or reloads all devices in system.
     */
    public void doDiscoverDevicesCustom(BDeviceDiscoveryConfig config) throws Exception {
        // A bootload in progress blocks discovery; the matching check in addBootloader blocks
        // bootloads during discovery.
        if (isBootloading()) {
            log.message("Failed to start discovery. Booload in process");
            return;
        }

        // An unfinished thread blocks a new start; a finished one is dropped so a fresh thread can
        // take its place.
        if (discoverDeviceThread != null) {
            if (!discoverDeviceThread.isComplete()) {
                log.message("Failed to doDiscoverDevies. Process already started!");
                return;
            } else {
                discoverDeviceThread = null;
            }
        }
        log.message("Start doDiscoverDevices");

        // Cleared before the thread starts so a stop request from an earlier run does not end this
        // one.
        stopDiscover = false;
        discoverDeviceThread = new DiscoverDeviceThread(config, BDiscoverType.plain);
        discoverDeviceThread.start();
    }

    public boolean isDiscovering() {
        // False before the first discovery and after the thread reports complete.
        if (discoverDeviceThread != null && !discoverDeviceThread.isComplete()) return true;
        return false;
    }

    /**
     * Generic feedback for KO
     */
    private boolean isReportRunning = false;
    /**
     * Progress of a report task, fed through setReportProgress and sent in the report section of
     * getSegManTaskStatus.
     */
    private int reportProgress = 0;
    private String reportType = "";

    public void setReportType(String type) {
        reportType = type;
    }

    public void setReportProgress(int progress) {
        reportProgress = progress;
        // Values 0 to 99 mark the report as running; 100, anything above, or a negative value mark
        // it finished, so setReportProgress(-1) and setReportProgress(100) both give false.
        if (progress >= 0 && progress < 100) {
            isReportRunning = true;
        } else {
            isReportRunning = false;
        }
    }

    public boolean isReportRunning() {
        return isReportRunning;
    }

    public int reportProgress() {
        return reportProgress;
    }

    /**
     * Discover taskbar feedback for KO
     */
    public JSONArray getDiscoveryNumerics() {
        // The array order is discover progress, loading rooms progress, activating rooms progress,
        // then the discovery type ordinal.
        int numeric1 = getDiscoverProgressNumeric();
        int numeric2 = getLoadingRoomsPanelsProgressNumeric();
        int numeric3 = getActivatingRoomsPanelsProgressNumeric();
        int ordinal = getDiscoveryType().getOrdinal();

        return new JSONArray().put(numeric1).put(numeric2).put(numeric3).put(ordinal);
    }


    /**
     * Generic feedback for KO
     */
    public JSONObject getSegManTaskStatus() {

        // The result has "discover", "bootload" and "report" objects, each with an "active" flag
        // and a "status_message".
        JSONObject segManTaskStatus = new JSONObject();

        // discover
        JSONObject discoverInfo = new JSONObject();
        discoverInfo.put("active", isDiscovering());
        discoverInfo.put("status_message", getDiscoverStatus());
        discoverInfo.put("status_numeric", getDiscoveryNumerics());

        // bootloader
        JSONObject bootloadInfo = new JSONObject();

        bootloadInfo.put("active", isBootloading());
        bootloadInfo.put("status_message", isBootloading() ? "Booload in progress" : "");

        // report
        JSONObject reportInfo = new JSONObject();

        reportInfo.put("active", isReportRunning());
        reportInfo.put("type", reportType);
        reportInfo.put("status_message", "");
        reportInfo.put("status_numeric", reportProgress());

        // collate
        segManTaskStatus.put("discover", discoverInfo);
        segManTaskStatus.put("bootload", bootloadInfo);
        segManTaskStatus.put("report", reportInfo);

        return segManTaskStatus;
    }


    /**
     * This loads only new devices
     */
    public void doDiscoverNewDevices() throws Exception {

        // Same guards as doDiscoverDevicesCustom, but the thread is built without a config and
        // with the newOnly type.
        if (isBootloading()) {
            log.message("Failed to start discovery. Booload in process");
            return;
        }

        if (discoverDeviceThread != null) {
            if (!discoverDeviceThread.isComplete()) {
                log.message("Failed to doDiscoverDevies. Process already started!");
                return;
            } else {
                discoverDeviceThread = null;
            }
        }
        log.message("Start doDiscoverNewDevices");

        stopDiscover = false;
        discoverDeviceThread = new DiscoverDeviceThread(BDiscoverType.newOnly);
        discoverDeviceThread.start();

    }


    /**
     * This loads only new devices with custom config
     */
    public void doDiscoverNewDevicesCustom(BDeviceDiscoveryConfig config) throws Exception {
        // Same guards, with the caller's config and the newOnly type.
        if (isBootloading()) {
            log.message("Failed to start discovery. Booload in process");
            return;
        }

        if (discoverDeviceThread != null) {
            if (!discoverDeviceThread.isComplete()) {
                log.message("Failed to doDiscoverDevies. Process already started!");
                return;
            } else {
                discoverDeviceThread = null;
            }
        }
        log.message("Start doDiscoverNewDevicesCustom");

        stopDiscover = false;
        discoverDeviceThread = new DiscoverDeviceThread(config, BDiscoverType.newOnly);
        discoverDeviceThread.start();
    }


    /**
     * WhoIs running default config
     */
    public void doWhoIs() throws Exception {

        // Same guards, with no config and the whoIs type.
        if (isBootloading()) {
            log.message("Failed to start discovery. Booload in process");
            return;
        }

        if (discoverDeviceThread != null) {
            if (!discoverDeviceThread.isComplete()) {
                log.message("Failed to doDiscoverDevies. Process already started!");
                return;
            } else {
                discoverDeviceThread = null;
            }
        }

        log.message("Start doWhoIs");

        stopDiscover = false;
        discoverDeviceThread = new DiscoverDeviceThread(BDiscoverType.whoIs);
        discoverDeviceThread.start();

    }


    /**
     * WhoIs running custom config.
     */
    public void doWhoIsCustom(BDeviceDiscoveryConfig config) throws Exception {

        // Same guards, with the caller's config and the whoIs type.
        if (isBootloading()) {
            log.message("Failed to start discovery. Booload in process");
            return;
        }

        if (discoverDeviceThread != null) {
            if (!discoverDeviceThread.isComplete()) {
                log.message("Failed to doDiscoverDevies. Process already started!");
                return;
            } else {
                discoverDeviceThread = null;
            }
        }
        log.message("Start doWhoIsCustom");

        stopDiscover = false;
        discoverDeviceThread = new DiscoverDeviceThread(config, BDiscoverType.whoIs);
        discoverDeviceThread.start();
    }


    /**
     * This loads or reloads all devices in system.
     */
    public void doDiscoverDevices() throws Exception {

        // Same guards, but the thread uses its no-argument constructor, so the discovery type is
        // left to DiscoverDeviceThread.
        if (isBootloading()) {
            log.message("Failed to start discovery. Booload in process");
            return;
        }

        if (discoverDeviceThread != null) {
            if (!discoverDeviceThread.isComplete()) {
                log.message("Failed to doDiscoverDevies. Process already started!");
                return;
            } else {
                discoverDeviceThread = null;
            }
        }
        log.message("Start doDiscoverDevices");

        stopDiscover = false;
        discoverDeviceThread = new DiscoverDeviceThread();
        discoverDeviceThread.start();

    }

    /* ***********************************************************************
     * Init actions for SegManB
     *
     */


    @Override
    public void descendantsStarted()
            throws Exception {
        // The loadShed point is added only when no slot of that name exists, so later restarts
        // keep the one already saved.
        super.descendantsStarted();

        // Create the DemandResponse Point if it doesn't exist
        if (get("loadShed") == null) {
            add("loadShed", CompTool.makeDemandResponsePoint());
        }
    }


    /**
     * Find the bacnet network (system Bacnet driver)
     */
    private static BBacnetNetwork getBacnetNetwork() {
        // Logs and returns null when there is no BACnet network, so callers get null rather than
        // an exception.
        BBacnetNetwork drv = findBACnetService();
        if (drv == null) {
            log.message("ERROR: Cannot locate bacnet network");
            return null;
        }
        return drv;
    }


    /**
     * Build the config for performing device discovery.  Default settings enable
     * every enabled local network.
     *
     * @return the config for discovery actions.
     */
    public static BDeviceDiscoveryConfig getDefaultDiscoveryConfig() {

        // untangle the network numbers from the weird array
        int[] nets = getNets();
        // getNets always returns three entries, and the loop copies enabled ones from index 2 down
        // to 0; nets {100, -1, 300} give values {300, 100, 0}, with the unused tail left at 0.
        int[] values = new int[nets.length];
        int cnt = 0;
        for (int i = 2; i >= 0; i--) {
            if (nets[i] > -1) {
                values[cnt++] = nets[i];
            }
        }

        BDeviceDiscoveryConfig config = new BDeviceDiscoveryConfig();
        config.setDeviceLowLimit(0);
        // 4194302 is the highest assignable BACnet device instance, so the range covers every
        // device.
        config.setDeviceHighLimit(4194302);
        config.setNetworks(BDiscoveryNetworks.make(false, values));
        // Takes the static copy because this method is static and has no instance to read the
        // property from.
        config.setWaitResponseTime(staticDiscoverTimeout);

        return config;
    }


    @Override
    public void changed(Property p, Context cx) {
        // A change to debugMode is passed on to the static BacnetWrite setting.
        if (p == debugMode) {
            com.belvanor.util.BacnetWrite.setDebug(getDebugMode());
            com.belvanor.util.BacnetWrite.setDebug(getDebugMode());
        }

        // Keeps the static timeout in step with the property so later default configs use the new
        // value.
        if (p == discoverTimeout) {
            staticDiscoverTimeout = getDiscoverTimeout();
        }

        // The superclass handling runs after the local updates.
        super.changed(p, cx);
    }


    /**
     * Find the networks enabled and to be scanned.
     */
    private static int[] getNets() {

        // Index 0, 1 and 2 hold the network numbers of port ids 2, 3 and 4; -1 means the port is
        // missing or disabled, and all three stay -1 when there is no BACnet network.
        int[] values = {-1, -1, -1};
        BBacnetNetwork bacnetService = getBacnetNetwork();
        if (bacnetService == null) {
            return values;
        }

        BBacnetStack stack = (BBacnetStack) bacnetService.getBacnetComm();
        BBacnetNetworkLayer nwService = stack.getNetwork();

        BNetworkPort port2 = nwService.getPortById(2); //mstpPortId 2
        // The network number is read for any existing port but kept only when the port is enabled.
        if (port2 != null) {
            int net2 = port2.getNetworkNumber();
            if (port2.getEnabled()) {
                values[0] = net2;
            }
        }

        BNetworkPort port3 = nwService.getPortById(3);  // mstpPortId 3
        if (port3 != null) {
            int net3 = port3.getNetworkNumber();
            if (port3.getEnabled()) {
                values[1] = net3;
            }
        }

        BNetworkPort port4 = nwService.getPortById(4);
        if (port4 != null) {
            int net4 = port4.getNetworkNumber();
            if (port4.getEnabled()) {
                values[2] = net4;
            }
        }
        return values;
    }


    /**
     * Increment export table counter and write to station.
     * Return value is unimportant, and only there for debug purposes.
     */
    public int incrementBacnetExportCounter(int eTblID) {

        // The lock makes each read and write of a counter one step, so two callers cannot read the
        // same value and store the same result.
        synchronized (this) {
            // An id outside 1 to 12 changes nothing and returns -1; id 9 with exportT9 at 3000
            // stores and returns 3001.
            int value = -1;

            if (eTblID == 1) {
                value = getExportT1() + 1;
                setExportT1(value);
            } else if (eTblID == 2) {
                value = getExportT2() + 1;
                setExportT2(value);
            } else if (eTblID == 3) {
                value = getExportT3() + 1;
                setExportT3(value);
            } else if (eTblID == 4) {
                value = getExportT4() + 1;
                setExportT4(value);
            } else if (eTblID == 5) {
                value = getExportT5() + 1;
                setExportT5(value);
            } else if (eTblID == 6) {
                value = getExportT6() + 1;
                setExportT6(value);
            } else if (eTblID == 7) {
                value = getExportT7() + 1;
                setExportT7(value);
            } else if (eTblID == 8) {
                value = getExportT8() + 1;
                setExportT8(value);
            } else if (eTblID == 9) {
                value = getExportT9() + 1;
                setExportT9(value);
            } else if (eTblID == 10) {
                value = getExportT10() + 1;
                setExportT10(value);
            } else if (eTblID == 11) {
                value = getExportT11() + 1;
                setExportT11(value);
            } else if (eTblID == 12) {
                value = getExportT12() + 1;
                setExportT12(value);
            }

            return value;
        }
    }

    /**
     * Deletes all Bacnet devices in the system.
     */
    public void doDeleteAllDevices() throws Exception {
        // doDisableAllDevices also stops any running enable pass before the devices are disabled.
        doDisableAllDevices();
        BBacnetNetwork bas = findBACnetService();
        // Only children that are both LocationMarker and BBacnetDevice are handled; other children
        // stay.
        LocationMarker[] devices = (LocationMarker[]) bas.getChildren(LocationMarker.class);
        for (int i = 0; i < devices.length; i++) {
            if (devices[i] instanceof BBacnetDevice) {
                BBacnetDevice dev = (BBacnetDevice) devices[i];
                dev.setEnabled(false);
            }
        }
        // Removal runs in a second pass, after every device in the array has been disabled.
        for (int i = 0; i < devices.length; i++) {
            if (devices[i] instanceof BBacnetDevice) {
                bas.remove((BBacnetDevice) devices[i]);
            }
        }
        // now give error messages if any illegal work resulted.
        NetworkGroups.verifyAllNetworkGroups();
    }


    /**
     * Remove all devices and rediscover them.
     */
    public void doResetAllDevices() throws Exception {

        // Devices are removed without being disabled first; if a bootload or unfinished discovery
        // is active, doDiscoverDevices only logs, so the devices stay removed with no discovery
        // started.
        BBacnetNetwork bas = findBACnetService();

        LocationMarker[] devices = (LocationMarker[]) bas.getChildren(LocationMarker.class);

        // Delete everything.
        for (int i = 0; i < devices.length; i++) {
            if (devices[i] instanceof BBacnetDevice) {
                bas.remove((BBacnetDevice) devices[i]);
            }
        }
        doDiscoverDevices();
    }


    public void doResetAllDevicesCustom(BDeviceDiscoveryConfig config) throws Exception {

        // Same removal as doResetAllDevices, then discovery with the caller's config, under the
        // same guards.
        BBacnetNetwork bas = findBACnetService();

        LocationMarker[] devices = (LocationMarker[]) bas.getChildren(LocationMarker.class);

        // Delete everything.
        for (int i = 0; i < devices.length; i++) {
            if (devices[i] instanceof BBacnetDevice) {
                bas.remove((BBacnetDevice) devices[i]);
            }
        }

        doDiscoverDevicesCustom(config);
    }


    /**
     * Removes all rooms and rediscovers devices.
     */
    public void doResetAllRooms() throws Exception {
        // Removes every BWSNetworkBridge child of the BACnet network, then starts a default
        // discovery.
        BBacnetNetwork bn = findBACnetService();
        BWSNetworkBridge[] rooms = (BWSNetworkBridge[]) bn.getChildren(BWSNetworkBridge.class);
        for (int i = 0; i < rooms.length; i++) {
            bn.remove(rooms[i]);
        }
        doDiscoverDevices();
    }


    /**
     * Upgrades LMBC firmware.
     */
    public void doLMBCUpgradeFirmware() throws Exception {

        // Does nothing during discovery; the bootload report is cleared only when no bootload is
        // active, so a running one keeps its report.
        if (isDiscovering()) return;
        if (!isBootloading()) Bootloader.clearReport();

        BBacnetNetwork ntwk = findBACnetService();
        BWSNetworkBridge[] rooms = (BWSNetworkBridge[]) ntwk.getChildren(BWSNetworkBridge.class);
        for (int i = 0; i < rooms.length; i++) {
            // Rooms whose status is down are skipped; the others get doUpgradeFirmware(false),
            // while doLMBCInstallFirmware passes true.
            if (!rooms[i].getStatus().isDown()) {
                rooms[i].doUpgradeFirmware(false);
            }
        }
    }


    /**
     * Installs LMBC firmware update only
     */
    public void doLMBCInstallFirmware() throws Exception {

        // Same guards and room filter as doLMBCUpgradeFirmware, but each room gets
        // doUpgradeFirmware(true).
        if (isDiscovering()) return;
        if (!isBootloading()) Bootloader.clearReport();

        BBacnetNetwork ntwk = findBACnetService();
        BWSNetworkBridge[] rooms = (BWSNetworkBridge[]) ntwk.getChildren(BWSNetworkBridge.class);
        for (int i = 0; i < rooms.length; i++) {
            if (rooms[i].getStatus().isDown()) {
                continue;
            }
            rooms[i].doUpgradeFirmware(true);
        }
    }


    /**
     * Log all room macs.
     */
    public void doTestLogAllRoomMACAddresses() throws Exception {
        // Asks each BWSNetworkBridge child of the BACnet network to log its own address.
        BBacnetNetwork ntwk = findBACnetService();
        BWSNetworkBridge[] rooms = (BWSNetworkBridge[]) ntwk.getChildren(BWSNetworkBridge.class);
        for (int i = 0; i < rooms.length; i++) {
            rooms[i].logAddress();
        }
    }


    /**
     * Disable all devices for debug or test only.
     */
    public void doDisableAllDevices() throws Exception {

        // The enable pass is stopped first so it cannot re-enable devices that this loop disables.
        if (enabler != null) {
            enabler.stop();
            enabler = null;
        }

        BBacnetNetwork ntwk = findBACnetService();
        LocationMarker[] devices = (LocationMarker[]) ntwk.getChildren(LocationMarker.class);

        // Only BBacnetDevice children are disabled; they stay in the network.
        for (int i = 0; i < devices.length; i++) {
            if (!(devices[i] instanceof BBacnetDevice)) {
                continue;
            }
            BBacnetDevice dev = (BBacnetDevice) devices[i];
            dev.setEnabled(false);
        }
    }

    /**
     * Enable all devices after a disable or restart.
     */
    public void doEnableAllDevices() throws Exception {

        log.message("Enable All Devices");

        // A running enable pass is stopped and replaced, so at most one is held in enabler.
        if (enabler != null) {
            enabler.stop();
            enabler = null;
        }

        enabler = new EnableThread();
        // run() executes the enable pass on the calling thread, so the action returns after it
        // finishes.
        enabler.run();
    }


    /* ***********************************************************************
     * Helper threads
     *
     */

    private boolean stopDiscover = false;
    /**
     * Null until the first discovery; a finished thread is kept until the next start replaces it,
     * which is how isDiscovering can see completion.
     */
    private DiscoverDeviceThread discoverDeviceThread = null;

    /**
     * Its run only clears discoverStatus and then marks itself complete.
     */
    class ReloadRoomThread extends Thread {

        public ReloadRoomThread() {
            super("ReloadRoomThread");
        }

        boolean complete = false;

        @Override
        public void run() {
            setDiscoverStatus("");
            complete = true;
        }
    }  // reload room thread


    /**
     * Setup the bacnet tuning policies.
     */
    public void setupTuningPolicies(BBacnetNetwork bn) {
        // A null network is ignored; each policy is added only when its slot is missing, so
        // repeated calls keep existing policies and their edits.
        if (bn == null) return;
        BTuningPolicyMap tunings = bn.getTuningPolicies();
        // "$20" is the SlotPath escape for a space, so this slot shows as "Slow Polling".
        if (tunings.getSlot("Slow$20Polling") == null) {
            BBacnetTuningPolicy slo = new BBacnetTuningPolicy();
            slo.setMaxWriteTime(BRelTime.make(0L));
            slo.setMinWriteTime(BRelTime.make(0L));
            slo.setStaleTime(BRelTime.make(0L));
            slo.setWriteOnEnabled(false);
            slo.setWriteOnStart(false);
            slo.setWriteOnUp(false);
            tunings.add("Slow$20Polling", slo);
            // Poll frequency is set after the policy has been added to the map.
            slo.setPollFrequency(BPollFrequency.slow);
        }
        if (tunings.getSlot("useCOV") == null) {
            BBacnetTuningPolicy w = new BBacnetTuningPolicy();
            w.setMaxWriteTime(BRelTime.make(0L));
            w.setMinWriteTime(BRelTime.make(0L));
            w.setStaleTime(BRelTime.make(0L));
            w.setWriteOnEnabled(false);
            w.setWriteOnStart(false);
            w.setWriteOnUp(false);
            // Unlike the slow policy, this one turns on confirmed COV subscriptions with a
            // lifetime of 10.
            w.setUseCov(true);
            w.setCovSubscriptionLifetime(10);
            w.setUseConfirmedCov(true);
            tunings.add("useCOV", w);
            w.setPollFrequency(BPollFrequency.slow);
        }
    }

    /* ***********************************************************************
     * Folders & Groups
     *
     */

    /**
     * Module to prefix slots.
     */
    public static final String MODULE_NAME = "lmxm";


    /**
     * Name to create custom (rome) groups under root folder.
     */
    public static final String CUSTOM_GROUP_ROOT_NAME = "CustomGroups";

    /**
     * Name of the root folder to create rome groups under.
     */
    public static final String CUSTOM_GROUP_FOLDER_NAME = "GroupsCustom";

    /**
     * Name of the root folder for remote groups only.
     */
    public static final String REMOTE_GROUP_FOLDER_NAME = "GroupsRemote";

    /**
     * GlobalPanelGroups
     */
    public static final String GLOBAL_PANEL_GROUP_FOLDER_NAME = "GlobalPanelGroups";

    /**
     * Name of the root folder to store all Bacnet groups under.
     */
    public static final String GROUP_FOLDER_NAME = "Groups";

    /**
     * Name of Schedules
     */
    public static final String SCHEDULE_FOLDER_NAME = "Schedules";


    /**
     * Root folder
     */
    public static BComponent folder;

    /**
     * Root for all rome groups added under this root component.
     */
    public static BComponent customRootGroup;

    /**
     * Find a root folder, creating it if missing.
     */

    public static BComponent getRootFolder(String slotName) {
        // Looks the folder up under the station root; any failure in resolving it is treated as
        // missing.
        BOrd ord = BOrd.make("station:|slot:/" + slotName);
        if (ord != null) {
            BComponent b = null;
            try {
                b = (BComponent) ord.resolve(Sys.getStation()).get();
            } catch (Exception e) {
            }

            // A missing folder is created as a BFolder under the station root with the requested
            // slot name, so later calls find it.
            if (b == null) {
                BComponent station = (BComponent) BOrd.make("Station:|slot:/").resolve(Sys.getStation()).get();
                b = new BFolder();
                station.add(slotName, b);
            }
            return b;
        }
        return null;
    }

    /* ***********************************************************************
     * Networks container
     *
     */

    /**
     * Get (or create) the container holding the configured networks.
     */
    public BContainer getNetworkNode() {
        // The "Networks" container is created on first use; an existing slot of another type logs
        // an error and yields null, which the network methods below treat as no data.
        BValue node = get("Networks");
        if (node == null) {
            node = new BContainer();
            add("Networks", node);
        }
        if (!(node instanceof BContainer)) {
            log.error("Invalid object type for Networks Container on BSegman2");
            return null;
        }
        return (BContainer) node;
    }

    public void setAllNetworks(boolean all) {
        BContainer node = getNetworkNode();
        if (node == null) return;
        // add is used only for a missing slot and set otherwise, since a slot name can be added
        // only once.
        if (node.get("AllNetworks") == null) {
            node.add("AllNetworks", BBoolean.make(all));
        } else {
            node.set("AllNetworks", BBoolean.make(all));
        }
    }

    public boolean getAllNetworks() {
        BContainer node = getNetworkNode();
        if (node == null) return false;
        BValue all = node.get("AllNetworks");
        // A missing slot reads as false.
        if (all == null) return false;
        return ((BBoolean) all).getBoolean();
    }

    /**
     * Network numbers stored as integer slots in the networks container.
     */
    public int[] getNetworks() {
        BContainer node = getNetworkNode();
        if (node == null) return new int[0];

        // The first pass counts BInteger slots to size the array and the second fills it, so the
        // AllNetworks boolean is skipped; AllNetworks, dnet100 and dnet200 give {100, 200}.
        int count = 0;
        Property[] props = node.getPropertiesArray();
        for (int i = 0; i < props.length; i++) {
            if (props[i].getType() == BInteger.TYPE) {
                count++;
            }
        }

        int[] nets = new int[count];
        int idx = 0;
        for (int i = 0; i < props.length; i++) {
            if (props[i].getType() == BInteger.TYPE) {
                nets[idx++] = ((BInteger) node.get(props[i])).getInt();
            }
        }
        return nets;
    }

    /**
     * A value already stored is ignored; otherwise it is stored as "dnet" plus the number, for
     * example 100 as "dnet100".
     */
    public void addNetwork(int net) {
        BContainer node = getNetworkNode();
        if (node == null) return;
        Property[] props = node.getPropertiesArray();
        for (int i = 0; i < props.length; i++) {
            if (props[i].getType() == BInteger.TYPE
                    && net == ((BInteger) node.get(props[i])).getInt()) {
                return;
            }
        }
        node.add("dnet" + net, BInteger.make(net));
    }

    /**
     * Removes every integer slot whose value equals net.
     */
    public void removeNetwork(int net) {
        BContainer node = getNetworkNode();
        if (node == null) return;
        Property[] props = node.getPropertiesArray();
        for (int i = 0; i < props.length; i++) {
            if (props[i].getType() == BInteger.TYPE
                    && net == ((BInteger) node.get(props[i])).getInt()) {
                node.remove(props[i].getName());
            }
        }
    }

    /**
     * Replace the stored networks with the given ones. Entries of the given
     * array that are already stored are overwritten with -1.
     */
    public boolean setNetworks(int[] nets) {
        BContainer node = getNetworkNode();
        if (node == null) {
            log.message("Cannot get network node");
            return false;
        }
        // Stored values missing from nets are removed and matched entries of nets are set to -1;
        // stored {100, 200} and nets {200, 300} remove dnet100, turn nets into {-1, 300}, then add
        // dnet300.
        Property[] props = node.getPropertiesArray();
        for (int i = 0; i < props.length; i++) {
            if (props[i].getType() == BInteger.TYPE) {
                int stored = ((BInteger) node.get(props[i])).getInt();
                boolean found = false;
                for (int j = 0; j < nets.length; j++) {
                    if (nets[j] == stored) {
                        nets[j] = -1;
                        found = true;
                    }
                }
                if (!found) {
                    node.remove(props[i].getName());
                }
            }
        }
        for (int i = 0; i < nets.length; i++) {
            // Only positive numbers are added, so 0, negatives and the -1 markers never become
            // slots.
            if (nets[i] > 0) {
                node.add("dnet" + nets[i], BInteger.make(nets[i]));
            }
        }
        return true;
    }

    /**
     * Read by the discovery thread side to see whether doStopDiscovery was requested.
     */
    public boolean isStopDiscover() {
        return stopDiscover;
    }

    /* ***********************************************************************
     * General
     *
     */

    public static String getCurrentGuiVersion() {
        // Reads gui/version.html under the station home and returns the text between <body> and
        // </body>; a missing file keeps "Couldn't find version".
        String versionFile = Sys.getStationHome() + "/gui/version.html";
        File mTest = new File(versionFile);
        String currentVersion = "Couldn't find version";

        if (mTest.exists() && mTest.isFile()) {
            FileReader fis = null;
            try {
                fis = new FileReader(mTest);
                // The file is read in chunks of 4096 characters appended to txt.
                char[] box = new char[4096];
                String txt = "";
                while (fis.read(box) != -1) {
                    txt += new String(box);
                }
                // Text of 20 characters or fewer keeps the default message.
                if (txt.length() > 20) {
                    currentVersion = txt.substring(txt.indexOf("<body>") + 6, txt.indexOf("</body>"));
                }
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return currentVersion;
        }
        return currentVersion;
    }


    public JSONArray networkGroupSettings() {

        JSONArray jrooms = new JSONArray();

        // getRootFolder creates the NetworkGroups folder if needed, so the result is empty rather
        // than null when no groups exist.
        BComponent folder = getRootFolder("NetworkGroups");

        if (folder != null) {
            BNetworkGroup[] groups = folder.getChildren(BNetworkGroup.class);
            for (int i = 0; i < groups.length; i++) {
                jrooms.put(groups[i].toReportJson());
            }
        }
        return jrooms;
    }


    public JSONObject segmanSettings() {

        JSONObject reportObject = new JSONObject();

        JSONArray network = new JSONArray();

        // Each adapter entry is an array of id, MAC address, IP address, subnet mask, default
        // gateway and DHCP flag.
        TcpIpManager ipman = LocalPlatform.make().getTcpIpManager();
        String[] adapters = ipman.getAdapterIds();

        for (String adapterId : adapters) {
            JSONArray item = new JSONArray();

            item.put(adapterId);
            item.put(ipman.getMediaAccessControlAddress(adapterId));
            item.put(ipman.getIpAddress(adapterId));
            item.put(ipman.getSubnetMask(adapterId));
            item.put(ipman.getDefaultGateway(adapterId));
            item.put(ipman.isDhcpEnabled(adapterId));

            network.put(item);
        }

        BBacnetNetwork bn = findBACnetService();

        BComponent bs = bn.getBacnetComm();
        BBacnetNetworkLayer layer = ((BBacnetStack) bs).getNetwork();


        JSONObject bacnet = new JSONObject();

        bacnet.put("enabled", bn.getEnabled());
        bacnet.put("status", bn.getStatus().toString());
        bacnet.put("routing_enabled", layer.getRoutingEnabled());


        // Stored networks are joined with a space after each, so {100, 200} give "100 200 ".
        String routingNetworks = "";
        for (int netid : getNetworks()) {
            routingNetworks += netid + " ";
        }
        bacnet.put("networks", routingNetworks);

        JSONArray ports = new JSONArray();
        BNetworkPort[] ds = layer.getChildren(BNetworkPort.class);
        for (BNetworkPort p : ds) {

            JSONArray item = new JSONArray();

            // Each port entry is an array of port info, link, network number, enabled flag, port
            // id, status and fault cause.
            item.put(p.getPortInfo());
            item.put(p.getLink().toString());
            item.put(p.getNetworkNumber());
            item.put(p.getEnabled());
            item.put(p.getPortId());
            item.put(p.getStatus());
            item.put(p.getFaultCause());

            ports.put(item);
        }

        bacnet.put("ports", ports);

        JSONArray platform = new JSONArray();

        BOrd ord = BOrd.make("service:platform:SystemPlatformService");
        // The platform service is found through its service ord and supplies the Niagara version
        // below.
        BSystemPlatformService ps = (BSystemPlatformService) ord.get();

        platform.put(new JSONArray().put("Host ID").put(Sys.getHostId()));
        platform.put(new JSONArray().put("Niagara Version").put(ps.getNiagaraVersion()));
        platform.put(new JSONArray().put("GUI Version").put(getCurrentGuiVersion()));
        platform.put(new JSONArray().put("Module Version").put(StationTool.getModuleVersion()));
        platform.put(new JSONArray().put("LMBC F/W Version Available for Upgrade").put(Bootloader.getFirmwareVersionString()));

        platform.put(new JSONArray().put("Total Device Count").put(bn.getChildren(LocationMarker.class).length));

        // The export table counts as active when it holds at least one BBacnetPointDescriptor.
        platform.put(new JSONArray().put("BACnet export table active?").put(bn.getLocalDevice().getExportTable().getChildren(BBacnetPointDescriptor.class).length > 0 ? "yes" : "no"));

        JSONArray users = new JSONArray();

        BUserService us = BUserService.getService();
        BUser[] userset = us.getChildren(BUser.class);
        for (BUser u : userset) {
            // does the user have operator write permission on its parent
            boolean hasWrite = false;
            try {
                // check throws PermissionException when the user lacks operator write on its
                // parent, which leaves hasWrite false.
                u.check(u.getParentComponent(), BPermissions.operatorWrite);
                hasWrite = true;
            } catch (PermissionException pe) {
            }
            JSONArray user = new JSONArray();
            user.put(u.getName());
            user.put(u.getEnabled());
            user.put(hasWrite);
            user.put(u.getLockOut());
            user.put(u.getExpiration().encodeToString());
            users.put(user);
        }

        reportObject.put("bacnet", bacnet);
        reportObject.put("platform", platform);
        reportObject.put("user", users);
        reportObject.put("network", network);

        return reportObject;
    }

    public List<DashboardGroup> getAllGroups() {
        List<DashboardGroup> groups = new ArrayList<DashboardGroup>();
        // Walks the whole station tree from the root and keeps every DashboardGroup found.
        BComponent root = (BComponent) BOrd.make("slot:/").resolve(Sys.getStation()).get();
        ComponentTreeIterator it = new ComponentTreeIterator(root);
        while (it.hasNext()) {
            Object comp = it.next();
            if (comp instanceof DashboardGroup) {
                groups.add((DashboardGroup) comp);
            }
        }
        return groups;
    }

    public List<DashboardGroup> getAllLocationGroups() {

        List<DashboardGroup> groups = new ArrayList<DashboardGroup>();
        BComponent root = getRootFolder(GROUP_FOLDER_NAME);
        // Walks only the Groups folder, creating it if missing, and keeps only BWSGroupRoomRemote
        // components.
        ComponentTreeIterator it = new ComponentTreeIterator(root);
        while (it.hasNext()) {
            Object comp = it.next();
            if (comp instanceof BWSGroupRoomRemote) {
                groups.add((DashboardGroup) comp);
            }
        }

        return groups;
    }

    public int getNextGroupKeyForName(String name) {
        // No groups with this name gives 0; otherwise duplicate keys are fixed first and the
        // result is one past the highest key, so keys 0 and 2 give 3.
        List<BWSGroupRoom> list = getLocationGroupsByName(name);

        // Sort them by Key; then take the highest
        Collections.sort(list, BWSGroupRoom.comparatorByKey);

        if (list.size() == 0) return 0;

        // Fix any that might have duplicate Keys
        fixGroupKeysForName(name);

        // Get the highest Key
        int highest = 0;
        for (BWSGroupRoom g : list) {
            int keyval = g.getKeyVal();
            if (keyval > highest) {
                highest = keyval;
            }
        }
        // One beyond the highest is available
        highest++;
        return highest;
    }

    public void fixGroupKeysForName(String name) {
        // Get a list of all the groups with this name
        List<BWSGroupRoom> list = getLocationGroupsByName(name);
        // Sorting by key places equal keys next to each other, which the duplicate check below
        // needs since it compares each key only with the one before it.
        Collections.sort(list, BWSGroupRoom.comparatorByKey);

        // Just get the 'Highest' Key
        int highest = 0;
        for (BWSGroupRoom g : list) {
            int keyval = g.getKeyVal();
            if (keyval > highest) {
                highest = keyval;
            }
        }


        // Loop through again, resetting the Keys to make sure they aren't Duplicates
        int lastVal = -1;
        // lastVal holds the original key, so a run of equal keys is renumbered in sequence; keys
        // {1, 2, 2, 2} with highest 2 become {1, 2, 3, 4}.
        for (BWSGroupRoom g : list) {
            int keyval = g.getKeyVal();

            // Is the current key same as the last one; if so then change it to the next high value
            if (keyval == lastVal) {
                highest++;
                g.setKey(Integer.toString(highest));
            }
            lastVal = keyval;
        }
    }

    public List<BWSGroupRoom> getLocationGroupsByName(String name) {

        List<BWSGroupRoom> groups = new ArrayList<BWSGroupRoom>();
        BComponent root = getRootFolder(GROUP_FOLDER_NAME);
        // A BQL query resolved against the Groups folder selects WSGroupRoom components of the
        // module with this name; the name goes through SlotPath.escape twice.
        String sql = "bql:select * from  lmxm:WSGroupRoom where name='" + SlotPath.escape(SlotPath.escape(name)) + "'";
        BICollection rooms = (BICollection) BOrd.make(sql).resolve(root).get();
        Cursor i = rooms.cursor();
        while (i.next()) {
            BWSGroupRoom room = (BWSGroupRoom) i.get();
            groups.add(room);
        }

        return groups;
    }

    public List<DashboardGroup> getAllRooms() {

        List<DashboardGroup> dashboardGroups = new ArrayList<DashboardGroup>();
        // Remote rooms come first, then global panel groups, then network bridges; both folders
        // are created if missing.
        BComponent remoteRoot = getRootFolder(REMOTE_GROUP_FOLDER_NAME);
        ComponentTreeIterator remoteIt = new ComponentTreeIterator(remoteRoot);
        while (remoteIt.hasNext()) {
            Object comp = remoteIt.next();
            if (comp instanceof BWSGroupRoomRemote) {
                dashboardGroups.add((DashboardGroup) comp);
            }
        }

        // OK add in any Panel groups
        BComponent panelRoot = getRootFolder(GLOBAL_PANEL_GROUP_FOLDER_NAME);
        ComponentTreeIterator panelIt = new ComponentTreeIterator(panelRoot);
        while (panelIt.hasNext()) {
            Object comp = panelIt.next();
            if (comp instanceof BWSPanelGroup) {
                dashboardGroups.add((DashboardGroup) comp);
            }
        }

        // But also make sure we add any real physical Local rooms to the list
        BBacnetNetwork bacnetNetwork = findBACnetService();
        // Without a BACnet network only the folder groups are returned.
        if (bacnetNetwork != null) {
            // Add ALL the networkBridges
            BWSNetworkBridge[] networkBridges = bacnetNetwork.getChildren(BWSNetworkBridge.class);
            for (BWSNetworkBridge nbridge : networkBridges) {
                dashboardGroups.add((DashboardGroup) nbridge);
            }
        }

        return dashboardGroups;
    }

    public BWSOrdList doGetAllGroupOrds() {
        // The LinkedHashSet drops repeated groups while keeping tree order before the ord list is
        // built.
        Set<DashboardGroup> groups = new LinkedHashSet<DashboardGroup>(getAllGroups());
        return BWSGroupRoom.ordListFromSet(groups);
    }

    public Set<DashboardGroup> getPossibleParentGroups(DashboardGroup event) {

        Set<DashboardGroup> possibleParents = new LinkedHashSet<DashboardGroup>();

        BComponent station = (BComponent) BOrd.make("slot:/").resolve(Sys.getStation()).get();
        ComponentTreeIterator it = new ComponentTreeIterator(station);
        while (it.hasNext()) {
            Object comp = it.next();
            if (comp instanceof DashboardGroup) {
                // Only parentable groups other than the event itself qualify; its current parents
                // and children are then taken out.
                if (((DashboardGroup) comp).isParentable() && !comp.equals(event)) {
                    possibleParents.add((DashboardGroup) comp);
                }
            }
        }

        possibleParents.removeAll(event.getParentGroups());
        possibleParents.removeAll(event.getChildGroups());

        return possibleParents;
    }

    public Set<DashboardGroup> getPossibleChildGroups(DashboardGroup event) {

        Set<DashboardGroup> possibleChildGroups = new LinkedHashSet<DashboardGroup>();
        // A BWSNetworkBridge gets an empty set, so bridges are never offered child groups.
        if (event instanceof BWSNetworkBridge) {
            return possibleChildGroups;
        }
        BComponent station = (BComponent) BOrd.make("slot:/").resolve(Sys.getStation()).get();
        ComponentTreeIterator it = new ComponentTreeIterator(station);
        while (it.hasNext()) {
            Object comp = it.next();
            if (comp instanceof DashboardGroup) {
                // Any group other than the event qualifies, parentable or not, before its current
                // parents and children are taken out.
                if (!comp.equals(event)) {
                    possibleChildGroups.add((DashboardGroup) comp);
                }
            }
        }

        possibleChildGroups.removeAll(event.getParentGroups());
        possibleChildGroups.removeAll(event.getChildGroups());

        return possibleChildGroups;
    }

    public boolean isLMEM() {
        // Reads the "lmem" slot of the global config as a BBoolean; isLMAM returns its negation.
        return ((BBoolean) getConfig().get("lmem")).getBoolean();
    }

    public boolean enableLMAMHistories() {
        return ((BBoolean) getConfig().get("lmamHistories")).getBoolean();
    }

    public boolean isLMAM() {
        return !isLMEM();
    }

    public Properties loadConfig() throws IOException {
        // Sun properties are copied in after the config values, so a sun property with the same
        // name replaces the config entry.
        Properties properties = getConfig().toProps();
        loadSunriseData(properties);
        return properties;
    }

    public String removeChar(String s, char c) {
        // Remove unwanted double quote marks
        String r = "";

        // Builds a new string without any occurrence of c; removeChar("\"a\"", '"') returns "a".
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != c) {
                r += s.charAt(i);
            }
        }
        return r;
    }

    /**
     * Copies the sun component's properties into the given properties, or
     * renders them as node elements when no properties are given.
     */
    private String loadSunriseData(Properties properties) {

        // With no sun component the result is empty and properties are untouched; when properties
        // is given the values go into it and an empty string is returned.
        StringBuffer sb = new StringBuffer();
        BSun sun = BSun.findSun();
        if (sun != null) {
            Property[] props = sun.getPropertiesArray();
            for (int i = 0; i < props.length; i++) {
                String n = props[i].getName().toString();
                String v = sun.get(props[i]).toString();
                if (n != null && v != null) {
                    // A null properties argument renders each sun property as a node element, for
                    // example name="n" value="v".
                    if (properties == null) {
                        sb.append("<node name=\"" + n + "\" value=\"" + v + "\"/>");
                    } else {
                        properties.setProperty(n, v);
                    }
                }
            }
        }
        return sb.toString();
    }


    /* ***********************************************************************
     * Logging
     *
     */

    private static Log log = Log.getLog("com.belvanor.service");


}
