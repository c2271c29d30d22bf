/*
 * Runs as a station service that coordinates BACnet device discovery, firmware bootloading, queued
 * background work and bulk device management for bridge and LILM devices held directly under the
 * BACnet network. Each discovery action starts one DiscoverDeviceThread. It is refused while a
 * bootload is running or queued, or while an earlier discovery thread is unfinished. Bootload
 * requests go to a single-thread worker queue and are refused while discovery runs, so the two
 * exclude each other. Other runnables go to a ten-thread worker queue that rejects one it already
 * holds. A Networks child container stores chosen network numbers as integer properties, and
 * twelve counters are incremented under the instance lock.
 */
package com.belvanor.service;

import com.tridium.bacnet.datatypes.BDeviceDiscoveryConfig;
import com.tridium.bacnet.datatypes.BDiscoveryNetworks;
import com.tridium.bacnet.stack.BBacnetStack;
import com.tridium.bacnet.stack.link.BBacnetLinkLayer;
import com.tridium.bacnet.stack.link.mstp.BBacnetMstpLinkLayer;
import com.tridium.bacnet.stack.network.BBacnetNetworkLayer;
import com.tridium.bacnet.stack.network.BNetworkPort;
import com.belvanor.component.BContainer;
import com.belvanor.device.BLILM;
import com.belvanor.device.BWSNetworkBridge;
import com.belvanor.enums.BDiscoverType;
import com.belvanor.util.BacnetWrite;
import com.belvanor.util.Bootloader;
import com.belvanor.util.DiscoverDeviceThread;
import com.belvanor.util.EnableThread;
import com.belvanor.util.NetworkGroups;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.point.BBacnetTuningPolicy;
import javax.baja.driver.point.BTuningPolicyMap;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;
import javax.baja.util.Queue;
import javax.baja.util.ThreadPoolWorker;

/**
 * serviceStarted records the first started instance in the static segmanService field, and
 * serviceStopped clears it. The worker queues live for the whole life of the instance, while the
 * worker threads that drain them exist only between start and stop.
 */
public class BSegManBacnet extends BAbstractService
{
    /**
     * Holds free-form discovery status text, and ReloadRoomThread resets it to an empty string
     * when it runs.
     */
    public String getDiscoverStatus() { return getString(discoverStatus); }
    public void setDiscoverStatus(String v) { setString(discoverStatus, v, null); }

    /**
     * This value is copied into the static staticDiscoverTimeout when the service starts and on
     * every later change. That static copy, not this getter, feeds getDefaultDiscoveryConfig.
     */
    public int getDiscoverTimeout() { return getInt(discoverTimeout); }
    public void setDiscoverTimeout(int v) { setInt(discoverTimeout, v, null); }

    public boolean getDiscoverBooleanLoads() { return getBoolean(discoverBooleanLoads); }
    public void setDiscoverBooleanLoads(boolean v) { setBoolean(discoverBooleanLoads, v, null); }

    public boolean getDebugMode() { return getBoolean(debugMode); }
    public void setDebugMode(boolean v) { setBoolean(debugMode, v, null); }

    /**
     * The twelve exportT getters and setters below are the backing values that
     * incrementBacnetExportCounter reads and bumps.
     */
    public int getExportT1() { return getInt(exportT1); }
    public void setExportT1(int v) { setInt(exportT1, v, null); }

    public int getExportT2() { return getInt(exportT2); }
    public void setExportT2(int v) { setInt(exportT2, v, null); }

    public int getExportT3() { return getInt(exportT3); }
    public void setExportT3(int v) { setInt(exportT3, v, null); }

    public int getExportT4() { return getInt(exportT4); }
    public void setExportT4(int v) { setInt(exportT4, v, null); }

    public int getExportT5() { return getInt(exportT5); }
    public void setExportT5(int v) { setInt(exportT5, v, null); }

    public int getExportT6() { return getInt(exportT6); }
    public void setExportT6(int v) { setInt(exportT6, v, null); }

    public int getExportT7() { return getInt(exportT7); }
    public void setExportT7(int v) { setInt(exportT7, v, null); }

    public int getExportT8() { return getInt(exportT8); }
    public void setExportT8(int v) { setInt(exportT8, v, null); }

    public int getExportT9() { return getInt(exportT9); }
    public void setExportT9(int v) { setInt(exportT9, v, null); }

    public int getExportT10() { return getInt(exportT10); }
    public void setExportT10(int v) { setInt(exportT10, v, null); }

    public int getExportT11() { return getInt(exportT11); }
    public void setExportT11(int v) { setInt(exportT11, v, null); }

    public int getExportT12() { return getInt(exportT12); }
    public void setExportT12(int v) { setInt(exportT12, v, null); }

    /**
     * These invokers send each action through the framework's invoke path, which runs the matching
     * do-prefixed method on this service.
     */
    public void discoverDevicesCustom(BDeviceDiscoveryConfig v) { invoke(discoverDevicesCustom, v, null); }
    public void discoverNewDevicesCustom(BDeviceDiscoveryConfig v) { invoke(discoverNewDevicesCustom, v, null); }
    public void resetAllDevicesCustom(BDeviceDiscoveryConfig v) { invoke(resetAllDevicesCustom, v, null); }
    public void deleteAllDevices() { invoke(deleteAllDevices, null, null); }
    public void stopDiscovery() { invoke(stopDiscovery, null, null); }
    public void lMBCUpgradeFirmware() { invoke(lMBCUpgradeFirmware, null, null); }
    public void lMBCInstallFirmware() { invoke(lMBCInstallFirmware, null, null); }
    public void lMBCStopBootload() { invoke(lMBCStopBootload, null, null); }
    public void enableAllDevices() { invoke(enableAllDevices, null, null); }
    public void disableAllDevices() { invoke(disableAllDevices, null, null); }
    public void whoIsCustom(BDeviceDiscoveryConfig v) { invoke(whoIsCustom, v, null); }

