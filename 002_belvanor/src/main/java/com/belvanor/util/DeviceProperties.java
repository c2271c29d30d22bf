/*
 * Keeps a device's property definitions as numbered sections, each with a name, an attribute
 * string and parallel lists of property names and per-property attribute strings. Callers fill it
 * by calling addSection once per section, in order, and then look properties up either by a packed
 * id, with the section in bits 8–15 and the index in bits 0–7, or by a case-insensitive name. The
 * attribute strings are lists of name="value" pairs, and the private parsers turn one pair into a
 * string, a boolean, an int or the facet text between the first two semicolons of the units value.
 */
package com.belvanor.util;

import javax.baja.sys.Type;
import javax.baja.util.Array;

public class DeviceProperties
{
  /**
   * Appends to four parallel arrays, so the n-th entry of each describes the same section and the
   * section number is the order of calls; propertyDefs and propertyAttributes must themselves be
   * parallel, index for index.
   */
  public void addSection(String sectionName, String attributes, Array propertyDefs, Array propertyAttributes)
  {
    sectionNames.add(sectionName);
    sectionProperties.add(propertyDefs);
    sectionAttributes.add(attributes); // attributes for this section
    sectionPropertiesAttributes.add(propertyAttributes);
  }

  public String getPropertyAttributes(int pid)
  {
    // Example: pid 0x0203 (515) gives section 2 and index 3; because of the masks only sections
    // 0–255 and indexes 0–255 can be addressed by pid.
    int section = (pid & 0xFF00) >> 8;
    int idx = (pid & 0x00FF);
    Array attrs;
    String attributes;

    // Returns null rather than throwing for a section or index outside the stored lists.
    if ((section < 0) || (section >= sectionPropertiesAttributes.size()))
      return null;
    attrs = (Array)sectionPropertiesAttributes.get(section);
    if ((idx < 0) || (idx >= attrs.size()))
      return null;
    attributes = (String)attrs.get(idx);
    return attributes;
  }

  public String getPropertyName(int pid)
  {
    int section = (pid & 0xFF00) >> 8;
    int idx = (pid & 0x00FF);
    Array sec;
    String name;

    if ((section < 0) || (section >= sectionProperties.size()))
      return null;
    sec = (Array)sectionProperties.get(section);
    if ((idx < 0) || (idx >= sec.size()))
      return null;
    name = (String)sec.get(idx);
    return name;
  }

  /**
   * Linear search over every section in order; the first case-insensitive name match wins, so a
   * duplicate name in a later section is never reached. propertyName must not be null, since
   * equalsIgnoreCase is called on it.
   */
  public String getPropertyAttributes(String propertyName)
  {
    int s, p;
    Array sec, attrs;
    String name;

    for (s = 0; s < sectionProperties.size(); s++)
    {
      sec = (Array)sectionProperties.get(s);
      for (p = 0; p < sec.size(); p++)
      {
        name = (String)sec.get(p);
        if (propertyName.equalsIgnoreCase(name))
        {
          attrs = (Array)sectionPropertiesAttributes.get(s);

          return (String)attrs.get(p);
        }
      }
    }
    return null;
  }

  /**
   * Returns the text between the quotes of the first attributeName="..." occurrence, or "" when
   * attributes is null or the pair is absent; with no closing quote it returns everything after
   * the opening quote.
   */
  private final String getAttributeValue(String attributes, String attributeName)
  {
    int i, j, start;

    if (attributes == null)
      return "";
    start = attributes.indexOf(attributeName+"=\"");     // locate the attribute
    // Skips the name, '=' and the opening quote. Example: for name "units" found at 0, i = 0 + 5 +
    // 2 = 7. When start is -1 this value is unused because of the return that follows.
    i = start+attributeName.length()+2;  // skip ahead to the start of the value
    if (start < 0)
      return "";
    j = attributes.indexOf("\"", i); // locate the end of the value
    if (j < 0) // if no end of value
      return attributes.substring(i);
    return attributes.substring(i, j);
  }

