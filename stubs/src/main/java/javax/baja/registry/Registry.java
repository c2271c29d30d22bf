/* Stand-in for Niagara's module registry: the installed modules by name. */
package javax.baja.registry;

public final class Registry
{
  public ModuleInfo getModule(String name) { return new ModuleInfo(name); }
}
