/*
 * Models a single channel as a component whose status-valued properties (num, normalHours, state,
 * response, blinkWarn, timeDelay) start stale with default values. Changes to timeDelay,
 * blinkWarn, response or normalHours can be handed to a matching BacnetWrite helper. That happens
 * only when the channel number is at least 1, the component is running, and its BACnet device
 * exists, is enabled and is not down. getDeviceXML builds a settings description by filling
 * placeholders in a fixed template and splicing in Channel, Advanced and Read Only sections
 * produced by BLMDevice helpers.
 */
package com.belvanor.device;

import com.belvanor.enums.BChannelBlink;
import com.belvanor.enums.BChannelState;
import com.belvanor.util.BacnetWrite;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

public class BWSLMChannel extends BLMDevice
{
  ////////////////////////////////////////////////////////////////
  // Property "num"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code num} property.
   * 
   * @see com.belvanor.device.BWSLMChannel#getNum
   * @see com.belvanor.device.BWSLMChannel#setNum
   */
  public static final Property num = newProperty(1, 0, null);
  
  /**
   * Get the {@code num} property.
   * 
   * @see com.belvanor.device.BWSLMChannel#num
   */
  public int getNum() { return getInt(num); }

  /**
   * Set the {@code num} property.
   * 
   * @see com.belvanor.device.BWSLMChannel#num
   */
  public void setNum(int v) { setInt(num, v, null); }
  
  ////////////////////////////////////////////////////////////////
  // Property "normalHours"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code normalHours} property.
   * 
   * @see com.belvanor.device.BWSLMChannel#getNormalHours
   * @see com.belvanor.device.BWSLMChannel#setNormalHours
   */
  public static final Property normalHours = newProperty(10, new BStatusBoolean(false, BStatus.stale), BFacets.makeBoolean("Normal Hours", "After Hours"));
  
  /**
   * Get the {@code normalHours} property.
   * 
   * @see com.belvanor.device.BWSLMChannel#normalHours
   */
  public BStatusBoolean getNormalHours() { return (BStatusBoolean)get(normalHours); }

  /**
   * Set the {@code normalHours} property.
   * 
   * @see com.belvanor.device.BWSLMChannel#normalHours
   */
  public void setNormalHours(BStatusBoolean v) { set(normalHours, v, null); }
  
  ////////////////////////////////////////////////////////////////
  // Property "state"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code state} property.
   * 
   * @see com.belvanor.device.BWSLMChannel#getState
   * @see com.belvanor.device.BWSLMChannel#setState
   */
  public static final Property state = newProperty(10, new BStatusEnum(BChannelState.off, BStatus.stale), BFacets.makeEnum(javax.baja.sys.BEnumRange.make(BChannelState.TYPE)));
  
  /**
   * Get the {@code state} property.
   * 
   * @see com.belvanor.device.BWSLMChannel#state
   */
  public BStatusEnum getState() { return (BStatusEnum)get(state); }

  /**
   * Set the {@code state} property.
   * 
   * @see com.belvanor.device.BWSLMChannel#state
   */
  public void setState(BStatusEnum v) { set(state, v, null); }
  
  ////////////////////////////////////////////////////////////////
  // Property "response"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code response} property.
   * 
   * @see com.belvanor.device.BWSLMChannel#getResponse
   * @see com.belvanor.device.BWSLMChannel#setResponse
   */
  public static final Property response = newProperty(2, new BStatusBoolean(false, BStatus.stale), BFacets.makeBoolean("Manual On", "Auto On"));
  
  /**
   * Get the {@code response} property.
   * 
   * @see com.belvanor.device.BWSLMChannel#response
   */
  public BStatusBoolean getResponse() { return (BStatusBoolean)get(response); }

  /**
   * Set the {@code response} property.
   * 
   * @see com.belvanor.device.BWSLMChannel#response
   */
  public void setResponse(BStatusBoolean v) { set(response, v, null); }
  
  ////////////////////////////////////////////////////////////////
  // Property "blinkWarn"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code blinkWarn} property.
   * 
   * @see com.belvanor.device.BWSLMChannel#getBlinkWarn
   * @see com.belvanor.device.BWSLMChannel#setBlinkWarn
   */
  public static final Property blinkWarn = newProperty(2, new BStatusNumeric(0.0, BStatus.stale), BFacets.makeEnum(javax.baja.sys.BEnumRange.make(BChannelBlink.TYPE)));
  