    public static final Property discoverStatus = newProperty(3, "", null);
    /**
     * The default here is 20, while staticDiscoverTimeout starts at 22. The two only agree after
     * serviceStarted or changed copies this value across.
     */
    public static final Property discoverTimeout = newProperty(0, 20, null);
    public static final Property discoverBooleanLoads = newProperty(8, false, null);
    public static final Property debugMode = newProperty(10, false, null);
    /**
     * Counters start from different defaults. exportT1 starts at 4000, so the first
     * incrementBacnetExportCounter(1) returns 4001. exportT3 starts at 0, so its first increment
     * returns 1.
     */
    public static final Property exportT1 = newProperty(5, 4000, null);
    public static final Property exportT2 = newProperty(5, 5000, null);
    public static final Property exportT3 = newProperty(5, 0, null);
    public static final Property exportT4 = newProperty(5, 1000, null);
    public static final Property exportT5 = newProperty(5, 2000, null);
    public static final Property exportT6 = newProperty(5, 0, null);
    public static final Property exportT7 = newProperty(5, 0, null);
    public static final Property exportT8 = newProperty(5, 0, null);
    public static final Property exportT9 = newProperty(5, 3000, null);
    public static final Property exportT10 = newProperty(5, 4000, null);
    public static final Property exportT11 = newProperty(5, 5000, null);
    public static final Property exportT12 = newProperty(5, 5000, null);
    /**
     * The custom discovery actions carry a BDeviceDiscoveryConfig argument, with a fresh default
     * instance as the declared default.
     */
    public static final Action discoverDevicesCustom = newAction(0, new BDeviceDiscoveryConfig(), null);
    public static final Action discoverNewDevicesCustom = newAction(4, new BDeviceDiscoveryConfig(), null);
    public static final Action resetAllDevicesCustom = newAction(4, new BDeviceDiscoveryConfig(), null);
    public static final Action deleteAllDevices = newAction(4, null);
    public static final Action stopDiscovery = newAction(0, null);
    public static final Action lMBCUpgradeFirmware = newAction(0, null);
    public static final Action lMBCInstallFirmware = newAction(0, null);
    public static final Action lMBCStopBootload = newAction(0, null);
    public static final Action enableAllDevices = newAction(0, null);
    public static final Action disableAllDevices = newAction(0, null);
    public static final Action whoIsCustom = newAction(4, new BDeviceDiscoveryConfig(), null);

    /**
     * Class objects are cached here lazily through class_ on first use, so later lookups skip
     * Class.forName.
     */
    static Class segManBacnetClass;
    static Class wsNetworkBridgeClass;
    static Class blilmClass;

    public static final Type TYPE;

    /**
     * This runs before the later static initializers in textual order, so TYPE is already set when
     * serviceTypes is built from it.
     */
    static
    {
        Class clazz = segManBacnetClass;
        if (clazz == null)
        {
            // The array descriptor with arrayType false makes class_ return the component type,
            // which is the BSegManBacnet class itself.
            clazz = class_("[Lcom.belvanor.service.BSegManBacnet;", false);
            segManBacnetClass = clazz;
        }
        TYPE = Sys.loadType(clazz);
    }

    public Type getType()
    {
        return TYPE;
    }

    /**
     * Returns null until the station has started. After that, the station's registered service for
     * TYPE is looked up and cast to this class.
     */
    public static BSegManBacnet findService()
    {
        if (Sys.isStationStarted())
        {
            return (BSegManBacnet) Sys.getService(TYPE);
        }
        else
        {
            return null;
        }
    }

    private static BSegManBacnet segmanService = null;
    /**
     * This is static so the static getDefaultDiscoveryConfig can read the timeout without a
     * service instance. It holds 22 until the first start or timeout change.
     */
    private static int staticDiscoverTimeout = 22;

    /**
     * This is the single service type advertised by getServiceTypes, and the same array object is
     * returned on every call.
     */
    private static Type[] serviceTypes = new Type[] { TYPE };

    public Type[] getServiceTypes()
    {
        return serviceTypes;
    }

    private static Log log = Log.getLog("com.belvanor.service");

    /**
     * This worker is created in serviceStarted to drain queue with at most ten threads, and it is
     * stopped and set to null in serviceStopped.
     */
    private ThreadPoolWorker worker;

    /**
     * This worker drains bootqueue with one thread, so queued bootloads run one after another
     * unless setBootloadMaxThreads raises the limit.
     */
    private ThreadPoolWorker bootloader;

    /**
     * Both queues are created once in initFields and kept across stop and start. serviceStopped
     * only clears them.
     */
    private Queue queue;

    private Queue bootqueue;

    /**
     * This is non-null only while doEnableAllDevices is running its EnableThread, which lets
     * doDisableAllDevices stop that run.
     */
    private EnableThread enabler;

    /**
     * This is set by doStopDiscovery, read through isStopDiscover, and reset to false each time a
     * discovery starts.
     */
    private boolean stopDiscover;

