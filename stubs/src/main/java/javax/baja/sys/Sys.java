/* Stand-in for Niagara's javax.baja.sys.Sys: types, services, the station and its folders.
   The station's start (mount, started, serviceStarted, stationStarted, atSteadyState) is
   what Niagara's runtime does when it boots a station. */
package javax.baja.sys;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.baja.registry.Registry;
import javax.baja.security.Auditor;
import javax.baja.space.BComponentSpace;

public final class Sys
{
////////////////////////////////////////////////////////////////
// Types
////////////////////////////////////////////////////////////////

  private static final Map<Class<?>, Type> types = new ConcurrentHashMap<>();

  public static Type loadType(Class<?> cls) { return types.computeIfAbsent(cls, Type::new); }

  /** The type named "module:Name"; segmentManager, this module's older name, means lmxm. */
  public static Type getType(String spec)
  {
    int c = spec.indexOf(':');
    String module = c < 0 ? "" : spec.substring(0, c).trim();
    String name = spec.substring(c + 1).trim();
    if (module.equals("segmentManager")) module = "lmxm";
    for (String cn : classNames().getOrDefault("B" + name, Collections.emptyList()))
    {
      try
      {
        Class<?> cls = Class.forName(cn);
        if (BObject.class.isAssignableFrom(cls) && Type.moduleOf(cls.getPackage().getName()).equals(module)) return loadType(cls);
      }
      catch (ClassNotFoundException e) { /* try the next */ }
    }
    throw new IllegalArgumentException("unknown type " + spec);
  }

  private static Map<String, List<String>> classNames;

  /** The classes under javax/baja, com/tridium and com/belvanor, by simple name. */
  private static synchronized Map<String, List<String>> classNames()
  {
    if (classNames != null) return classNames;
    Map<String, List<String>> m = new HashMap<>();
    for (String root : new String[] { "javax/baja", "com/tridium", "com/belvanor" })
    {
      try
      {
        for (java.net.URL url : Collections.list(Sys.class.getClassLoader().getResources(root)))
        {
          URI uri = url.toURI();
          if (uri.getScheme().equals("jar"))
          {
            try (FileSystem fs = FileSystems.newFileSystem(uri, Collections.emptyMap())) { scan(fs.getPath(root), fs.getPath("/"), m); }
            catch (java.nio.file.FileSystemAlreadyExistsException e) { scan(FileSystems.getFileSystem(uri).getPath(root), FileSystems.getFileSystem(uri).getPath("/"), m); }
          }
          else
          {
            Path p = Paths.get(uri);
            Path base = p;
            for (int i = 0; i < root.split("/").length; i++) base = base.getParent();
            scan(p, base, m);
          }
        }
      }
      catch (Exception e) { e.printStackTrace(); }
    }
    return classNames = m;
  }

  private static void scan(Path dir, Path base, Map<String, List<String>> m) throws IOException
  {
    try (Stream<Path> s = Files.walk(dir))
    {
      s.map(p -> base.relativize(p).toString()).filter(n -> n.endsWith(".class") && !n.contains("$")).forEach(n -> {
        String cn = n.substring(0, n.length() - 6).replace('/', '.').replace('\\', '.');
        if (cn.startsWith(".")) cn = cn.substring(1);
        m.computeIfAbsent(cn.substring(cn.lastIndexOf('.') + 1), k -> new ArrayList<>()).add(cn);
      });
    }
  }

////////////////////////////////////////////////////////////////
// Station
////////////////////////////////////////////////////////////////

  private static volatile BStation station;
  private static volatile boolean stationStarted;

  public static BStation getStation() { return station; }

  public static boolean isStationStarted() { return stationStarted; }

  /**
   * Boots a station as Niagara's runtime does: mounts it, starts the services, starts the
   * tree (started, then descendantsStarted), calls stationStarted, and calls atSteadyState
   * once the steady-state delay has passed.
   */
  public static void startStation(BStation s, long steadyStateDelayMillis)
  {
    station = s;
    services.clear();
    s.mount(new BComponentSpace(s));
    for (BComponent c : tree(s))
      if (c instanceof BAbstractService) BComponent.callback(((BAbstractService)c)::serviceStarted);
    s.start();
    stationStarted = true;   // already true in the stationStarted callbacks (BIRBComm starts its listener there)
    for (BComponent c : tree(s)) BComponent.callback(c::stationStarted);
    Thread t = new Thread(() -> {
      try { Thread.sleep(steadyStateDelayMillis); } catch (InterruptedException e) { return; }
      for (BComponent c : tree(s)) BComponent.callback(c::atSteadyState);
    }, "SteadyState");
    t.setDaemon(true);
    t.start();
  }

  /** Stops the station's components and forgets it. */
  public static void stopStation()
  {
    BStation s = station;
    if (s == null) return;
    for (BComponent c : tree(s))
      if (c instanceof BAbstractService) BComponent.callback(((BAbstractService)c)::serviceStopped);
    s.stop();
    stationStarted = false;
    station = null;
    services.clear();
  }

  private static List<BComponent> tree(BComponent root)
  {
    List<BComponent> list = new ArrayList<>();
    Deque<BComponent> stack = new ArrayDeque<>();
    stack.push(root);
    while (!stack.isEmpty())
    {
      BComponent c = stack.pop();
      list.add(c);
      BComponent[] kids = c.getChildComponents();
      for (int i = kids.length - 1; i >= 0; i--) stack.push(kids[i]);
    }
    return list;
  }

  private static final Map<Type, BComponent> services = new ConcurrentHashMap<>();

  /** The station's running service of that type. */
  public static BComponent getService(Type type)
  {
    BComponent s = services.get(type);
    if (s != null && s.isRunning() && s.getComponentSpace() != null) return s;
    BStation st = station;
    if (st != null)
    {
      for (BComponent c : tree(st))
      {
        if (!(c instanceof BAbstractService)) continue;
        for (Type t : ((BAbstractService)c).getServiceTypes())
          if (t.is(type)) { services.put(type, c); return c; }
      }
    }
    throw new ServiceNotFoundException(String.valueOf(type));
  }

////////////////////////////////////////////////////////////////
// Host
////////////////////////////////////////////////////////////////

  /** The station's folder: the system property niagara.station.home, else ./station. */
  public static File getStationHome() { return folder("niagara.station.home", "station"); }

  /** Niagara's own folder (modules/ lives under it): niagara.home, else ./baja. */
  public static File getBajaHome() { return folder("niagara.home", "baja"); }

  private static File folder(String property, String def)
  {
    File f = new File(System.getProperty(property, def)).getAbsoluteFile();
    f.mkdirs();
    return f;
  }

  /**
   * Reads the niagara.hostId system property and otherwise returns a fixed string, unlike Niagara,
   * which reports the id of the host it runs on.
   */
  public static String getHostId() { return System.getProperty("niagara.hostId", "Qnx-LMBC-0000-0000-0000"); }

  public static Registry getRegistry() { return registry; }

  public static Auditor getAuditor() { return Auditor.instance; }

  private static final Registry registry = new Registry();

  private Sys() {}
}
