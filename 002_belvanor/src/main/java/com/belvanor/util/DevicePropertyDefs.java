/*
 * Loads device property definitions from deviceProperties.xml into a single shared instance. It
 * reads the file from the station home's ws folder when that file exists, and otherwise reads a
 * copy bundled on the classpath. Each device element whose type resolves becomes a
 * DeviceProperties, filled section by section from its section elements. findPropertyList
 * re-checks the station file on every call and reparses it when it is newer, then matches a
 * component by its exact type or its direct supertype.
 */
package com.belvanor.util;

import java.io.File;
import java.io.InputStream;

import javax.baja.log.Log;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.BTypeSpec;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

public final class DevicePropertyDefs
{
  static DevicePropertyDefs instance = null;
  private static Log log = Log.getLog("com.belvanor.util");

  /**
   * The first call creates and loads the instance; later calls return the same object, and any
   * reload happens in findPropertyList.
   */
  public static final DevicePropertyDefs getInstance()
  {
    if (instance == null)
    {
      instance = new DevicePropertyDefs();
      instance.loadProperties();
    }
    return instance;
  }

  private final void loadProperties()
  {
    File file;
    String filePath;
    XElem xdoc = null;

    try
    {
      filePath = null;
      filePath = Sys.getStationHome()+"/ws/deviceProperties.xml";
      file = new File(filePath);
      if (file.exists())
      {
        // Reparses only when the file's timestamp is later than the one recorded at the last
        // parse. lastModified starts at 0, so the first existing file is always read.
        if ((devices != null) && (file.lastModified() <= lastModified))
          return; // no changes was found
        xdoc = XParser.make(file).parse();
        lastModified = file.lastModified();
      }
      else
      {
        // The bundled copy is parsed only once; after that, devices is non-null and this branch
        // returns at once.
        if (devices != null)
          return; // already loaded

        InputStream in = this.getClass().getResourceAsStream("/com/belvanor/xml/deviceProperties.xml");
        if (in == null)
        {
          log.message("Failed to get deviceProperties.xml");
          return;
        }
        xdoc = XParser.make(in).parse();
      }
      XElem[] xnodes = xdoc.elems("device");
      // A fresh list replaces the old one only after parsing succeeds. A parse failure therefore
      // leaves the previous definitions in place, while an exception while building entries leaves
      // a partial list.
      devices = new Array(com.belvanor.util.DeviceProperties.class);

      for (int i = 0; i < xnodes.length; i++)
      {
        XElem xnode = xnodes[i];
        String type = xnode.get("type");

        BTypeSpec ts = BTypeSpec.make(type);

        Type t = null;
        try { t = ts.getResolvedType(); }
        catch (Exception e) { log.error(e.toString()); }

        DeviceProperties deviceProp = null;
        // Devices whose type cannot be resolved are logged and left out of the list.
        if (t != null)
          deviceProp = new DeviceProperties(t);
        else
        {
          log.message("Unable to locate type for:"+type);
        }

        if (deviceProp != null)
        {
          XElem[] nodes = xnode.elems("section");
          if (nodes != null)
          {
            for (int s = 0; s < nodes.length; s++)
              loadPropertiesForSection(deviceProp, nodes[s]);
          }
          devices.add(deviceProp);
        }

      }
    }
    catch (Exception e)
    {
      // Any failure during loading is printed, not rethrown, so callers keep whatever devices
      // held.
      System.out.println(e.toString());
      e.printStackTrace();
    }
  }

  /**
   * Returns a matching deviceProperty list for a device component.
   */
  public final DeviceProperties findPropertyList(BComponent device)
  {
    loadProperties(); // see if we need to reload the xml file.

    if (devices == null)
      return null;
if (devices.size() == 0) return null;
    DeviceProperties deviceProperties;
    for (int i = 0; i < devices.size(); i++)
    {
      deviceProperties = (DeviceProperties)devices.get(i);
      // Checks the exact type and then only the immediate supertype. The first entry in file order
      // that matches is returned.
      if (device.getType() == deviceProperties.getDeviceType())
        return deviceProperties;
      if (device.getType().getSuperType() == deviceProperties.getDeviceType())
        return deviceProperties;
    }

    return null;
  }

  public final void loadPropertiesForSection(DeviceProperties dp, XElem xdevice)
  {
    // Section attributes are flattened into name="value" pairs separated by spaces, which is the
    // format DeviceProperties parses.
    StringBuffer attrs = new StringBuffer();
    XElem node;
    XElem propertyNodes[];
    int i, j;
    Array properties = null, attributes = null;

    if (xdevice != null)
    {
      for (i = 0; i < xdevice.attrSize(); i++)
      {
        attrs.append(xdevice.attrName(i)+"=\""+xdevice.attrValue(i)+"\" ");
      }

      propertyNodes = xdevice.elems("property");
      if (propertyNodes != null)
      {
        properties =  new Array(String.class);
        attributes =  new Array(String.class);

        for (j = 0; j < propertyNodes.length; j++)
        {
          node = propertyNodes[j];
          // get property name
          properties.add(node.text().toString().trim());
          StringBuffer attrs2 = new StringBuffer();

          for (i = 0; i < node.attrSize(); i++)
          {
            attrs2.append(node.attrName(i)+"=\""+node.attrValue(i)+"\" ");
          }
          attributes.add(attrs2.toString());
        }
      }
    }
    dp.addSection(xdevice.get("name"), attrs.toString(),properties, attributes);
  }

  private long lastModified;
  private Array devices; // of device properties

  /**
   * Default constructor.
   */
  public DevicePropertyDefs()
  {
clearFields();
}

private final void clearFields()
{
lastModified = 0L;
devices = null;
}        
}