    /**
     * This is the last discovery thread started. It is kept after completion until the next
     * discovery request discards it, and isDiscovering reads it.
     */
    private DiscoverDeviceThread discoverDeviceThread;

    /**
     * The null checks mean a repeated start reuses any worker still present instead of creating a
     * second one.
     */
    @Override
    public final void serviceStarted()
    {
        if (segmanService == null)
        {
            segmanService = this;
        }

        // The timeout is refreshed here so discovery configs built after start use the stored
        // property rather than the initial 22.
        staticDiscoverTimeout = getDiscoverTimeout();

        if (worker == null)
        {
            worker = new ThreadPoolWorker(queue);
            worker.setMaxThreads(10);
            worker.start("SegManBacnetWorker");
        }
        if (bootloader == null)
        {
            bootloader = new ThreadPoolWorker(bootqueue);
            bootloader.setMaxThreads(1);
            bootloader.start("Bootloader");
        }
    }

    /**
     * Stopping and nulling the workers lets the next serviceStarted build new ones. Clearing both
     * queues drops pending work so it does not run after a restart.
     */
    @Override
    public final void serviceStopped()
    {
        segmanService = null;

        if (worker != null)
        {
            worker.stop();
            worker = null;
        }
        queue.clear();

        if (bootloader != null)
        {
            bootloader.stop();
            bootloader = null;
        }
        bootqueue.clear();
    }

    /**
     * This requires a started service, because bootloader is null before serviceStarted and after
     * serviceStopped.
     */
    public void setBootloadMaxThreads(int v)
    {
        bootloader.setMaxThreads(v);
    }

    /**
     * Refuses a runnable that the queue's find already matches and returns false, so the same
     * pending job is not queued twice. Otherwise the runnable is enqueued for the ten-thread
     * worker and true is returned.
     */
    public final boolean addBacnetThread(Runnable bthread)
    { 
        if (queue.find(bthread) != null)
        {
            if (getDebugMode())
            {
                log.message("Write already in queue. queue size="+queue.size());
            }

            return false;
        }

        if (getDebugMode())
        {
            log.message("Adding Write to queue. queue size="+queue.size());
        }

        queue.enqueue(bthread);

        return true;
    }

    /**
     * Returns false while discovery runs or when the same bootloader is already queued. On success
     * it enqueues for the single bootload worker and returns true.
     */
    public boolean addBootloader(Bootloader bootloader)
    {
        if (isDiscovering())
        {
            return false;
        }
        if (bootqueue.find(bootloader) != null)
        {
            if (getDebugMode())
            {
                log.message("Bootloader already in queue. queue size="+bootqueue.size());
            }

            return false;
        }

        if (getDebugMode())
        {
            log.message("Adding bootloader to queue. queue size="+bootqueue.size());
        }

        bootqueue.enqueue(bootloader);

        return true;
    }

    /**
     * Counts both running bootloaders and pending queue entries. A bootload that is only queued
     * therefore already blocks discovery.
     */
    public boolean isBootloading()
    {
        Object[] bootloader = getBootQueue();

        return (Bootloader.getRunning().length > 0) || (bootloader.length > 0);
    }

    /**
     * Only pending entries are removed, and bootloaders already running are not touched by this
     * method.
     */
    public void doLMBCStopBootload()
    {
        bootqueue.clear();
    }

    public Object[] getBootQueue()
    {
        return bootqueue.toArray();
    }

    /**
     * Scans port ids 1 through 7 of the BACnet stack's network layer, skips ids with no port, and
     * switches each port's poll service on or off.
     */
    public void setPolling(boolean enabled)
    {
        Object net = null;
        BBacnetNetworkLayer bnet = null;
        BNetworkPort port = null;

        net = BBacnetNetwork.bacnet().getBacnetComm();
        bnet = ((BBacnetStack)(net)).getNetwork();
        for (int p=1; p<8; p++)
        {
            port = bnet.getPortById(p);
            if (port == null)
            {
                continue;
            }
            port.getPollService().setPollEnabled(enabled);
        }
    }

    /**
     * The port argument is matched against each port's network number, not its id. For example,
     * port 5 changes polling only on MS/TP-linked ports whose network number is 5, and ports on
     * other link types are left alone.
     */
    public void setPollingLocalMSTP(boolean enabled, int port)
    {
        Object net = null;
        BBacnetNetworkLayer bnet = null;
        BNetworkPort portL = null;

        net = BBacnetNetwork.bacnet().getBacnetComm();
        bnet = ((BBacnetStack)(net)).getNetwork();
        for (int p=1; p<8; p++)
        {
            portL = bnet.getPortById(p);
            if (portL == null)
            {
                continue;
            }
            int pPort = portL.getNetworkNumber();
            BBacnetLinkLayer lf = portL.getLink();

            if ((pPort == port) && (lf instanceof BBacnetMstpLinkLayer))
            {
                portL.getPollService().setPollEnabled(enabled);
            }
        }
    }

    /**
     * Only raises the flag read through isStopDiscover. The discovery thread itself is not
     * interrupted here.
     */
    public void doStopDiscovery()
    {
        if (!stopDiscover)
        {
            stopDiscover = true;
        }
    }


