package com.belvanor.enums;

import javax.baja.sys.BComponent;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNetworkBtnSelector extends BComponent {


    /**
     * Sets the same values as the property defaults, networkID 1 and onOff, so a default instance
     * matches its slot defaults.
     */
    public BNetworkBtnSelector() {
        this.setNetworkID(1);
        this.setMomentaryMode(BNetworkMomentaryModeType.onOff);
    }

    public BNetworkBtnSelector(int id, BNetworkMomentaryModeType type) {

        this.setNetworkID(id);
        this.setMomentaryMode(type);
    }

    //region Properties
    
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@formatter:off*/
public static final Property momentaryMode = newProperty(0, BNetworkMomentaryModeType.onOff, BFacets.makeEnum(BEnumRange.make(BNetworkMomentaryModeType.TYPE)));
/*@formatter:on*/

    //region Momentary Mode Property

/**
     * Get the {@code momentaryMode} property.
     * @see #momentaryMode
     */
    public BEnum getMomentaryMode() { return (BEnum)get(momentaryMode); }

/**
     * Set the {@code momentaryMode} property.
     * @see #momentaryMode
     */
    public void setMomentaryMode(BEnum v) { set(momentaryMode, v, null); }

//endregion

    //region Network ID Property

/*@formatter:off*/
public static final Property networkID = newProperty(0, 1, null);
/*@formatter:on*/


    //endregion

    //region Type

/*@formatter:off*/
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNetworkBtnSelector.class);
/*@formatter:on*/

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    // Out-of-range ids fall back to 1, out-of-range modes to onOff
    public static BNetworkBtnSelector make(int id, int mode){
        BNetworkBtnSelector ret = null;
        // Ids from 0 to 0xFFFF (65535) are kept as given, including 0. Anything else becomes 1, so
        // 70000 and -5 both give 1.
        if(id < 0 || id > 0xFFFF)
            id = 1;
        // Modes outside 1 to 3 become 3, so make(id, 0) and make(id, 7) both build with mode 3.
        if (mode < 1 || mode > 3)
            mode = 3;
        return new BNetworkBtnSelector(id, BNetworkMomentaryModeType.make(mode));
    }

    /**
     * Reads and writes the int networkID slot with no context.
     */
    public int getNetworkID() {return getInt(networkID); }
    public void setNetworkID(int id) { setInt(networkID, id, null); }

    //endregion
}
