/*
 * Defines a fixed Baja enumeration with three values: panel, channel and relay, at ordinals 0 to
 * 2. The constructor is private, so callers reach the shared instances through the static fields
 * or through the two make lookups.
 */
package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BPanelOutputType extends BFrozenEnum {

    private BPanelOutputType(int ordinal) { super(ordinal); }

    public static final int PANEL  = 0;
    public static final int CHANNEL  = 1;
    public static final int RELAY  = 2;

    public final Type getType() { return TYPE; }

    public static final BPanelOutputType make(int ordinal) {
        // Resolves the ordinal through the range held by panel, which is the range of this whole
        // type, so make(RELAY) returns relay.
        return (BPanelOutputType)panel.getRange().get(ordinal, false);
    }

    public static final BPanelOutputType make(String tag) {
        return (BPanelOutputType)panel.getRange().get(tag);
    }

    public static final BPanelOutputType panel = new BPanelOutputType(PANEL);
    public static final BPanelOutputType channel = new BPanelOutputType(CHANNEL);
    public static final BPanelOutputType relay = new BPanelOutputType(RELAY);

    public static final Type TYPE = Sys.loadType(BPanelOutputType.class);
}