    /**
     * Discovery starts only when no bootload is active and no unfinished discovery thread exists.
     * A finished thread is dropped first so the new one can take its place.
     */
    public void doDiscoverDevicesCustom(BDeviceDiscoveryConfig config)
    throws Exception
    {
        if (isBootloading())
        {
            log.message("Failed to start discovery. Booload in process");
            return;
        }

        if (discoverDeviceThread != null)
        {
            if (discoverDeviceThread.isComplete())
            {
                discoverDeviceThread = null;
            }
            else
            {
                log.message("Failed to doDiscoverDevies. Process already started!");
                return;
            }
        }

        log.message("Start doDiscoverDevices");

        // The flag is reset before starting so a stop request from an earlier run does not end
        // this one.
        stopDiscover = false;

        discoverDeviceThread = new DiscoverDeviceThread(config, BDiscoverType.plain);
        discoverDeviceThread.start();
    }

    /**
     * True only while a discovery thread exists and reports itself incomplete. addBootloader and
     * the firmware actions read this to stay out of discovery's way.
     */
    public boolean isDiscovering()
    {
        return ((discoverDeviceThread != null) && (!discoverDeviceThread.isComplete()));
    }

    /**
     * This uses the same guards as the custom variants, but the thread is built without a config,
     * using the newOnly discovery type.
     */
    public void doDiscoverNewDevices()
    throws Exception
    {
        if (isBootloading())
        {
            log.message("Failed to start discovery. Booload in process");
            return;
        }

        if (discoverDeviceThread != null)
        {
            if (discoverDeviceThread.isComplete())
            {
                discoverDeviceThread = null;
            }
            else
            {
                log.message("Failed to doDiscoverDevies. Process already started!");
                return;
            }
        }

        log.message("Start doDiscoverNewDevices");

        stopDiscover = false;

        discoverDeviceThread = new DiscoverDeviceThread(BDiscoverType.newOnly);
        discoverDeviceThread.start();
    }

    /**
     * This uses the supplied config with the newOnly discovery type, under the same bootload and
     * running-thread guards.
     */
    public void doDiscoverNewDevicesCustom(BDeviceDiscoveryConfig config)
    throws Exception
    {
        if (isBootloading())
        {
            log.message("Failed to start discovery. Booload in process");
            return;
        }

        if (discoverDeviceThread != null)
        {
            if (discoverDeviceThread.isComplete())
            {
                discoverDeviceThread = null;
            }
            else
            {
                log.message("Failed to doDiscoverDevies. Process already started!");
                return;
            }
        }

        log.message("Start doDiscoverNewDevicesCustom");

        stopDiscover = false;

        discoverDeviceThread = new DiscoverDeviceThread(config, BDiscoverType.newOnly);
        discoverDeviceThread.start();
    }

    /**
     * This starts a whoIs-type discovery without a config, under the same guards.
     */
    public void doWhoIs()
    throws Exception
    {
        if (isBootloading())
        {
            log.message("Failed to start discovery. Booload in process");
            return;
        }

        if (discoverDeviceThread != null)
        {
            if (discoverDeviceThread.isComplete())
            {
                discoverDeviceThread = null;
            }
            else
            {
                log.message("Failed to doDiscoverDevies. Process already started!");
                return;
            }
        }

        log.message("Start doWhoIs");

        stopDiscover = false;

        discoverDeviceThread = new DiscoverDeviceThread(BDiscoverType.whoIs);
        discoverDeviceThread.start();
    }

    /**
     * This starts a whoIs-type discovery with the supplied config, under the same guards.
     */
    public void doWhoIsCustom(BDeviceDiscoveryConfig config)
    throws Exception
    {
        if (isBootloading())
        {
            log.message("Failed to start discovery. Booload in process");
            return;
        }

        if (discoverDeviceThread != null)
        {
            if (discoverDeviceThread.isComplete())
            {
                discoverDeviceThread = null;
            }
            else
            {
                log.message("Failed to doDiscoverDevies. Process already started!");
                return;
            }
        }

        log.message("Start doWhoIsCustom");

        stopDiscover = false;

        discoverDeviceThread = new DiscoverDeviceThread(config, BDiscoverType.whoIs);
        discoverDeviceThread.start();
    }


    /**
     * This uses the no-argument DiscoverDeviceThread constructor. doResetAllDevices and
     * doResetAllRooms call it after removing devices.
     */
    public void doDiscoverDevices()
    throws Exception
    {
        if (isBootloading())
        {
            log.message("Failed to start discovery. Booload in process");
            return;
        }

        if (discoverDeviceThread != null)
        {
            if (discoverDeviceThread.isComplete())
            {
                discoverDeviceThread = null;
            }
            else
            {
                log.message("Failed to doDiscoverDevies. Process already started!");
                return;
            }
        }

        log.message("Start doDiscoverDevices");

        stopDiscover = false;

        discoverDeviceThread = new DiscoverDeviceThread();
        discoverDeviceThread.start();
    }

    public void descendantsStarted()
    throws Exception
    {
        super.descendantsStarted();
    }

    /**
     * Logs an error when no BACnet network is found but still returns the null, so callers must
     * check for it.
     */
    private final static BBacnetNetwork getBacnetNetwork()
    {
        BBacnetNetwork bnet = BBacnetNetwork.bacnet();
        if (bnet == null)
        {
            log.message("ERROR: Cannot locate bacnet network");
        }

        return bnet;
    }

