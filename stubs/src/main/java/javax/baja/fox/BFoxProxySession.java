/* Stand-in for Niagara's javax.baja.fox.BFoxProxySession: a Fox client session to another station.
   Remote stations are simulated in-process: a host is served by the station given for it to
   simulateStation, or, for this machine's own names, by this station; any other host cannot be
   reached. Ords resolved with the session as base resolve in the remote station's component space
   ("station:" is its root). Engaging connects; when the last reason is disengaged, it disconnects. */
package javax.baja.fox;

import java.net.InetAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.naming.BHost;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFoxProxySession extends BComponent
{
  public static BFoxProxySession make(BHost host, int port, boolean useFoxs, String username, String password)
  {
    return new BFoxProxySession(host.getHostname(), port, username);
  }

  /** Part of the stand-in: the station that answers Fox for that host name (mounted if it is not yet). */
  public static void simulateStation(String hostname, BStation station)
  {
    if (!station.isMounted()) station.mount(new BComponentSpace(station));
    simulated.put(hostname.toLowerCase(), station);
  }

  /** Connects if not connected and keeps the session engaged for that reason. */
  public synchronized void engageNoRetry(String reason)
  {
    connect();
    engaged.add(reason);
  }

  public synchronized boolean isEngaged(String reason) { return engaged.contains(reason); }

  /** Releases that reason; with none left, the session disconnects. */
  public synchronized void disengage(String reason)
  {
    engaged.remove(reason);
    if (engaged.isEmpty()) remote = null;
  }

  /** The remote station's component space (connecting if need be). */
  public synchronized BComponentSpace getComponentSpace()
  {
    connect();
    return remote.getComponentSpace();
  }

  private void connect()
  {
    if (remote != null) return;
    BStation s = simulated.get(host.toLowerCase());
    if (s == null && isLocal(host)) s = Sys.getStation();
    if (s == null || s.getComponentSpace() == null)
      throw new BajaRuntimeException("cannot connect to fox://" + host + ":" + port + " as " + username);
    remote = s;
  }

  private static boolean isLocal(String host)
  {
    if (host.equalsIgnoreCase("localhost") || host.equals("127.0.0.1") || host.equals("::1")) return true;
    try
    {
      InetAddress me = InetAddress.getLocalHost();
      return host.equalsIgnoreCase(me.getHostName()) || host.equals(me.getHostAddress());
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public static final Type TYPE = Sys.loadType(BFoxProxySession.class);
  public Type getType() { return TYPE; }

  private BFoxProxySession(String host, int port, String username)
  {
    this.host = host;
    this.port = port;
    this.username = username;
  }

  private static final Map<String, BStation> simulated = new ConcurrentHashMap<>();

  private final String host;
  private final int port;
  private final String username;
  private final Set<String> engaged = ConcurrentHashMap.newKeySet();
  private BStation remote;
}
