package com.belvanor.component;

import com.belvanor.enums.BAuditLogSeverity;
import com.belvanor.service.BSegManBacnet;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.JSONObject;

/**
 * Station-wide settings component. Most settings, including numeric ones such as IRB_REFRESH_TIME,
 * are stored as strings and parsed by their readers. Only the density and watt targets are
 * doubles, lmem and lmamHistories are booleans, and auditLogSeverity is an enum.
 */
public class BWSGlobalConfig extends BComponent {

    // ========================================================================
    // Other Public Methods
    // ========================================================================
    public void doResetConfig() {
        // Handler for the resetConfig action. It writes the slot default back into every property
        // in getPropertiesArray, one set per property.
        for (Property p : getPropertiesArray()) {
            this.set(p, p.getDefaultValue());
        }
    }

    // ========================================================================
    // Other Public Methods
    // ========================================================================
    public JSONObject toJSON() {
        // Unlike toProps, every value here goes out as its toString text, doubles, booleans and
        // the enum included, so readers get strings only. For example, targetTotalDensity becomes
        // "2.1", not a JSON number.
        JSONObject returnJSON = new JSONObject();
        for (Property p : getPropertiesArray()) {
            returnJSON.put(p.getName(), get(p).toString());
        }
        return returnJSON;
    }

    // ========================================================================
    // Other Public Methods
    // ========================================================================
    public Set<String> getDefaultBacnetNetworksAsSet() {
        // Insertion-ordered, so networks keep the order in which they were configured, and a
        // repeated entry keeps its first position.
        Set<String> returnSet = new LinkedHashSet<String>();
        // Comma split with no trimming. "5,7,5" gives {"5","7"}, "5, 7" keeps " 7" with its space,
        // and "5,7," drops the trailing empty entry. An empty setting gives a set holding one
        // empty string, not an empty set.
        String[] networks = getDefaultBacnetNetworks().split(",");
        for (String n : networks) {
            returnSet.add(n);
        }
        return returnSet;
    }

    // ========================================================================
    // Other Public Methods
    // ========================================================================
    public Properties toProps() {
        // Only frozen enums, strings, doubles and booleans are written. A property holding any
        // other type is left out, and fromProps then keeps that property's current value.
        Properties ret = new Properties();
        for (Property p : this.getPropertiesArray()) {
            BValue val = this.get(p);
            if (val instanceof BFrozenEnum) {
                // The enum is saved as its ordinal rather than its tag, because fromProps rebuilds
                // it with BAuditLogSeverity.make(int).
                String ord = String.valueOf(((BFrozenEnum) val).getOrdinal());
                ret.put(p.getName(), ord);
            }
            else if (val instanceof BString) {
                ret.put(p.getName(), val.toString());
            }
            else if (val instanceof BDouble) {
                ret.put(p.getName(), val.toString());
            }
            else if (val instanceof BBoolean) {
                // Written as "true" or "false" so that Boolean.parseBoolean in fromProps reads it
                // back.
                ret.put(p.getName(), String.valueOf(((BBoolean) val).getBoolean()));
            }
        }
        return ret;
    }

    // ========================================================================
    // Other Public Methods
    // ========================================================================
    public void fromProps(Properties p) {
        // Keys that match an existing property overwrite it, converted by the type of its current
        // value. Any other key becomes a new dynamic string property, so a file from a newer
        // layout still loads. Keys are cast to String, so a non-String key put into the Properties
        // throws ClassCastException.
        for (Iterator i = p.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            String val = p.getProperty(key);
            Property me = this.getProperty(key);
            if (me != null) {
                BValue myVal = this.get(me);
                // A property whose current value is none of these types is left as it was, and the
                // key is not added either.
                if (myVal instanceof BString) {
                    // Text is stored as it stands, so compound values such as "5.7 {ok}"
                    // round-trip unchanged.
                    this.set(me, BString.make(val));
                }
                else if (myVal instanceof BAuditLogSeverity) {
                    // Reads back the ordinal that toProps writes. A non-numeric value throws
                    // NumberFormatException out of the loop, leaving keys handled before it
                    // applied and later keys not applied.
                    this.set(me, BAuditLogSeverity.make(Integer.parseInt(val)));
                }
                else if (myVal instanceof BDouble) {
                    // Parses the text that toProps produced with the value's toString.
                    this.set(me, BDouble.make(val));
                }
                else if (myVal instanceof BBoolean) {
                    // Boolean.parseBoolean gives true only for "true" in any case. Any other text,
                    // including empty, sets false without an error.
                    this.set(me, BBoolean.make(Boolean.parseBoolean(val)));
                }
                
                // Without this, a key that names an existing property would also reach the add
                // below under a name already in use.
                continue;
            }
            // Added keys are always strings, whatever they held when saved, so a later toProps
            // writes them back unchanged as text.
            this.add(key, BString.make(val));
        }
    }

