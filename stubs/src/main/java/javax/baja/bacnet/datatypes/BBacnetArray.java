/* Stand-in for Niagara's javax.baja.bacnet.datatypes.BBacnetArray: the elements of a BACnet array
   property, numbered from 1 as BACnet numbers them. */
package javax.baja.bacnet.datatypes;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetArray extends BComponent
{
  public BBacnetArray() {}

  public BBacnetArray(BValue[] elements)
  {
    for (BValue e : elements) addElement(e);
  }

  public void addElement(BValue value) { add("element" + (getSize() + 1), value.newCopy()); }

  public int getSize() { return elements().size(); }

  /** The element at a BACnet index (1 is the first). */
  public BValue getElement(int index) { return get(elements().get(index - 1)); }

  private List<Property> elements()
  {
    List<Property> list = new ArrayList<>();
    for (Property p : getPropertiesArray()) if (p.getName().startsWith("element")) list.add(p);
    return list;
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder("{");
    for (int i = 1; i <= getSize(); i++) sb.append(i > 1 ? "," : "").append(getElement(i));
    return sb.append('}').toString();
  }

  public static final Type TYPE = Sys.loadType(BBacnetArray.class);
  public Type getType() { return TYPE; }
}
