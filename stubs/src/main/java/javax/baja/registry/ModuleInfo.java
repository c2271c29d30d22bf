/* Stand-in for Niagara's description of an installed module. */
package javax.baja.registry;

public final class ModuleInfo
{
  ModuleInfo(String name) { this.name = name; }

  public String getModuleName() { return name; }

  /** The host's version: the system property niagara.version, else 4.4. */
  public String getVendorVersion() { return System.getProperty("niagara.version", "4.4"); }

  private final String name;
}