    // ========================================================================
    // Other Public Methods
    // ========================================================================
    public static BWSGlobalConfig get() {
        // Returns the instance held by the BSegManBacnet service rather than creating one, so
        // every caller reads and writes the same settings.
        return BSegManBacnet.findService().getConfig();
    }

//@formatter:off
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "faultCause"

    /**
     * Slot for the {@code faultCause} property.
     * @see #getFaultCause
     * @see #setFaultCause
     */
    public static final Property faultCause = newProperty(0, "", null);

    /**
     * Get the {@code faultCause} property.
     * @see #faultCause
     */
    public String getFaultCause() { return getString(faultCause); }

    /**
     * Set the {@code faultCause} property.
     * @see #faultCause
     */
    public void setFaultCause(String v) { setString(faultCause, v, null); }

    //endregion Property "faultCause"

    //region Property "mainlogoimage"

    /**
     * Slot for the {@code mainlogoimage} property.
     * @see #getMainlogoimage
     * @see #setMainlogoimage
     */
    public static final Property mainlogoimage = newProperty(0, "/file/gui/images/logo.jpg", null);

    /**
     * Get the {@code mainlogoimage} property.
     * @see #mainlogoimage
     */
    public String getMainlogoimage() { return getString(mainlogoimage); }

    /**
     * Set the {@code mainlogoimage} property.
     * @see #mainlogoimage
     */
    public void setMainlogoimage(String v) { setString(mainlogoimage, v, null); }

    //endregion Property "mainlogoimage"

    //region Property "stationtitle"

    /**
     * Slot for the {@code stationtitle} property.
     * @see #getStationtitle
     * @see #setStationtitle
     */
    public static final Property stationtitle = newProperty(0, "Your Station Title", null);

    /**
     * Get the {@code stationtitle} property.
     * @see #stationtitle
     */
    public String getStationtitle() { return getString(stationtitle); }

    /**
     * Set the {@code stationtitle} property.
     * @see #stationtitle
     */
    public void setStationtitle(String v) { setString(stationtitle, v, null); }

    //endregion Property "stationtitle"

    //region Property "sunset"

    /**
     * Slot for the {@code sunset} property.
     * @see #getSunset
     * @see #setSunset
     */
    public static final Property sunset = newProperty(0, "", null);

    /**
     * Get the {@code sunset} property.
     * @see #sunset
     */
    public String getSunset() { return getString(sunset); }

    /**
     * Set the {@code sunset} property.
     * @see #sunset
     */
    public void setSunset(String v) { setString(sunset, v, null); }

    //endregion Property "sunset"

    //region Property "enabled"

    /**
     * Slot for the {@code enabled} property.
     * @see #getEnabled
     * @see #setEnabled
     */
    public static final Property enabled = newProperty(0, "", null);

    /**
     * Get the {@code enabled} property.
     * @see #enabled
     */
    public String getEnabled() { return getString(enabled); }

    /**
     * Set the {@code enabled} property.
     * @see #enabled
     */
    public void setEnabled(String v) { setString(enabled, v, null); }

    //endregion Property "enabled"

    //region Property "lightType"

    /**
     * Slot for the {@code lightType} property.
     * @see #getLightType
     * @see #setLightType
     */
    public static final Property lightType = newProperty(0, "Actual", null);

    /**
     * Get the {@code lightType} property.
     * @see #lightType
     */
    public String getLightType() { return getString(lightType); }

    /**
     * Set the {@code lightType} property.
     * @see #lightType
     */
    public void setLightType(String v) { setString(lightType, v, null); }

    //endregion Property "lightType"

    //region Property "sunDown"

    /**
     * Slot for the {@code sunDown} property.
     * @see #getSunDown
     * @see #setSunDown
     */
    public static final Property sunDown = newProperty(0, "false {ok}", null);

