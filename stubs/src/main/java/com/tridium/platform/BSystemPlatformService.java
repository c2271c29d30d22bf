/* Stand-in for Niagara's com.tridium.platform.BSystemPlatformService: the host's clock, memory,
   CPU load and versions, read from this JVM; a reboot is recorded and logged, not done. */
package com.tridium.platform;

import java.lang.management.ManagementFactory;

import javax.baja.log.Log;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

public class BSystemPlatformService extends BAbstractService
{
  public BAbsTime getSystemTime() { return BAbsTime.now(); }

  public BTimeZone getTimeZone() { return BTimeZone.getLocal(); }

  /** The host's version (that of its baja module). */
  public String getNiagaraVersion() { return Sys.getRegistry().getModule("baja").getVendorVersion(); }

  /** The whole host's CPU load, in percent. */
  public int getOverallCpuUsage()
  {
    double load = os().getCpuLoad();
    return load < 0 ? 0 : (int)Math.round(load * 100);
  }

  /** Bytes. */
  public long getTotalPhysicalMemory() { return os().getTotalMemorySize(); }

  /** Bytes. */
  public long getFreePhysicalMemory() { return os().getFreeMemorySize(); }

  private static com.sun.management.OperatingSystemMXBean os()
  {
    return (com.sun.management.OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
  }

  /** Records the request to reboot the host (the host is not rebooted). */
  public void reboot()
  {
    synchronized (this) { rebootCount++; }
    log.message("reboot requested (recorded, not done)");
  }

  /** How many reboots were requested. */
  public synchronized int getRebootCount() { return rebootCount; }

  private int rebootCount;
  private static final Log log = Log.getLog("platform");

  public static final Type TYPE = Sys.loadType(BSystemPlatformService.class);
  public Type getType() { return TYPE; }
}
