/* Stand-in for Niagara's javax.baja.util.BTypeSpec: names a type as "module:Name". */
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTypeSpec extends BSimple
{
  public static final BTypeSpec DEFAULT = new BTypeSpec("baja:Object");

  public static BTypeSpec make(String spec) { return new BTypeSpec(spec.trim()); }

  /** The type it names (Sys.getType fails if there is none). */
  public Type getResolvedType() { return Sys.getType(spec); }

  public String encodeToString() { return spec; }

  public BObject decodeFromString(String s) { return make(s); }

  public String toString() { return spec; }

  public static final Type TYPE = Sys.loadType(BTypeSpec.class);
  public Type getType() { return TYPE; }

  private BTypeSpec(String spec) { this.spec = spec; }
  private final String spec;
}