    /**
     * Get the {@code sunDown} property.
     * @see #sunDown
     */
    public String getSunDown() { return getString(sunDown); }

    /**
     * Set the {@code sunDown} property.
     * @see #sunDown
     */
    public void setSunDown(String v) { setString(sunDown, v, null); }

    //endregion Property "sunDown"

    //region Property "longitude"

    /**
     * Slot for the {@code longitude} property.
     * @see #getLongitude
     * @see #setLongitude
     */
    public static final Property longitude = newProperty(0, "", null);

    /**
     * Get the {@code longitude} property.
     * @see #longitude
     */
    public String getLongitude() { return getString(longitude); }

    /**
     * Set the {@code longitude} property.
     * @see #longitude
     */
    public void setLongitude(String v) { setString(longitude, v, null); }

    //endregion Property "longitude"

    //region Property "mainhomeimage"

    /**
     * Slot for the {@code mainhomeimage} property.
     * @see #getMainhomeimage
     * @see #setMainhomeimage
     */
    public static final Property mainhomeimage = newProperty(0, "/file/gui/images/BelvaNorLogo.png", null);

    /**
     * Get the {@code mainhomeimage} property.
     * @see #mainhomeimage
     */
    public String getMainhomeimage() { return getString(mainhomeimage); }

    /**
     * Set the {@code mainhomeimage} property.
     * @see #mainhomeimage
     */
    public void setMainhomeimage(String v) { setString(mainhomeimage, v, null); }

    //endregion Property "mainhomeimage"

    //region Property "latitude"

    /**
     * Slot for the {@code latitude} property.
     * @see #getLatitude
     * @see #setLatitude
     */
    public static final Property latitude = newProperty(0, "", null);

    /**
     * Get the {@code latitude} property.
     * @see #latitude
     */
    public String getLatitude() { return getString(latitude); }

    /**
     * Set the {@code latitude} property.
     * @see #latitude
     */
    public void setLatitude(String v) { setString(latitude, v, null); }

    //endregion Property "latitude"

    //region Property "sunriseValue"

    /**
     * Slot for the {@code sunriseValue} property.
     * @see #getSunriseValue
     * @see #setSunriseValue
     */
    public static final Property sunriseValue = newProperty(0, "5.7 {ok}", null);

    /**
     * Get the {@code sunriseValue} property.
     * @see #sunriseValue
     */
    public String getSunriseValue() { return getString(sunriseValue); }

    /**
     * Set the {@code sunriseValue} property.
     * @see #sunriseValue
     */
    public void setSunriseValue(String v) { setString(sunriseValue, v, null); }

    //endregion Property "sunriseValue"

    //region Property "min"

    /**
     * Slot for the {@code min} property.
     * @see #getMin
     * @see #setMin
     */
    public static final Property min = newProperty(0, "", null);

    /**
     * Get the {@code min} property.
     * @see #min
     */
    public String getMin() { return getString(min); }

    /**
     * Set the {@code min} property.
     * @see #min
     */
    public void setMin(String v) { setString(min, v, null); }

    //endregion Property "min"

    //region Property "status"

    /**
     * Slot for the {@code status} property.
     * @see #getStatus
     * @see #setStatus
     */
    public static final Property status = newProperty(0, "{ok}", null);

    /**
     * Get the {@code status} property.
     * @see #status
     */
    public String getStatus() { return getString(status); }

    /**
     * Set the {@code status} property.
     * @see #status
     */
    public void setStatus(String v) { setString(status, v, null); }

    //endregion Property "status"

    //region Property "xmlpxpage"

    /**
     * Slot for the {@code xmlpxpage} property.
     * @see #getXmlpxpage
     * @see #setXmlpxpage
     */
    public static final Property xmlpxpage = newProperty(0, "/file/ws/pxPageDescriptor.xml", null);

    /**
     * Get the {@code xmlpxpage} property.
     * @see #xmlpxpage
     */
    public String getXmlpxpage() { return getString(xmlpxpage); }

    /**
     * Set the {@code xmlpxpage} property.
     * @see #xmlpxpage
     */
    public void setXmlpxpage(String v) { setString(xmlpxpage, v, null); }

    //endregion Property "xmlpxpage"

    //region Property "lastConfigSelected"