  public String getPropteryAttributeValue(String propertyName, String attributeName)
  {
    String attributes = getPropertyAttributes(propertyName);

    return getAttributeValue(attributes, attributeName);
  }

  public String getPropteryAttributeValue(int pid, String attributeName)
  {
    String attributes = getPropertyAttributes(pid);

    return getAttributeValue(attributes, attributeName);
  }

  /**
   * Reads the units attribute the same way as getAttributeValue and then takes the part between
   * its first two ';'. Example: units="a;degF;b" yields "degF". It yields "" when the value has
   * fewer than two semicolons.
   */
  private final String getAttributeFacet(String attributes)
  {
    int i, j, start;
    String value, units;

    if (attributes == null)
      return "";
    start = attributes.indexOf("units=\"");     // locate the attribute
    // Seven is the length of units=" so i lands on the first character of the value.
    i = start + 7;  // skip ahead to the start of the value
    if (start < 0)
      return "";
    j = attributes.indexOf("\"", i); // locate the end of the value
    if (j < 0) // if no end of value
      value = attributes.substring(i);
    else
      value = attributes.substring(i, j);

    // parse the value, the item between the first two ';' is the facets
    i = value.indexOf(';');
    j = value.indexOf(';', i+1);
    if ((i == -1) || (j == -1) || (i >= j))
      return "";
    units = value.substring(i+1, j);
    return units;
  }

  public String getPropteryAttributeFacet(String propertyName)
  {
    String attributes = getPropertyAttributes(propertyName);

    return getAttributeFacet(attributes);
  }

  public String getPropteryAttributeFacet(int pid)
  {
    String attributes = getPropertyAttributes(pid);

    return getAttributeFacet(attributes);
  }

  /**
   * Only the value "true", in any letter case, gives true; a null string, a missing attribute or
   * any other value gives false.
   */
  private final boolean getBooleanAttributeValue(String attributes, String attributeName)
  {
    int i, j, start;
    boolean flag = false;

    if (attributes == null)
      return false;

    start = attributes.indexOf(attributeName+"=\"");     // locate the attribute
    i = start+attributeName.length()+2;  // skip ahead to the start of the value
    if (start < 0)
      return false;
    j = attributes.indexOf("\"", i); // locate the end of the value
    if (j < 0) // if no end of value
    {
      if ("true".equalsIgnoreCase(attributes.substring(i)))
        flag = true;
    }
    else
    if ("true".equalsIgnoreCase(attributes.substring(i, j)))
      flag = true;
    return flag;
  }

  public boolean getBooleanPropteryAttributeValue(String propertyName, String attributeName)
  {
    String attributes = getPropertyAttributes(propertyName);

    return getBooleanAttributeValue(attributes, attributeName);
  }

  public boolean getBooleanPropteryAttributeValue(int pid, String attributeName)
  {
    String attributes = getPropertyAttributes(pid);

    return getBooleanAttributeValue(attributes, attributeName);
  }

  /**
   * Returns defaultValue when attributes is null, the attribute is missing or its text is not a
   * decimal int. Example: size="12" gives 12, but size="12a" throws NumberFormatException, which
   * is swallowed, so ivalue keeps the default.
   */
  private final int getIntAttributeValue(String attributes, String attributeName, int defaultValue)
  {
    int i, j, start;
    int ivalue = defaultValue;

    if (attributes == null)
      return defaultValue;

    start = attributes.indexOf(attributeName+"=\"");     // locate the attribute
    i = start+attributeName.length()+2;  // skip ahead to the start of the value
    if (start < 0)
      return defaultValue;
    j = attributes.indexOf("\"", i); // locate the end of the value
    try {
      if (j < 0) // if no end of value
      {
        ivalue = Integer.parseInt(attributes.substring(i));
      }
      else
      ivalue = Integer.parseInt(attributes.substring(i, j));
    } catch (NumberFormatException e) {}
    return ivalue;
  }

  public int getIntPropteryAttributeValue(String propertyName, String attributeName, int defaultValue)
  {
    String attributes = getPropertyAttributes(propertyName);

    return getIntAttributeValue(attributes, attributeName, defaultValue);
  }