    /**
     * Reads getNets backwards, from port id 4 down to port id 2, and packs the enabled network
     * numbers to the front. For example, {100, -1, 300} becomes {300, 100, 0}. The array keeps
     * length 3, so unfilled trailing slots stay 0. The device range is 0 to 4194302, and the wait
     * time is staticDiscoverTimeout.
     */
    public static BDeviceDiscoveryConfig getDefaultDiscoveryConfig()
    {
        int[] nets = getNets();
        int[] nets2 = new int[nets.length];
        int count = 0;

        for (int i=2; i>=0; i--)
        {
            if (nets[i] > -1)
            {
                nets2[count++] = nets[i];
            }
        }

        BDeviceDiscoveryConfig cfg = new BDeviceDiscoveryConfig();
        cfg.setDeviceLowLimit(0);
        cfg.setDeviceHighLimit(4194302);
        BDiscoveryNetworks dnet = null;
        dnet = BDiscoveryNetworks.make(false, nets2);
        cfg.setNetworks(dnet);
        cfg.setWaitResponseTime(staticDiscoverTimeout);

        return cfg;
    }

    /**
     * The debug flag is pushed into BacnetWrite, and a timeout change is mirrored into the static
     * copy before the superclass handles the change.
     */
    @Override
    public void changed(Property prop, Context cx)
    {
        if (prop == debugMode)
        {
            BacnetWrite.setDebug(getDebugMode());
            BacnetWrite.setDebug(getDebugMode());
        }
        if (prop == discoverTimeout)
        {
            staticDiscoverTimeout = getDiscoverTimeout();
        }

        super.changed(prop, cx);
    }

    /**
     * Maps port ids 2, 3 and 4 to out[0], out[1] and out[2], holding each port's network number. A
     * missing or disabled port, or a missing BACnet network, leaves -1 in that slot.
     */
    private final static int[] getNets()
    {
        int[] out = { -1, -1, -1 };

        BBacnetNetwork bnet = getBacnetNetwork();
        if (bnet == null)
        {
            return out;
        }

        Object net = null;
        net = bnet.getBacnetComm();
        BBacnetNetworkLayer bnet2 = ((BBacnetStack)(net)).getNetwork();

        BNetworkPort port = bnet2.getPortById(2);
        int port_id;
        if (port != null)
        {
            port_id = port.getNetworkNumber();
            if (port.getEnabled())
            {
                out[0] = port_id;            
            }
        }

        port = bnet2.getPortById(3);
        if (port != null)
        {
            port_id = port.getNetworkNumber();
            if (port.getEnabled())
            {
                out[1] = port_id;
            }
        }

        port = bnet2.getPortById(4);
        if (port != null)
        {
            port_id = port.getNetworkNumber();
            if (port.getEnabled())
            {
                out[2] = port_id;
            }
        }

        return out;
    }

    /**
     * The instance lock makes read, add one and write atomic among callers of this method, so
     * concurrent callers get distinct values. Values of transr outside 1 to 12 change nothing and
     * return -1. For example, transr 9 with exportT9 at 3000 stores and returns 3001.
     */
    public int incrementBacnetExportCounter(int transr)
    {
        synchronized(this)
        {
            int index = -1;

            if (transr == 1)
            {
                index = getExportT1() + 1;
                setExportT1(index);
            }
            else if (transr == 2)
            {
                index = getExportT2() + 1;
                setExportT2(index);
            }
            else if (transr == 3)
            {
                index = getExportT3() + 1;
                setExportT3(index);
            }
            else if (transr == 4)
            {
                index = getExportT4() + 1;
                setExportT4(index);
            }
            else if (transr == 5)
            {
                index = getExportT5() + 1;
                setExportT5(index);
            }
            else if (transr == 6)
            {
                index = getExportT6() + 1;
                setExportT6(index);
            }
            else if (transr == 7)
            {
                index = getExportT7() + 1;
                setExportT7(index);
            }
            else if (transr == 8)
            {
                index = getExportT8() + 1;
                setExportT8(index);
            }
            else if (transr == 9)
            {
                index = getExportT9() + 1;
                setExportT9(index);
            }
            else if (transr == 10)
            {
                index = getExportT10() + 1;
                setExportT10(index);
            }
            else if (transr == 11)
            {
                index = getExportT11() + 1;
                setExportT11(index);
            }
            else if (transr == 12)
            {
                index = getExportT12() + 1;
                setExportT12(index);
            }

            return index;
        }
    }

    /**
     * Removes every direct BWSNetworkBridge child of the BACnet network, then every BLILM child.
     * Network groups are verified afterwards so they reflect the removed devices.
     */
    public void doDeleteAllDevices()
    throws Exception
    {
        BBacnetNetwork bnet = BBacnetNetwork.bacnet();
        BWSNetworkBridge[] brdgs = null;
        BLILM[] lilms = null;

        Class cls = wsNetworkBridgeClass;
        if (cls == null)
        {
            cls = class_("[Lcom.belvanor.device.BWSNetworkBridge;", false);
            wsNetworkBridgeClass = cls;
        }
        brdgs = (BWSNetworkBridge[])bnet.getChildren(cls);
        for (int i=0; i<brdgs.length; i++)
        {
            bnet.remove(brdgs[i]);
        }
        cls = blilmClass;
        if (cls == null)
        {
            cls = class_("[Lcom.belvanor.device.BLILM;", false);
            blilmClass = cls;
        }
        lilms = (BLILM[])bnet.getChildren(cls);
        for (int i=0; i<lilms.length; i++)
        {
            bnet.remove(lilms[i]);
        }

        NetworkGroups.verifyAllNetworkGroups();
    }

