/* Part of the Niagara stand-in: one BACnet object of a simulated device; its properties are kept as encoded values. */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.baja.bacnet.BacnetException;

/**
 * Holds one simulated object's properties as encoded bytes in sorted maps; the object identifier
 * and object type are built from the type and instance. For commandable types, the present value
 * is the first non-null slot of a sixteen-slot priority array, else the relinquish default. Failed
 * reads and writes throw BacnetException with BACnet error texts.
 */
public class SimObject
{
  public static final int PRESENT_VALUE = 85;
  public static final int RELINQUISH_DEFAULT = 104;
  public static final int PRIORITY_ARRAY = 87;
  public static final int OBJECT_IDENTIFIER = 75;
  public static final int OBJECT_NAME = 77;
  public static final int OBJECT_TYPE = 79;
  public static final int STATUS_FLAGS = 111;

  SimObject(int type, int instance)
  {
    this.type = type;
    this.instance = instance;
    if (isCommandableType(type)) priority = new byte[16][];
    if (type <= 5 || type == 13 || type == 14 || type == 19)
      values.put(STATUS_FLAGS, SimAsn.encodeBitString(new boolean[4]));
  }

  public int getObjectType() { return type; }

  public int getInstance() { return instance; }

  /** Output and value objects keep a priority array behind their present value. */
  static boolean isCommandableType(int type)
  {
    return type == 1 || type == 2 || type == 4 || type == 5 || type == 14 || type == 19;
  }

  /** Set a property as the device data describes it (no write rules). */
  void define(int prop, byte[] value)
  {
    if (prop == PRESENT_VALUE && priority != null) values.put(RELINQUISH_DEFAULT, value);
    else values.put(prop, value);
  }

  void defineArray(int prop, List<byte[]> elements) { arrays.put(prop, new ArrayList<>(elements)); }

  boolean has(int prop)
  {
    return prop == OBJECT_IDENTIFIER || prop == OBJECT_TYPE || values.containsKey(prop) || arrays.containsKey(prop)
      || (prop == PRESENT_VALUE && priority != null && values.containsKey(RELINQUISH_DEFAULT))
      || (prop == PRIORITY_ARRAY && priority != null);
  }

  /** The ids of the properties this object has, in order. */
  public synchronized int[] getPropertyIds()
  {
    TreeSet<Integer> ids = new TreeSet<>(values.keySet());
    ids.addAll(arrays.keySet());
    ids.add(OBJECT_IDENTIFIER);
    ids.add(OBJECT_TYPE);
    if (priority != null && values.containsKey(RELINQUISH_DEFAULT)) { ids.add(PRESENT_VALUE); ids.add(PRIORITY_ARRAY); }
    int[] r = new int[ids.size()];
    int i = 0;
    for (int id : ids) r[i++] = id;
    return r;
  }

  /** Read a property (arrayIndex -1: whole value; 0: element count; n: the n-th element). */
  public synchronized byte[] read(int prop, int arrayIndex) throws BacnetException
  {
    if (prop == OBJECT_IDENTIFIER) return scalar(SimAsn.encodeObjectIdentifier(type, instance), arrayIndex);
    if (prop == OBJECT_TYPE) return scalar(SimAsn.encodeEnumerated(type), arrayIndex);
    if (prop == PRESENT_VALUE && priority != null && values.containsKey(RELINQUISH_DEFAULT))
      return scalar(presentValue(), arrayIndex);
    if (prop == PRIORITY_ARRAY && priority != null)
    {
      List<byte[]> l = new ArrayList<>();
      for (byte[] p : priority) l.add(p == null ? SimAsn.encodeNull() : p);
      return element(l, arrayIndex);
    }
    List<byte[]> arr = arrays.get(prop);
    if (arr != null) return element(arr, arrayIndex);
    byte[] v = values.get(prop);
    if (v == null) throw new BacnetException("Object:Unknown Property");
    return scalar(v, arrayIndex);
  }

  private static byte[] scalar(byte[] v, int arrayIndex) throws BacnetException
  {
    if (arrayIndex >= 0) throw new BacnetException("Property:Property Is Not An Array");
    return v.clone();
  }

  private static byte[] element(List<byte[]> arr, int arrayIndex) throws BacnetException
  {
    if (arrayIndex < 0) return SimAsn.concat(arr);
    if (arrayIndex == 0) return SimAsn.encodeUnsigned(arr.size());
    if (arrayIndex > arr.size()) throw new BacnetException("Property:Invalid Array Index");
    return arr.get(arrayIndex - 1).clone();
  }

  private byte[] presentValue()
  {
    for (byte[] p : priority) if (p != null) return p;
    return values.get(RELINQUISH_DEFAULT);
  }

  /** Write a property the way a device does: commandable present values go to the priority array (NULL relinquishes). */
  public synchronized void write(int prop, int arrayIndex, byte[] value, int writePriority) throws BacnetException
  {
    if (prop == OBJECT_IDENTIFIER || prop == OBJECT_TYPE || prop == PRIORITY_ARRAY || prop == 76)
      throw new BacnetException("Property:Write Access Denied");
    // Only the encoding is checked, not whether the value's datatype suits the property, so any
    // decodable value is stored where a device would answer Invalid Data Type.
    try { SimAsn.decode(value); }
    catch (RuntimeException e) { throw new BacnetException("Property:Invalid Data Type"); }
    boolean isNull = value.length == 1 && value[0] == 0;
    if (prop == PRESENT_VALUE && priority != null && values.containsKey(RELINQUISH_DEFAULT))
    {
      int p = writePriority < 1 || writePriority > 16 ? 16 : writePriority;
      priority[p - 1] = isNull ? null : value.clone();
      return;
    }
    List<byte[]> arr = arrays.get(prop);
    if (arr != null)
    {
      if (arrayIndex < 0)
      {
        arr.clear();
        for (SimAsn.Value v : SimAsn.decode(value)) arr.add(reencode(value, v));
      }
      else if (arrayIndex == 0 || arrayIndex > arr.size()) throw new BacnetException("Property:Invalid Array Index");
      else arr.set(arrayIndex - 1, value.clone());
      return;
    }
    if (!values.containsKey(prop)) throw new BacnetException("Object:Unknown Property");
    if (isNull) throw new BacnetException("Property:Invalid Data Type");
    values.put(prop, value.clone());
  }

  /** The encoded bytes of one decoded value of a buffer (values are re-encoded from their parts). */
  private static byte[] reencode(byte[] whole, SimAsn.Value v)
  {
    if (v.tag == SimAsn.BOOLEAN) return SimAsn.encodeBoolean(v.lenValue != 0);
    return SimAsn.app(v.tag, v.content);
  }

  /** The decoded present value (or any scalar property), for the device's own logic. */
  synchronized SimAsn.Value value(int prop)
  {
    try { return SimAsn.decodeOne(read(prop, -1)); }
    catch (Exception e) { return null; }
  }

  public String toString() { return type + ":" + instance; }

  final int type;
  final int instance;
  final Map<Integer, byte[]> values = new TreeMap<>();
  final Map<Integer, List<byte[]>> arrays = new TreeMap<>();
  byte[][] priority;
}
