/* Stand-in for Niagara's javax.baja.bacnet.util.PropertyInfo: what is known of a BACnet property,
   its name, id, application (ASN) type (negative when unknown) and whether it is an array. */
package javax.baja.bacnet.util;

public class PropertyInfo
{
  public PropertyInfo(String name, int id, int asnType) { this(name, id, asnType, false); }

  public PropertyInfo(String name, int id, int asnType, boolean array)
  {
    this.name = name;
    this.id = id;
    this.asnType = asnType;
    this.array = array;
  }

  public String getName() { return name; }

  public int getId() { return id; }

  public int getAsnType() { return asnType; }

  public boolean isArray() { return array; }

  public String toString() { return name + "(" + id + ")"; }

  private final String name;
  private final int id;
  private final int asnType;
  private final boolean array;
}