    /**
     * Slot for the {@code lastConfigSelected} property.
     * @see #getLastConfigSelected
     * @see #setLastConfigSelected
     */
    public static final Property lastConfigSelected = newProperty(0, "configSystemInfo", null);

    /**
     * Get the {@code lastConfigSelected} property.
     * @see #lastConfigSelected
     */
    public String getLastConfigSelected() { return getString(lastConfigSelected); }

    /**
     * Set the {@code lastConfigSelected} property.
     * @see #lastConfigSelected
     */
    public void setLastConfigSelected(String v) { setString(lastConfigSelected, v, null); }

    //endregion Property "lastConfigSelected"

    //region Property "sunsetValue"

    /**
     * Slot for the {@code sunsetValue} property.
     * @see #getSunsetValue
     * @see #setSunsetValue
     */
    public static final Property sunsetValue = newProperty(0, "19.73 {ok}", null);

    /**
     * Get the {@code sunsetValue} property.
     * @see #sunsetValue
     */
    public String getSunsetValue() { return getString(sunsetValue); }

    /**
     * Set the {@code sunsetValue} property.
     * @see #sunsetValue
     */
    public void setSunsetValue(String v) { setString(sunsetValue, v, null); }

    //endregion Property "sunsetValue"

    //region Property "sunrise"

    /**
     * Slot for the {@code sunrise} property.
     * @see #getSunrise
     * @see #setSunrise
     */
    public static final Property sunrise = newProperty(0, "", null);

    /**
     * Get the {@code sunrise} property.
     * @see #sunrise
     */
    public String getSunrise() { return getString(sunrise); }

    /**
     * Set the {@code sunrise} property.
     * @see #sunrise
     */
    public void setSunrise(String v) { setString(sunrise, v, null); }

    //endregion Property "sunrise"

    //region Property "pxpagelabeltitle"

    /**
     * Slot for the {@code pxpagelabeltitle} property.
     * @see #getPxpagelabeltitle
     * @see #setPxpagelabeltitle
     */
    public static final Property pxpagelabeltitle = newProperty(0, "Links", null);

    /**
     * Get the {@code pxpagelabeltitle} property.
     * @see #pxpagelabeltitle
     */
    public String getPxpagelabeltitle() { return getString(pxpagelabeltitle); }

    /**
     * Set the {@code pxpagelabeltitle} property.
     * @see #pxpagelabeltitle
     */
    public void setPxpagelabeltitle(String v) { setString(pxpagelabeltitle, v, null); }

    //endregion Property "pxpagelabeltitle"

    //region Property "updateInterval"

    /**
     * Slot for the {@code updateInterval} property.
     * @see #getUpdateInterval
     * @see #setUpdateInterval
     */
    public static final Property updateInterval = newProperty(0, "1min", null);

    /**
     * Get the {@code updateInterval} property.
     * @see #updateInterval
     */
    public String getUpdateInterval() { return getString(updateInterval); }

    /**
     * Set the {@code updateInterval} property.
     * @see #updateInterval
     */
    public void setUpdateInterval(String v) { setString(updateInterval, v, null); }

    //endregion Property "updateInterval"

    //region Property "auditLogSeverity"

    /**
     * Slot for the {@code auditLogSeverity} property.
     * @see #getAuditLogSeverity
     * @see #setAuditLogSeverity
     */
    public static final Property auditLogSeverity = newProperty(0, BAuditLogSeverity.low, null);

    /**
     * Get the {@code auditLogSeverity} property.
     * @see #auditLogSeverity
     */
    public BAuditLogSeverity getAuditLogSeverity() { return (BAuditLogSeverity)get(auditLogSeverity); }

    /**
     * Set the {@code auditLogSeverity} property.
     * @see #auditLogSeverity
     */
    public void setAuditLogSeverity(BAuditLogSeverity v) { set(auditLogSeverity, v, null); }

    //endregion Property "auditLogSeverity"

    //region Property "defaultBacnetNetworks"

    /**
     * Slot for the {@code defaultBacnetNetworks} property.
     * @see #getDefaultBacnetNetworks
     * @see #setDefaultBacnetNetworks
     */
    public static final Property defaultBacnetNetworks = newProperty(0, "", null);

    /**
     * Get the {@code defaultBacnetNetworks} property.
     * @see #defaultBacnetNetworks
     */
    public String getDefaultBacnetNetworks() { return getString(defaultBacnetNetworks); }

