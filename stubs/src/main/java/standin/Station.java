/* Part of the Niagara stand-in: the short station start. It does the host's part and no
   more: it builds a station (Services, Drivers with the simulated BACnet devices), boots it
   as Niagara's runtime does, and serves HTTP on 127.0.0.1 until it is stopped. The module's
   own code makes the rest (group folders, devices found by discovery, rooms).

   Settings (system properties): niagara.httpPort (default 8080), niagara.station.home
   (default ./station), niagara.home (default ./baja), standin.devices (default
   stubs/devices.json). */
package standin;

import java.io.File;

import javax.baja.alarm.BAlarmService;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.history.BHistoryService;
import javax.baja.job.BJobService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.util.BFolder;
import javax.baja.web.BWebService;

import com.belvanor.dashboard.BDashboardServlet;
import com.belvanor.lmcsserver.BServlet;
import com.belvanor.service.BEnergyService;
import com.belvanor.service.BGUIServlet;
import com.belvanor.service.BIRBComm;
import com.belvanor.service.BSMUpgradeServlet;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.service.BSun;
import com.tridium.nd.BNiagaraNetwork;
import com.tridium.platform.BPlatformServiceContainer;
import com.tridium.platform.BSystemPlatformService;

public final class Station
{
  /** Builds the station's services and drivers around the simulated BACnet network. */
  public static BStation build(SimulatedBacnet devices)
  {
    BStation station = new BStation();
    station.setStationName("belvanor");

    BFolder services = new BFolder();
    station.add("Services", services);
    services.add("UserService", new BUserService());
    ((BComponent)services.get("UserService")).add("admin", new BUser());
    services.add("JobService", new BJobService());
    services.add("HistoryService", new BHistoryService());
    services.add("AlarmService", new BAlarmService());
    BPlatformServiceContainer platform = new BPlatformServiceContainer();
    platform.add("SystemService", new BSystemPlatformService());
    services.add("PlatformServices", platform);
    services.add("IRBComm", new BIRBComm());
    services.add("SegManBacnet", new BSegManBacnet());
    services.add("Sun", new BSun());
    services.add("EnergyService", new BEnergyService());
    BWebService web = new BWebService();
    web.setLoginTemplate("lmxm:WSLoginTemplate");
    web.add("lmcsServer", new BServlet());
    web.add("dashboard", new BDashboardServlet());
    web.add("smupgrade", new BSMUpgradeServlet());
    web.add("gui", new BGUIServlet());
    services.add("WebService", web);

    BFolder drivers = new BFolder();
    station.add("Drivers", drivers);
    BBacnetNetwork bacnet = new BBacnetNetwork();
    bacnet.getBacnetComm().setSimulation(devices);
    drivers.add("BacnetNetwork", bacnet);
    drivers.add("NiagaraNetwork", new BNiagaraNetwork());
    return station;
  }

  public static void main(String[] args) throws Exception
  {
    new File(Sys.getStationHome(), "ws").mkdirs();
    new File(Sys.getBajaHome(), "modules").mkdirs();
    SimulatedBacnet devices = SimulatedBacnet.load(new File(System.getProperty("standin.devices", "stubs/devices.json")));
    BStation station = build(devices);
    Sys.startStation(station, 5000);
    Runtime.getRuntime().addShutdownHook(new Thread(Sys::stopStation));
    BWebService web = (BWebService)Sys.getService(BWebService.TYPE);
    System.out.println("Station " + station.getStationName() + " started; home " + Sys.getStationHome()
      + "; serving http://127.0.0.1:" + web.getBoundPort() + "/");
    Thread.currentThread().join();
  }

  private Station() {}
}
