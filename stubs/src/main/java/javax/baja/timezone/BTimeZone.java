/* Stand-in for Niagara's javax.baja.timezone.BTimeZone: a time zone by its id ("America/New_York"). */
package javax.baja.timezone;

import java.util.TimeZone;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTimeZone extends BSimple
{
  /** The station's zone (the JVM's default zone). */
  public static BTimeZone getLocal() { return new BTimeZone(TimeZone.getDefault().getID()); }

  public static BTimeZone make(String id) { return new BTimeZone(id); }

  public String getId() { return id; }

  public TimeZone getJavaTimeZone() { return TimeZone.getTimeZone(id); }

  public String encodeToString() { return id; }

  public BObject decodeFromString(String s) { return make(s.trim()); }

  public String toString() { return id; }

  public static final BTimeZone DEFAULT = new BTimeZone("UTC");

  public static final Type TYPE = Sys.loadType(BTimeZone.class);
  public Type getType() { return TYPE; }

  private BTimeZone(String id) { this.id = id; }
  private final String id;
}
