/*
 * Models a photocell module device as a Niagara component with a description, a position number
 * and a footcandle light-level input. createBacnetWrites binds a BacnetWrite helper to the
 * description property, and changed hands later description edits to that helper only while the
 * component runs and its BACnet device is present, enabled and not down. Both constructors clear
 * the helper and set the device name and type, and the static block resolves the Type and icon
 * when the class loads.
 */
package com.belvanor.device;

import com.belvanor.util.BacnetWrite;

import javax.baja.log.Log;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

public class BWSLMIO301
    extends BLMDevice
{
  public static final Log log = Log.getLog("com.belvanor.device");
  private BacnetWrite bwDescription;
  
  public void changed(Property property, Context context)
  {
    // With no BACnet device the method returns before super.changed, so the parent class gets no
    // change notification either.
    if (getBacnetDevice() == null) {
      return;
    }
    // bwDescription stays null until createBacnetWrites runs, so description edits made before
    // then are not forwarded, though super.changed still runs.
    if ((isRunning()) && (getBacnetDevice().getEnabled()) && (!getBacnetDevice().getStatus().isDown()) && (property == description) && (bwDescription != null)) {
      bwDescription.onChange(context);
    }
    super.changed(property, context);
  }
  

  public void removeBacnetWrites() {}
  
  public void createBacnetWrites()
  {
    removeBacnetWrites();
    BWSNetworkBridge bcc = getBC();
    // numberInRoom is read once here, so a later change to it only reaches the writer if
    // createBacnetWrites runs again.
    bwDescription = new BacnetWrite(this, description, bcc, 28, 0, getNumberInRoom());
    bwDescription.setStringMax(16);
  }
  
  public int getNumberInRoom()
  {
    return getInt(numberInRoom);
  }
  
  public void setNumberInRoom(int v)
  {
    setInt(numberInRoom, v, null);
  }
  
  public String getDescription()
  {
    return getString(description);
  }
  
  public void setDescription(String v)
  {
    setString(description, v, null);
  }
  




  public static final Property numberInRoom = newProperty(1, 0, null);
  public static final Property description = newProperty(0, "", null);
  
  public BStatusNumeric getLevelIn() {
    return (BStatusNumeric)get(levelIn);
  }
  
  public void setLevelIn(BStatusNumeric v)
  {
    set(levelIn, v, null);
  }
  



  /**
   * levelIn starts at 0.0 with stale status, and its facets give footcandle units, 0 decimal
   * places and a range of 0 to 6000.
   */
  public static final Property levelIn = newProperty(10, new BStatusNumeric(0.0D, BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("footcandle"), 0, 0.0D, 6000.0D));
  





  public Type getType()
  {
    return TYPE;
  }
  



  private final void init()
  {
    setDeviceName("Exterior Photocell Module");
    setDeviceType("LMIO_301");
  }
  
  public BIcon getIcon()
  {
    return icon;
  }
  
  public String getIconURL()
  {
    return "ord?module://segmentManager/com/belvanor/icons/default/LMIO301.png";
  }
  
  public String getIconName()
  {
    return "LMIO301.png";
  }
  
  public static final Type TYPE;
  
  static Class typeClass;
  
  private static final BIcon icon;
  
  // Loads a class from an array descriptor; unless the array itself is wanted, its component type is returned
  static Class lookupClass(String name, boolean keepArray) { try { Class cls = Class.forName(name);
      return keepArray ? cls : cls.getComponentType();
    } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  private final void initFields() {
    bwDescription = null;
  }
  
  public BWSLMIO301(int devNum, int DI1, int DI2)
  {
    super(devNum, DI1, DI2);initFields();init();
  }
  
  public BWSLMIO301() {
    initFields();init();
  }
  
  static
  {
    Class cls = typeClass;
    if (cls == null) {
      // Passing false returns the array's component type, which is BWSLMIO301 itself; caching it
      // in typeClass skips the lookup if typeClass is already set.
      cls = lookupClass("[Lcom.belvanor.device.BWSLMIO301;", false);
      typeClass = cls;
    }
    TYPE = Sys.loadType(cls);
    icon = BIcon.make("local:|module://segmentManager/com/belvanor/icons/16x16/LMIO301.png");
  }
}