    /**
     * The devices are removed before discovery is requested. If that discovery is refused because
     * of a bootload or an unfinished run, the devices stay removed.
     */
    public void doResetAllDevices()
    throws Exception
    {
        BBacnetNetwork bnet = BBacnetNetwork.bacnet();
        BWSNetworkBridge[] brdgs = null;
        BLILM[] lilms = null;

        Class cls = wsNetworkBridgeClass;
        if (cls == null)
        {
            cls = class_("[Lcom.belvanor.device.BWSNetworkBridge;", false);
            wsNetworkBridgeClass = cls;
        }
        brdgs = (BWSNetworkBridge[])bnet.getChildren(cls);
        for (int i=0; i<brdgs.length; i++)
        {
            bnet.remove(brdgs[i]);
        }
        cls = blilmClass;
        if (cls == null)
        {
            cls = class_("[Lcom.belvanor.device.BLILM;", false);
            blilmClass = cls;
        }
        lilms = (BLILM[])bnet.getChildren(cls);
        for (int i=0; i<lilms.length; i++)
        {
            bnet.remove(lilms[i]);
        }

        doDiscoverDevices();
    }

    /**
     * This does the same removal as doResetAllDevices, then starts a custom discovery with the
     * given config under the same refusal rules.
     */
    public void doResetAllDevicesCustom(BDeviceDiscoveryConfig v)
    throws Exception
    {
        BBacnetNetwork bnet = BBacnetNetwork.bacnet();
        BWSNetworkBridge[] brdgs = null;
        BLILM[] lilms = null;

        Class cls = wsNetworkBridgeClass;
        if (cls == null)
        {
            cls = class_("[Lcom.belvanor.device.BWSNetworkBridge;", false);
            wsNetworkBridgeClass = cls;
        }
        brdgs = (BWSNetworkBridge[])bnet.getChildren(cls);
        for (int i=0; i<brdgs.length; i++)
        {
            bnet.remove(brdgs[i]);
        }
        cls = blilmClass;
        if (cls == null)
        {
            cls = class_("[Lcom.belvanor.device.BLILM;", false);
            blilmClass = cls;
        }
        lilms = (BLILM[])bnet.getChildren(cls);
        for (int i=0; i<lilms.length; i++)
        {
            bnet.remove(lilms[i]);
        }

        doDiscoverDevicesCustom(v);
    }

    /**
     * Removes only the bridges and leaves the BLILM devices in place before rediscovering.
     */
    public void doResetAllRooms()
    throws Exception
    {
        BBacnetNetwork bnet = BBacnetNetwork.bacnet();
        BWSNetworkBridge[] brdgs = null;

        Class cls = wsNetworkBridgeClass;
        if (cls == null)
        {
            cls = class_("[Lcom.belvanor.device.BWSNetworkBridge;", false);
            wsNetworkBridgeClass = cls;
        }
        brdgs = (BWSNetworkBridge[])bnet.getChildren(cls);
        for (int i=0; i<brdgs.length; i++)
        {
            bnet.remove(brdgs[i]);
        }

        doDiscoverDevices();
    }

    /**
     * Does nothing while discovery runs. The bootload report is cleared only when no bootload is
     * running or queued, so bridges added to an active batch extend the existing report. Bridges
     * whose status is down are skipped.
     */
    public void doLMBCUpgradeFirmware()
    throws Exception
    {
        if (isDiscovering())
        {
            return;
        }
        if (!isBootloading())
        {
            Bootloader.clearReport();
        }

        BWSNetworkBridge[] brdgs = null;
        BBacnetNetwork bnet = BBacnetNetwork.bacnet();

        Class cls = wsNetworkBridgeClass;
        if (cls == null)
        {
            cls = class_("[Lcom.belvanor.device.BWSNetworkBridge;", false);
            wsNetworkBridgeClass = cls;
        }
        brdgs = (BWSNetworkBridge[])bnet.getChildren(cls);
        for (int i=0; i<brdgs.length; i++)
        {
            if (!brdgs[i].getStatus().isDown())
            {
                brdgs[i].doUpgradeFirmware(false);
            }
        }
    }

    /**
     * This matches doLMBCUpgradeFirmware except that it passes true rather than false to each
     * bridge's doUpgradeFirmware.
     */
    public void doLMBCInstallFirmware()
    throws Exception
    {
        if (isDiscovering())
        {
            return;
        }
        if (!isBootloading())
        {
            Bootloader.clearReport();
        }

        BWSNetworkBridge[] brdgs = null;
        BBacnetNetwork bnet = BBacnetNetwork.bacnet();

        Class cls = wsNetworkBridgeClass;
        if (cls == null)
        {
            cls = class_("[Lcom.belvanor.device.BWSNetworkBridge;", false);
            wsNetworkBridgeClass = cls;
        }
        brdgs = (BWSNetworkBridge[])bnet.getChildren(cls);
        for (int i=0; i<brdgs.length; i++)
        {
            if (!brdgs[i].getStatus().isDown())
            {
                brdgs[i].doUpgradeFirmware(true);
            }
        }
    }

    /**
     * Asks each direct bridge child of the BACnet network to log its address, whatever its status.
     */
    public void doTestLogAllRoomMACAddresses()
    throws Exception
    {
        BWSNetworkBridge[] brdgs = null;
        BBacnetNetwork bnet = BBacnetNetwork.bacnet();

        Class cls = wsNetworkBridgeClass;
        if (cls == null)
        {
            cls = class_("[Lcom.belvanor.device.BWSNetworkBridge;", false);
            wsNetworkBridgeClass = cls;
        }
        brdgs = (BWSNetworkBridge[])bnet.getChildren(cls);
        for (int i=0; i<brdgs.length; i++)
        {
            brdgs[i].logAddress();
        }
    }

