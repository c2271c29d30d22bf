/* Stand-in for Niagara's javax.baja.sys.Type: a class known as "module:Name". */
package javax.baja.sys;

public final class Type
{
  Type(Class<?> cls)
  {
    this.cls = cls;
    String n = cls.getSimpleName();
    this.name = n.length() > 1 && n.charAt(0) == 'B' && Character.isUpperCase(n.charAt(1)) ? n.substring(1) : n;
    this.module = moduleOf(cls.getPackage() == null ? "" : cls.getPackage().getName());
  }

  /** This module's types are "lmxm:Name"; Niagara's are named after their package. */
  static String moduleOf(String pkg)
  {
    if (pkg.startsWith("com.belvanor")) return "lmxm";
    if (pkg.equals("javax.baja.sys") || pkg.equals("javax.baja.util") || pkg.equals("javax.baja.naming")) return "baja";
    String[] p = pkg.split("\\.");
    if (p.length >= 3 && (p[0].equals("javax") || p[0].equals("com"))) return p[2];
    return p[p.length - 1];
  }

  public String getTypeName() { return name; }

  public String getModuleName() { return module; }

  public Class<?> getTypeClass() { return cls; }

  /** The type of the superclass, or null when it is not a BObject. */
  public Type getSuperType()
  {
    Class<?> s = cls.getSuperclass();
    return s != null && BObject.class.isAssignableFrom(s) ? Sys.loadType(s) : null;
  }

  public String getDisplayName(Context cx) { return name; }

  public boolean is(Type t) { return t != null && t.cls.isAssignableFrom(cls); }

  public BObject getInstance() { return (BObject)BComplex.newInstance(cls); }

  public String toString() { return module + ":" + name; }

  private final Class<?> cls;
  private final String name;
  private final String module;
}