  /**
   * Get the {@code blinkWarn} property.
   * 
   * @see com.belvanor.device.BWSLMChannel#blinkWarn
   */
  public BStatusNumeric getBlinkWarn() { return (BStatusNumeric)get(blinkWarn); }

  /**
   * Set the {@code blinkWarn} property.
   * 
   * @see com.belvanor.device.BWSLMChannel#blinkWarn
   */
  public void setBlinkWarn(BStatusNumeric v) { set(blinkWarn, v, null); }
  
  ////////////////////////////////////////////////////////////////
  // Property "timeDelay"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code timeDelay} property.
   * 
   * @see com.belvanor.device.BWSLMChannel#getTimeDelay
   * @see com.belvanor.device.BWSLMChannel#setTimeDelay
   */
  public static final Property timeDelay = newProperty(2, new BStatusNumeric(0.0, BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("minute"), 0, 0.0, 240.0));
  
  /**
   * Get the {@code timeDelay} property.
   * 
   * @see com.belvanor.device.BWSLMChannel#timeDelay
   */
  public BStatusNumeric getTimeDelay() { return (BStatusNumeric)get(timeDelay); }

  /**
   * Set the {@code timeDelay} property.
   * 
   * @see com.belvanor.device.BWSLMChannel#timeDelay
   */
  public void setTimeDelay(BStatusNumeric v) { set(timeDelay, v, null); }
  
  //.TypeInfo
  @Override
  public Type getType() { return TYPE; }

  /** This type's Type instance */
  public static final Type TYPE = Sys.loadType(BWSLMChannel.class);

  /**
   * The no-argument form sets only the device name; serial number, lmclass and lmtype keep
   * whatever BLMDevice gives them.
   */
  public BWSLMChannel()
  {
    setDeviceName("LMChannel");

  }

  /**
   * Sets the identifying fields before the device name, so an instance made this way carries the
   * same "LMChannel" name as one made with no arguments.
   */
  public BWSLMChannel(long serialNumber, int lmclass, int lmtype)
  {
    setSerialNumber(serialNumber);
    setLmclass(lmclass);
    setLmtype(lmtype);
    setDeviceName("LMChannel");
  }
  
  public void changed(Property property, Context context)
  {
    // Returning here also skips super.changed, so BLMDevice sees no change at all while num is
    // below 1 (its default is 0) or no BACnet device is attached.
    if ( this.getNum() < 1 || getBacnetDevice() == null ) return;
      
    // All three checks must pass before any write is started; if they fail, the change still
    // reaches super.changed below.
    if (isRunning() && getBacnetDevice().getEnabled() && !getBacnetDevice().getStatus().isDown())
    {
      // The branches are exclusive and keyed on property identity, so one change triggers at most
      // one helper, and a null helper silently skips the write for its property.
      if ( property == timeDelay && bwTimeDelay != null  )
      {
        // propertyNeedsWrite is a second gate, so a change to a handled property can still produce
        // no onChange call.
        if( propertyNeedsWrite(property) )
          bwTimeDelay.onChange(context);
      } else if ( property == blinkWarn && bwBlinkWarn != null )
      {
        if( propertyNeedsWrite(property) )
          bwBlinkWarn.onChange(context);
      } else if ( property == response && bwResponse != null )
      {
        if( propertyNeedsWrite(property) )
          bwResponse.onChange(context);
      }else if ( property == normalHours && bwNormalHours != null )
      {
        if( propertyNeedsWrite(property) )
          bwNormalHours.onChange(context);
      }
    }
    
    // Runs for every property that gets past the early return, including state and num, whether or
    // not a write was triggered above.
    super.changed(property, context);
  }
  
  /**
   * The four write helpers start null; changed() calls each one only when it is non-null.
   */
  private BacnetWrite bwTimeDelay = null;
  private BacnetWrite bwBlinkWarn = null;
  private BacnetWrite bwResponse = null;
  private BacnetWrite bwNormalHours = null;

  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
  /**
   * Built once and shared by all instances; it points to the same groups.png image that getIconURL
   * and getIconName name.
   */
  private static final BIcon icon = BIcon.make("local:|module://lmxm/com/belvanor/icons/16x16/groups.png");

  @Override
  public String getIconURL()
  {
    // Uses the web path form of the icon, while the icon field uses a module ord to the 16x16
    // variant.
    return "/module/lmxm/com/belvanor/icons/default/groups.png";
  }

  @Override
  public String getIconName()
  {
    return "groups.png";
  }

  @Override
  public String getGUIDeviceType()
  {
    return GUI_DEVICE_TYPE;
  }
  