    /**
     * Any enable run in progress is stopped first, so it cannot re-enable devices after they are
     * disabled below.
     */
    public void doDisableAllDevices()
    throws Exception
    {
        if (enabler != null)
        {
            enabler.stop();
            enabler = null;
        }

        BWSNetworkBridge[] brdgs = null;
        BBacnetNetwork bnet = BBacnetNetwork.bacnet();
        BLILM[] lilms = null;

        Class cls = wsNetworkBridgeClass;
        if (cls == null)
        {
            cls = class_("[Lcom.belvanor.device.BWSNetworkBridge;", false);
            wsNetworkBridgeClass = cls;
        }
        brdgs = (BWSNetworkBridge[])bnet.getChildren(cls);
        for (int i=0; i<brdgs.length; i++)
        {
            brdgs[i].setEnabled(false);
        }
        cls = blilmClass;
        if (cls == null)
        {
            cls = class_("[Lcom.belvanor.device.BLILM;", false);
            blilmClass = cls;
        }
        lilms = (BLILM[])bnet.getChildren(cls);
        for (int i=0; i<lilms.length; i++)
        {
            lilms[i].setEnabled(false);
        }
    }

    /**
     * run is called directly, so enabling happens on the calling thread and finishes before this
     * returns. While it runs, enabler is non-null, so a second enable call does nothing.
     */
    public void doEnableAllDevices()
    throws Exception
    {
        if (enabler == null)
        {
            enabler = new EnableThread();
            enabler.run();
            enabler = null;
        }
    }

    /**
     * Each policy is added only when its slot is missing, so an existing policy under the same
     * name is kept as it is. Both policies zero the write timings and turn off every write-on
     * trigger. The second policy also turns on confirmed COV.
     */
    public void setupTuningPolicies(BBacnetNetwork bacnet)
    {
        if (bacnet == null)
        {
            return;
        }

        BTuningPolicyMap map = bacnet.getTuningPolicies();
        BBacnetTuningPolicy policy;

        if (map.getSlot("Slow$20Polling") == null)
        {
            policy = new BBacnetTuningPolicy();
            policy.setMaxWriteTime(BRelTime.make(0L));
            policy.setMinWriteTime(BRelTime.make(0L));
            policy.setStaleTime(BRelTime.make(0L));
            policy.setWriteOnEnabled(false);
            policy.setWriteOnStart(false);
            policy.setWriteOnUp(false);
            map.add("Slow$20Polling", policy);

            policy.setPollFrequency(BPollFrequency.slow);
        }
        if (map.getSlot("useCOV") == null)
        {
            policy = new BBacnetTuningPolicy();
            policy.setMaxWriteTime(BRelTime.make(0L));
            policy.setMinWriteTime(BRelTime.make(0L));
            policy.setStaleTime(BRelTime.make(0L));
            policy.setWriteOnEnabled(false);
            policy.setWriteOnStart(false);
            policy.setWriteOnUp(false);
            policy.setUseCov(true);
            policy.setCovSubscriptionLifetime(10);
            policy.setUseConfirmedCov(true);
            map.add("useCOV", policy);

            policy.setPollFrequency(BPollFrequency.slow);
        }
    }

    /**
     * Resolves the given slot path under the station. Any resolution exception is swallowed, so an
     * unresolvable path leads to a new BFolder being added under the root with that name and
     * returned.
     */
    public static BComponent getRootFolder(String path)
    {
        BOrd ord = BOrd.make("station:|slot:/" + path);

        if (ord != null)
        {
            BComponent comp = null;
            try
            {
                comp = (BComponent)ord.resolve(Sys.getStation()).get();
            }
            catch (Exception e) {}
            if (comp == null)
            {
                comp = (BComponent)BOrd.make("Station:|slot:/").resolve(Sys.getStation()).get();
                BFolder folder = new BFolder();
                comp.add(path, folder);
                comp = folder;
            }
            return comp;
        }

        return null;
    }

    /**
     * Creates the Networks container on first use. It returns null and logs an error when that
     * slot holds something other than a BContainer.
     */
    public BContainer getNetworkNode()
    {
        BValue val = get("Networks");
        if (val == null)
        {
            val = new BContainer();
            add("Networks", val);
        }

        if (!(val instanceof BContainer))
        {
            log.error("Invalid object type for Networks Container on BSegmanBacnet");
            return null;
        }

        return (BContainer)val;
    }

    /**
     * Adds the AllNetworks flag the first time and overwrites it afterwards.
     */
    public void setAllNetworks(boolean all)
    {
        BContainer node = getNetworkNode();
        if (node == null)
        {
            return;
        }

        if (node.get("AllNetworks") == null)
        {
            node.add("AllNetworks", BBoolean.make(all));
        }
        else
        {
            node.set("AllNetworks", BBoolean.make(all));
        }
    }

    /**
     * Returns false when the container or the flag is missing. The stored value is expected to be
     * a BBoolean.
     */
    public boolean getAllNetworks()
    {
        BContainer node = getNetworkNode();
        if (node == null)
        {
            return false;
        }

        BValue val = node.get("AllNetworks");
        if (val == null)
        {
            return false;
        }
        else
        {
            return ((BBoolean)val).getBoolean();
        }
    }