  public int getIntPropteryAttributeValue(int pid, String attributeName, int defaultValue)
  {
    String attributes = getPropertyAttributes(pid);

    return getIntAttributeValue(attributes, attributeName, defaultValue);
  }

  /**
   * Counts sections, not properties.
   */
  public int size()
  {
    return sectionNames.size();
  }

  public Array getProperties(int section)
  {
    if ((section < 0) || (section >= sectionProperties.size()))
      return null;
    return (Array)sectionProperties.get(section);
  }

  /**
   * Builds the id that getPropertyName(int) decodes. Example: section 1, index 5 gives (1 << 8) |
   * 5 = 0x105 = 261. It returns -1 when no section holds the name.
   */
  public int getPid(String propertyName)
  {
    int s, p;
    Array sec;
    String name;

    for (s = 0; s < sectionProperties.size(); s++)
    {
      sec = (Array)sectionProperties.get(s);
      for (p = 0; p < sec.size(); p++)
      {
        name = (String)sec.get(p);
        if (propertyName.equalsIgnoreCase(name))
          return (s << 8) | p;
      }
    }
    return -1;
  }

  public String getAttributes(int section)
  {
    if ((section < 0) || (section >= sectionAttributes.size()))
      return null;
    return (String)sectionAttributes.get(section);
  }

  public Array getPropertyAttributesArray(int section)
  {
    if ((section < 0) || (section >= sectionPropertiesAttributes.size()))
      return null;



    return (Array)sectionPropertiesAttributes.get(section);
  }

  /**
   * Unlike the other section getters, this returns "" instead of null for a bad section number.
   */
  public String getSectionName(int section)
  {
    if ((section < 0) || (section >= sectionNames.size()))
      return "";
    return (String)sectionNames.get(section);
  }

  public Type getDeviceType()
  {
    return deviceType;
  }

  /**
   * Element classes for the four arrays, resolved on first construction and reused by every later
   * instance.
   */
  static Class arrayClass;
  static Class stringClass;

  public DeviceProperties(Type deviceType)
  {
// Resets every field before deviceType and the four arrays are assigned below.
clearFields();
this.deviceType = deviceType;
Class tmp;
// The array type name is resolved and, with keepArray false, reduced to its component class, so
// sectionProperties and sectionPropertiesAttributes hold Array elements and the other two hold
// String elements.
tmp = arrayClass; if (tmp == null) { tmp = arrayClass = classForName("[Ljavax.baja.util.Array;", false); }
sectionProperties = new Array(tmp);
tmp = stringClass; if (tmp == null) { tmp = stringClass = classForName("[Ljava.lang.String;", false); }
sectionNames = new Array(tmp);
tmp = arrayClass; if (tmp == null) { tmp = arrayClass = classForName("[Ljavax.baja.util.Array;", false); }
sectionPropertiesAttributes = new Array(tmp);
tmp = stringClass; if (tmp == null) { tmp = stringClass = classForName("[Ljava.lang.String;", false); }
sectionAttributes = new Array(tmp);
}
              
              /**
               * Resolves a class by its binary name and, unless keepArray is true, returns its
               * component type, which is null for a non-array name. A missing class is rethrown as
               * NoClassDefFoundError, which callers do not need to catch.
               */
              static Class classForName(String s, boolean keepArray)
              {
                  try
                  {
                      Class c = Class.forName(s);
                      if (!keepArray) c = c.getComponentType();
                      return c;
                  }
                  catch (ClassNotFoundException e)
                  {
                      String msg = e.getMessage();
                      throw new NoClassDefFoundError(msg);
                  }
              }

private final void clearFields()
{
deviceType = null;
sectionProperties = null;
sectionNames = null;
sectionAttributes = null;
sectionPropertiesAttributes = null;
}        

private Type deviceType;
private Array sectionProperties;
private Array sectionNames;
private Array sectionAttributes;
private Array sectionPropertiesAttributes;
            
}
