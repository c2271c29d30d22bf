/* Stand-in for Niagara's javax.baja.platform.LocalPlatform: the host this station runs on. */
package javax.baja.platform;

import javax.baja.platform.tcpip.TcpIpManager;

public class LocalPlatform
{
  public static LocalPlatform make() { return instance; }

  public TcpIpManager getTcpIpManager() { return tcpip; }

  private static final LocalPlatform instance = new LocalPlatform();
  private final TcpIpManager tcpip = new TcpIpManager();

  private LocalPlatform() {}
}
