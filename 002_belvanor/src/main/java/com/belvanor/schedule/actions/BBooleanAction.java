package com.belvanor.schedule.actions;

import com.belvanor.dashboard.DashboardGroup;
import com.belvanor.enums.BPriorityEnum;
import com.belvanor.util.BacnetWrite;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.point.BBacnetProxyExt;
import javax.baja.control.BBooleanPoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONObject;

public class BBooleanAction extends BControlAction {
  public static final Property value = newProperty(8, BBoolean.TRUE.getBoolean(), null);

  public boolean getValue() {
    return getBoolean(value);
  }

  public void setValue(boolean v) {
    setBoolean(value, v, null);
  }

  public static final Property priority = newProperty(0, BPriorityEnum.none, BFacets.makeEnum(BEnumRange.make(BPriorityEnum.TYPE)));

  public BEnum getPriority() {
    return (BEnum) get(priority);
  }

  public void setPriority(BEnum v) {
    set(priority, v, null);
  }

  @SuppressWarnings("unused")
  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BBooleanAction.class);

  public static final Log log = Log.getLog("Action");

  /**
   * Walks up the component tree to find the enclosing {@link BBacnetDevice}, if any.
   */
  public BBacnetDevice getBNDevice(BComponent me) {
    BComponent container = me;
    while (container != null) {
      if (container instanceof BBacnetDevice)
        return (BBacnetDevice) container;
      container = container.getParentComponent();
    }
    return null;
  }


  /**
   * Passed in an ord list, resolve each ords value to a point.  Then, use
   * the point's BACnet proxyExt and its enclosing BACnet device to
   * write the boolean value of each point in the ord list.
   *
   * @param ords
   * @param value
   */
  public void writeBooleanOrds(BOrdList ords, boolean value) {
    for (BOrd ord : ords.toArray()) {
      BComponent point = null;

      try {
        point = (BComponent) ord.resolve(Sys.getStation()).get();
      } catch (Exception e) {
        log.message("Unable to resolve ord: " + ord.toString());
      }

      // If the component exists and is boolean point
      if (point != null && point instanceof BBooleanPoint) {
        // Get the whole proxy extension as we need both the device and point specific data.
        BAbstractProxyExt ext = ((BBooleanPoint) point).getProxyExt();

        // If we successfully got the proxy extension and it is of an expected class, then
        // we will use it to write the value.
        if (ext != null && ext instanceof BBacnetProxyExt) {
          BBacnetDevice
              device =
              getBNDevice(point); // A BACnet Device, used to get the address.

          // If we got the BACnet device, we can write out the value
          if (device != null) {
            BBacnetProxyExt proxyExt = (BBacnetProxyExt) ext;
            int propertyId = proxyExt.getPropertyId().getOrdinal(); // A property ID (from the ext).

            // Pass the device address, the object ID, the property ID (obtained by getting the ordinal from the type)
            // and the priority, and then finally the value to write.
            BacnetWrite
                .writeBACnetBoolean(device.getAddress(), proxyExt.getObjectId(), propertyId, getPriority().getOrdinal(), value);
          }
        }
      }
    }
  }

  /**
   * Handles the firing of boolean action.
   */
  @Override
  public void _doFire(DashboardGroup dg) {
    log.message("control group: "+dg.getGUIDisplayName() +" set to " +getValue());
  }

  @Override
  public String toString(Context cx) {
    return "set Switch Lock " + (getValue() ? "True" : "False");
  }

  @Override
  public JSONObject toJSON() {
    JSONObject obj = super.toJSON();

    obj.put("type", "Boolean");
    obj.put("value", getValue());

    return obj;
  }
}
