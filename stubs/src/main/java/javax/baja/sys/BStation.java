/* Stand-in for Niagara's javax.baja.sys.BStation: the root component of a station. */
package javax.baja.sys;

public class BStation extends BComponent
{
  public static final Property stationName = newProperty(Flags.READONLY, "station", null);

  public String getStationName() { return getString(stationName); }
  public void setStationName(String v) { setString(stationName, v, null); }

  /** Saving writes nothing here: the station lives in memory. */
  public void save() {}

  public static final Type TYPE = Sys.loadType(BStation.class);
  public Type getType() { return TYPE; }
}