    /**
     * Set the {@code defaultBacnetNetworks} property.
     * @see #defaultBacnetNetworks
     */
    public void setDefaultBacnetNetworks(String v) { setString(defaultBacnetNetworks, v, null); }

    //endregion Property "defaultBacnetNetworks"

    //region Property "IRB_REFRESH_TIME"

    /**
     * Slot for the {@code IRB_REFRESH_TIME} property.
     * @see #getIRB_REFRESH_TIME
     * @see #setIRB_REFRESH_TIME
     */
    public static final Property IRB_REFRESH_TIME = newProperty(0, "8000", null);

    /**
     * Get the {@code IRB_REFRESH_TIME} property.
     * @see #IRB_REFRESH_TIME
     */
    public String getIRB_REFRESH_TIME() { return getString(IRB_REFRESH_TIME); }

    /**
     * Set the {@code IRB_REFRESH_TIME} property.
     * @see #IRB_REFRESH_TIME
     */
    public void setIRB_REFRESH_TIME(String v) { setString(IRB_REFRESH_TIME, v, null); }

    //endregion Property "IRB_REFRESH_TIME"

    //region Property "LEASE_DELAY_TIMER"

    /**
     * Slot for the {@code LEASE_DELAY_TIMER} property.
     * @see #getLEASE_DELAY_TIMER
     * @see #setLEASE_DELAY_TIMER
     */
    public static final Property LEASE_DELAY_TIMER = newProperty(0, "2000", null);

    /**
     * Get the {@code LEASE_DELAY_TIMER} property.
     * @see #LEASE_DELAY_TIMER
     */
    public String getLEASE_DELAY_TIMER() { return getString(LEASE_DELAY_TIMER); }

    /**
     * Set the {@code LEASE_DELAY_TIMER} property.
     * @see #LEASE_DELAY_TIMER
     */
    public void setLEASE_DELAY_TIMER(String v) { setString(LEASE_DELAY_TIMER, v, null); }

    //endregion Property "LEASE_DELAY_TIMER"

    //region Property "etlitehistoryinterval"

    /**
     * Slot for the {@code etlitehistoryinterval} property.
     * @see #getEtlitehistoryinterval
     * @see #setEtlitehistoryinterval
     */
    public static final Property etlitehistoryinterval = newProperty(0, "15", null);

    /**
     * Get the {@code etlitehistoryinterval} property.
     * @see #etlitehistoryinterval
     */
    public String getEtlitehistoryinterval() { return getString(etlitehistoryinterval); }

    /**
     * Set the {@code etlitehistoryinterval} property.
     * @see #etlitehistoryinterval
     */
    public void setEtlitehistoryinterval(String v) { setString(etlitehistoryinterval, v, null); }

    //endregion Property "etlitehistoryinterval"

    //region Property "etlitemaxrecords"

    /**
     * Slot for the {@code etlitemaxrecords} property.
     * @see #getEtlitemaxrecords
     * @see #setEtlitemaxrecords
     */
    public static final Property etlitemaxrecords = newProperty(0, "500", null);

    /**
     * Get the {@code etlitemaxrecords} property.
     * @see #etlitemaxrecords
     */
    public String getEtlitemaxrecords() { return getString(etlitemaxrecords); }

    /**
     * Set the {@code etlitemaxrecords} property.
     * @see #etlitemaxrecords
     */
    public void setEtlitemaxrecords(String v) { setString(etlitemaxrecords, v, null); }

    //endregion Property "etlitemaxrecords"

    //region Property "targetTotalDensity"

    /**
     * Slot for the {@code targetTotalDensity} property.
     * @see #getTargetTotalDensity
     * @see #setTargetTotalDensity
     */
    public static final Property targetTotalDensity = newProperty(0, 2.1D, null);

    /**
     * Get the {@code targetTotalDensity} property.
     * @see #targetTotalDensity
     */
    public double getTargetTotalDensity() { return getDouble(targetTotalDensity); }

    /**
     * Set the {@code targetTotalDensity} property.
     * @see #targetTotalDensity
     */
    public void setTargetTotalDensity(double v) { setDouble(targetTotalDensity, v, null); }

    //endregion Property "targetTotalDensity"

    //region Property "targetLightingDensity"

    /**
     * Slot for the {@code targetLightingDensity} property.
     * @see #getTargetLightingDensity
     * @see #setTargetLightingDensity
     */
    public static final Property targetLightingDensity = newProperty(0, 1.0D, null);

