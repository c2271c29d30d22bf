/*
 * Gives the standard numeric totalizer extension its own type, with a factory that returns one
 * already set to the given totalization interval.
 */
package com.belvanor.component;

import javax.baja.control.enums.BTotalizationInterval;
import javax.baja.control.ext.BNumericTotalizerExt;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWSVariableNumericTotalizerExt
    extends BNumericTotalizerExt
{
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BWSVariableNumericTotalizerExt.class);

    /**
     * Create a BWSVariableNumericTotalizerExt from a BTotalizationInterval
     */
    public static BWSVariableNumericTotalizerExt make(BTotalizationInterval forTotalInterval)
    {
        BWSVariableNumericTotalizerExt result = new BWSVariableNumericTotalizerExt();
        // The interval is set before the extension is returned, so a caller can attach it to a
        // point without further setup.
        result.setTotalizationInterval(forTotalInterval);
        return result;
    }
}