    /**
     * Makes two passes over the container's properties, first counting the BInteger ones and then
     * copying their values in property order. For example, dnet5 and dnet9 give {5, 9}, and an
     * empty or missing container gives an empty array.
     */
    public int[] getNetworks()
    {
        BContainer node = getNetworkNode();
        if (node == null)
        {
            return (new int[0]);
        }

        int count = 0;
        Property[] props = node.getPropertiesArray();
        for (int i=0; i<props.length; i++)
        {
            if (props[i].getType() == BInteger.TYPE)
            {
                count++;
            }
        }

        int[] res = new int[count];
        count = 0;
        for (int i=0; i<props.length; i++)
        {
            if (props[i].getType() == BInteger.TYPE)
            {
                res[count++] = ((BInteger)node.get(props[i])).getInt();
            }
        }

        return res;
    }

    /**
     * Does nothing if any integer property already holds n_net. Otherwise it adds one named dnet
     * followed by the number, so addNetwork(5) adds dnet5 with value 5.
     */
    public void addNetwork(int n_net)
    {
        BContainer node = getNetworkNode();
        if (node == null)
        {
            return;
        }

        Property[] props = node.getPropertiesArray();
        for (int i=0; i<props.length; i++)
        {
            if (props[i].getType() == BInteger.TYPE)
            {
                if (n_net == ((BInteger)node.get(props[i])).getInt())
                {
                    return;
                }
            }
        }

        node.add("dnet"+n_net, BInteger.make(n_net));
    }

    /**
     * Removes every integer property holding n_net, including any duplicates, whatever the
     * property is named.
     */
    public void removeNetwork(int n_net)
    {
        BContainer node = getNetworkNode();
        if (node == null)
        {
            return;
        }

        Property[] props = node.getPropertiesArray();
        for (int i=0; i<props.length; i++)
        {
            if (props[i].getType() == BInteger.TYPE)
            {
                if (n_net == ((BInteger)node.get(props[i])).getInt())
                {
                    node.remove(props[i].getName());
                }
            }
        }
    }

    /**
     * The caller's array is modified: each entry that matches a stored network is overwritten with
     * -1 so it is not added again. Stored networks absent from nets are removed, and only positive
     * leftovers are added. For example, stored {5, 7} with nets {7, 9} removes dnet5, leaves nets
     * as {-1, 9}, adds dnet9, and the result is {7, 9}.
     */
    public boolean setNetworks(int[] nets)
    {
        BContainer node = getNetworkNode();
        if (node == null)
        {
            log.message("Cannot get network node");
            return false;
        }

        Property[] props = node.getPropertiesArray();

        // Remove existing networks that are not in the new list
        for (int i=0; i<props.length; i++)
        {
            if (props[i].getType() == BInteger.TYPE)
            {
                int old = ((BInteger)node.get(props[i])).getInt();
                boolean found = false;

                for (int j=0; j<nets.length; j++)
                {
                    if (nets[j] == old)
                    {
                        nets[j] = -1;
                        found = true;
                    }
                }
                if (!found)
                {
                    node.remove(props[i].getName());
                }
            }
        }

        // Add new networks
        for (int i=0; i<nets.length; i++)
        {
            if (nets[i] > 0)
            {
                node.add("dnet"+nets[i], BInteger.make(nets[i]));
            }
        }

        return true;
    }

    /**
     * Builds a new string from every character not equal to what. For example, "a-b-c" with '-'
     * gives "abc", and an empty input gives an empty string.
     */
    public String removeChar(String in, char what)
    {
        String out = "";
        for (int i=0; i<in.length(); i++)
        {
            if (in.charAt(i) != what)
            {
                out += in.charAt(i);
            }
        }

        return out;
    }

    /**
     * Exposes the stop flag so callers can check whether a stop was requested for the current
     * discovery.
     */
    public boolean isStopDiscover()
    { 
        return stopDiscover; 
    }

    /**
     * Class.forName loads the class named by the descriptor. With arrayType false, a descriptor
     * like "[Lcom.belvanor.device.BLILM;" yields the BLILM class rather than the array class. A
     * lookup failure is rethrown as NoClassDefFoundError carrying the original message.
     */
    static Class class_(String className, boolean arrayType)
    {
        try
        {
            Class clazz = Class.forName(className);
            if (!arrayType)
            {
                clazz = clazz.getComponentType();
            }

            return clazz;
        }
        catch (ClassNotFoundException e)
        {
            String msg = e.getMessage();
            throw new NoClassDefFoundError(msg);
        }
    }

    /**
     * This is an inner class, so setDiscoverStatus in run updates the enclosing service's
     * discoverStatus.
     */
    class ReloadRoomThread extends Thread
    {
        boolean complete;

        /**
         * Clears the status text and then marks the thread complete, in that order.
         */
        public void run()
        {
            setDiscoverStatus("");
            complete = true;
        }

        private final void initFields() {
            complete = false;
        }

        public ReloadRoomThread()
        {
            super("ReloadRoomThread");
            initFields();
        }
    }
    /**
     * Called from the constructor so both queues exist before the service first starts.
     * serviceStopped can then clear them, and later starts reuse the same queue objects.
     */
    private final void initFields() {
        worker = null;
        bootloader = null;
        queue = new Queue();
        bootqueue = new Queue();
        enabler = null;
        stopDiscover = false;
        discoverDeviceThread = null;
    }

    public BSegManBacnet()
    {
        initFields();
    }

}
