/* Stand-in for Niagara's javax.baja.naming.BHost: a host on the network, by address. */
package javax.baja.naming;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHost extends BComponent
{
  public BHost() { this("localhost"); }

  public BHost(String hostname) { this.hostname = hostname; }

  public String getHostname() { return hostname; }

  public static final Type TYPE = Sys.loadType(BHost.class);
  public Type getType() { return TYPE; }

  private final String hostname;
}
