/* Part of the Niagara stand-in: a BACnet device's list of known property ids (the standard ones and the
   proprietary ones its upload found), by name. */
package javax.baja.bacnet.util;

import java.util.ArrayList;
import java.util.List;

import javax.baja.bacnet.enums.BBacnetPropertyIdentifier;
import javax.baja.sys.BEnumRange;

public final class EnumerationList
{
  public EnumerationList()
  {
    BEnumRange r = BBacnetPropertyIdentifier.DEFAULT.getRange();
    for (int o : r.getOrdinals()) { ids.add(o); names.add(r.getTag(o)); }
  }

  public synchronized BEnumRange getPropertyIdRange()
  {
    int[] o = new int[ids.size()];
    for (int i = 0; i < o.length; i++) o[i] = ids.get(i);
    return BEnumRange.make(o, names.toArray(new String[0]));
  }

  public synchronized void addNewPropertyId(String name, int id)
  {
    if (ids.contains(id)) return;
    ids.add(id);
    names.add(name);
  }

  private final List<Integer> ids = new ArrayList<>();
  private final List<String> names = new ArrayList<>();
}
