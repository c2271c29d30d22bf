/*
 * Declares what implementing objects expose: per-property display, status and value text, plus
 * identity, icon, description, handle ord, bridge, BACnet device, serial and firmware data, and a
 * string key/value update taking a Niagara Context.
 */
package com.belvanor.device;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.naming.BOrd;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

/*
 * This is the Interface class which is to be implemented by all BelvaNor Objects.
 *
 */
public interface Displayable {


    /**
     * These three per-property getters take a Niagara Property, so one object answers for each of
     * its slots.
     */
    public String getDisplayValue(Property p);

    public String getStatus(Property p);

    public String getValueOnly(Property p);

    public String getDeviceType();

    public String getDeviceName();

    public String getIconName();

    public String getIconURL();

    public String getName();

    public BOrd getHandleOrd() ;

    public String getDescription();

    public BWSNetworkBridge getBC();

    public BBacnetDevice getBacnetDevice();

    public String getDeviceXML();

    public long getSerialNumber();

    public String getFirmwareVersion();

    /**
     * Returns a boolean result to the caller.
     */
    public boolean updateValue(String key, String value, Context context);



}