    /**
     * Get the {@code targetLightingDensity} property.
     * @see #targetLightingDensity
     */
    public double getTargetLightingDensity() { return getDouble(targetLightingDensity); }

    /**
     * Set the {@code targetLightingDensity} property.
     * @see #targetLightingDensity
     */
    public void setTargetLightingDensity(double v) { setDouble(targetLightingDensity, v, null); }

    //endregion Property "targetLightingDensity"

    //region Property "targetPlugLoadDensity"

    /**
     * Slot for the {@code targetPlugLoadDensity} property.
     * @see #getTargetPlugLoadDensity
     * @see #setTargetPlugLoadDensity
     */
    public static final Property targetPlugLoadDensity = newProperty(0, 1.0D, null);

    /**
     * Get the {@code targetPlugLoadDensity} property.
     * @see #targetPlugLoadDensity
     */
    public double getTargetPlugLoadDensity() { return getDouble(targetPlugLoadDensity); }

    /**
     * Set the {@code targetPlugLoadDensity} property.
     * @see #targetPlugLoadDensity
     */
    public void setTargetPlugLoadDensity(double v) { setDouble(targetPlugLoadDensity, v, null); }

    //endregion Property "targetPlugLoadDensity"

    //region Property "lowWattTarget"

    /**
     * Slot for the {@code lowWattTarget} property.
     * @see #getLowWattTarget
     * @see #setLowWattTarget
     */
    public static final Property lowWattTarget = newProperty(0, 0.5D, null);

    /**
     * Get the {@code lowWattTarget} property.
     * @see #lowWattTarget
     */
    public double getLowWattTarget() { return getDouble(lowWattTarget); }

    /**
     * Set the {@code lowWattTarget} property.
     * @see #lowWattTarget
     */
    public void setLowWattTarget(double v) { setDouble(lowWattTarget, v, null); }

    //endregion Property "lowWattTarget"

    //region Property "highWattTarget"

    /**
     * Slot for the {@code highWattTarget} property.
     * @see #getHighWattTarget
     * @see #setHighWattTarget
     */
    public static final Property highWattTarget = newProperty(0, 0.9D, null);

    /**
     * Get the {@code highWattTarget} property.
     * @see #highWattTarget
     */
    public double getHighWattTarget() { return getDouble(highWattTarget); }

    /**
     * Set the {@code highWattTarget} property.
     * @see #highWattTarget
     */
    public void setHighWattTarget(double v) { setDouble(highWattTarget, v, null); }

    //endregion Property "highWattTarget"

    //region Property "lmem"

    /**
     * Slot for the {@code lmem} property.
     * True when this station is an LMEM (the supervisor of LMAM stations).
     * @see #getLmem
     * @see #setLmem
     */
    public static final Property lmem = newProperty(0, false, null);

    /**
     * Get the {@code lmem} property.
     * @see #lmem
     */
    public boolean getLmem() { return getBoolean(lmem); }

    /**
     * Set the {@code lmem} property.
     * @see #lmem
     */
    public void setLmem(boolean v) { setBoolean(lmem, v, null); }

    //endregion Property "lmem"

    //region Property "lmamHistories"

    /**
     * Slot for the {@code lmamHistories} property.
     * True when an LMAM keeps the histories of its rooms' points.
     * @see #getLmamHistories
     * @see #setLmamHistories
     */
    public static final Property lmamHistories = newProperty(0, true, null);

    /**
     * Get the {@code lmamHistories} property.
     * @see #lmamHistories
     */
    public boolean getLmamHistories() { return getBoolean(lmamHistories); }

    /**
     * Set the {@code lmamHistories} property.
     * @see #lmamHistories
     */
    public void setLmamHistories(boolean v) { setBoolean(lmamHistories, v, null); }

    //endregion Property "lmamHistories"

    //region Action "resetConfig"

    /**
     * Slot for the {@code resetConfig} action.
     * @see #resetConfig()
     */
    public static final Action resetConfig = newAction(0, null);

    /**
     * Invoke the {@code resetConfig} action.
     * @see #resetConfig
     */
    public void resetConfig() { invoke(resetConfig, null, null); }

    //endregion Action "resetConfig"

    //region Type

    @Override
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BWSGlobalConfig.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
//@formatter:on
}