  /**
   * Returned by getGUIDeviceType.
   */
  public static final String GUI_DEVICE_TYPE = "lmchannel";
  
  @Override
  public String getGUIDeviceTypeSummaryName()
  {
    return GUI_DEVICE_SUMMARY_NAME;
  }
  
  /**
   * Returned by getGUIDeviceTypeSummaryName.
   */
  public static final String GUI_DEVICE_SUMMARY_NAME = "LM Channels";

  /**
   * String.replace swaps every occurrence, so %HANDLE% and %ENABLED%, which each appear twice in
   * the template, are filled in one call. Each value must be non-null, since replace throws
   * NullPointerException on a null replacement. That includes getDescription, getDeviceType and
   * getDeviceName, and the component needs a parent for %PNAME%.
   */
  @Override
  public String getDeviceXML()
  {
    // literal (non-regex) replacement: slot names may contain '$' escapes
    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><root>  <node label=\"%HANDLE%\"  name=\"%NAME%\"  parent=\"%PNAME%\" icon=\"%ICONURL%\"  handle=\"%HANDLE%\"  enabled=\"%ENABLED%\" >    <section label=\"General\" name=\"General\" >      <setting type=\"boolean\" trueText=\"Enabled\" falseText=\"Disabled\" hidden=\"true\" isHidden=\"false\"><name>enabled</name><description>Enabled</description><value>%ENABLED%</value><ref></ref><status/><facet/></setting>      <setting type=\"string\" length=\"%DESCRLEN%\"  isHidden=\"false\"><name>description</name><description>Description</description><value><![CDATA[%DESCR%]]></value><ref></ref><status></status><facet></facet></setting>      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>deviceType</name><description>Device Type</description><value><![CDATA[%DEVICETYPE%]]></value><ref></ref><status></status><facet></facet></setting>      <setting type=\"string\" readonly=\"true\" hidden=\"true\"><name>deviceName</name><description>Device Name</description><value><![CDATA[%DEVICENAME%]]></value><ref></ref><status></status><facet></facet></setting>    </section>%SECTIONS%  </node></root>".replace("%HANDLE%", getHandleOrd().toString()).
        replace("%DESCR%",getDescription()).
        replace("%NAME%", getName()).
        replace("%PNAME%", getParent().getName()).
        replace("%ICONURL%", getIconURL()).
        replace("%ENABLED%", getBacnetDevice() != null && getBacnetDevice().getEnabled()?"true":"false").
        replace("%DESCRLEN%", "16").
        replace("%DEVICETYPE%", getDeviceType()).
        replace("%DEVICENAME%", getDeviceName());
    
    // Sections are gathered separately and spliced into %SECTIONS% only after the template's other
    // placeholders are filled.
    StringBuilder xmlSections = new StringBuilder();
    
    xmlSections.append("<section label=\"Channel\" name=\"Channel\" hidden=\"false\">");
    // The true and false labels passed here match the text of normalHours' boolean facets.
    xmlSections.append(BLMDevice.getXMLBOOL(this, normalHours, "Schedule Mode", "Normal Hours", "After Hours", "", false));
    xmlSections.append("</section>");
    
    xmlSections.append("<section label=\"Advanced\" name=\"Advanced\" hidden=\"false\">");
    // The 0..240 range matches the timeDelay facets, which run from 0.0 to 240.0 minutes.
    xmlSections.append(BLMDevice.getXMLINT(this, timeDelay, "Time Delay", "0..240", "min;m;;;", "", false));
    // blinkWarn is a numeric status with BChannelBlink enum facets; the option text labels the
    // values 0, 5 and 240 and also carries min and max text.
    xmlSections.append(BLMDevice.getXMLINT(this, blinkWarn, "Blink Warn", "0=None,5=Blink Warn,240=AS 100\" min=\"0\" max=\"240", "", "", false));
    // Labels match response's facets: true reads "Manual On", false "Auto On".
    xmlSections.append(BLMDevice.getXMLBOOL(this, response, "Response", "Manual On", "Auto On", "", false));
    xmlSections.append("</section>");
    
    xmlSections.append("<section label=\"Read Only\" name=\"Read Only\" hidden=\"false\">");
    // The only helper call that passes true for its last argument, and the only entry in the Read
    // Only section; state is not rendered in any section.
    xmlSections.append(BLMDevice.getXMLINT(this, num, "Channel Number", "", "", "", true));
    xmlSections.append("</section>");
    
    // The StringBuilder is accepted directly as a CharSequence replacement.
    xml = xml.replace("%SECTIONS%", xmlSections);
    
    return xml;
  }

}
