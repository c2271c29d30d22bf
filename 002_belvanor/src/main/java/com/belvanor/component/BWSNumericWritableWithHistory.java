/*
 * Adds an interval history extension to a numeric writable, plus actions that switch history
 * collection on or off. make builds a point that samples at a given rate and has a three-level
 * history name. When the station starts, the history capacity is read through the BSegManBacnet
 * service: if that service reports LMAM, capacity is a record-count limit taken from the
 * "etlitemaxrecords" setting with 500 as default; otherwise it is unlimited. The enable and
 * disable actions walk the point's child components and set the enabled flag on each history
 * extension they find.
 */
package com.belvanor.component;

import com.belvanor.service.BSegManBacnet;

import java.io.IOException;
import java.util.Properties;

import javax.baja.history.BCapacity;
import javax.baja.history.BCollectionInterval;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.history.ext.BNumericIntervalHistoryExt;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

public class BWSNumericWritableWithHistory extends BSimpleNumericWritable {

    public static final Property history = newProperty(8, new BNumericIntervalHistoryExt(), null);
    
    public BNumericIntervalHistoryExt getHistory()                               
    { 
        return (BNumericIntervalHistoryExt)get(history); 
    }
    
    public void setHistory(BNumericIntervalHistoryExt v)                         
    { 
        set(history,v,null); 
    }
    
    public static final Action disableHistories = newAction(16,null);
                                                    
    public void disableHistories()                                  
    { 
        invoke(disableHistories,null,null); 
    }
    
    //////////////////////////////////////////////////////////////////
    // enableHistories
    //////////////////////////////////////////////////////////////////
    
    public static final Action enableHistories = newAction(16,null);
    
    public void enableHistories()                                  
    { 
        invoke(enableHistories,null,null); 
    }
  
    ////////////////////////////////////////////////////////////////
    //  Type
    ////////////////////////////////////////////////////////////////
    
    @Override
    public Type getType() {
        return TYPE;
    }
    
    public static final Type TYPE = Sys.loadType(BWSNumericWritableWithHistory.class);
    
    public static BWSNumericWritableWithHistory make(BRelTime sampleRate) {
        BWSNumericWritableWithHistory ret = new BWSNumericWritableWithHistory();
      
        BCollectionInterval bci = BCollectionInterval.make(sampleRate);
        
        BNumericIntervalHistoryExt his = ret.getHistory();
        
        // For a point Power in folder Meter1 inside Site, the history name becomes
        // Site_Meter1_Power.
        his.setHistoryName(BFormat.make("%parent.parent.parent.name%_%parent.parent.name%_%parent.name%"));
        // The sample rate goes both into the history config's interval and into the extension's
        // "interval" slot, so the two hold the same value.
        ret.getHistory().getHistoryConfig().setInterval(bci);
        his.set("interval", sampleRate);
      
        return ret;
    }
    
    
     public void stationStarted()
         throws Exception
     {
         super.stationStarted();
         
         // If loading the config throws IOException, the capacity is not set and keeps its
         // previous value.
         try {
             Properties props = BSegManBacnet.findService().loadConfig();
             
             BCapacity cap = null;
             if (BSegManBacnet.findService().isLMAM()) {
                 // A missing setting falls back to 500, giving a limit of 500 records.
                 int count = Integer.parseInt(props.getProperty("etlitemaxrecords", "500"));
                 cap = BCapacity.makeByRecordCount(count);
             } else {
                 cap = BCapacity.UNLIMITED;
             }
             
             getHistory().getHistoryConfig().setCapacity(cap);
         } catch ( IOException ex ) {
             // Fail Silently
         }
         
     }

  
    
    public void doEnableHistories()
    {
      enableHistory(getChildComponents(), true);
    }
    
    public void doDisableHistories()
    {
      enableHistory(getChildComponents(), false);
    }
    
    public void enableHistory(BComponent[] child, boolean enable)
    {      
      for (BComponent currChild : child)
      {
        // A history extension is updated but not searched further; any other child is searched
        // recursively, so history extensions nested at any depth below non-history children are
        // reached.
        if (currChild instanceof BHistoryExt)
        {           
          BHistoryExt his = (BHistoryExt) currChild;
          his.setEnabled(enable);
        }
        else
        {
          enableHistory(currChild.getChildComponents(), enable);
        }
      }
    }
 
}
