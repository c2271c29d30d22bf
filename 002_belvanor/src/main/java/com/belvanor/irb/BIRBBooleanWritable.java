/*
 * Binds a Niagara boolean writable point to one bit of an IRB message payload, found by the
 * payloadByte and offset properties. Local commands through doSet or setFallback mark the point
 * dirty and call updateListener, which hands the point to the nearest IRBCommListener ancestor.
 * getChanges then copies out into a payload it is given and clears the dirty flag. Incoming
 * payloads go through updateValue, which stores the bit in fallback with an ok status unless a
 * local change is still pending. The static factories differ only in their defaults for byte2,
 * byte3, bits and offset, and in whether they hide the command slots or attach a point tag.
 */
package com.belvanor.irb;

import com.tridium.exporttags.tags.BPointTag;
import com.belvanor.device.BLMDevice;
import com.belvanor.service.BIRBComm;

import javax.baja.control.BBooleanWritable;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIRBBooleanWritable is a BBooleanWritable that publishes output changes
 * as IRB messages. It also listens for IRB messages with updates to its value.
 */
public class BIRBBooleanWritable extends BBooleanWritable implements IRBValue
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "sfc"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>sfc</code> property.
   * sfc
   * @see com.belvanor.irb.BIRBBooleanWritable#getSfc
   * @see com.belvanor.irb.BIRBBooleanWritable#setSfc
   */
  public static final Property sfc = newProperty(1, 0x0, null);

  /**
   * Get the <code>sfc</code> property.
   * sfc
   * @see com.belvanor.irb.BIRBBooleanWritable#sfc
   */
  public int getSfc() { return getInt(sfc); }

  /**
   * Set the <code>sfc</code> property.
   * sfc
   * @see com.belvanor.irb.BIRBBooleanWritable#sfc
   */
  public void setSfc(int v) { setInt(sfc,v,null); }

////////////////////////////////////////////////////////////////
// Property "byte2"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>byte2</code> property.
   * byte2
   * @see com.belvanor.irb.BIRBBooleanWritable#getByte2
   * @see com.belvanor.irb.BIRBBooleanWritable#setByte2
   */
  public static final Property byte2 = newProperty(1, 0xFFFFFFFF, null);

  /**
   * Get the <code>byte2</code> property.
   * byte2
   * @see com.belvanor.irb.BIRBBooleanWritable#byte2
   */
  public int getByte2() { return getInt(byte2); }

  /**
   * Set the <code>byte2</code> property.
   * byte2
   * @see com.belvanor.irb.BIRBBooleanWritable#byte2
   */
  public void setByte2(int v) { setInt(byte2,v,null); }

////////////////////////////////////////////////////////////////
// Property "byte3"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>byte3</code> property.
   * byte3
   * @see com.belvanor.irb.BIRBBooleanWritable#getByte3
   * @see com.belvanor.irb.BIRBBooleanWritable#setByte3
   */
  public static final Property byte3 = newProperty(1, 0xFFFFFFFE, null);

  /**
   * Get the <code>byte3</code> property.
   * byte3
   * @see com.belvanor.irb.BIRBBooleanWritable#byte3
   */
  public int getByte3() { return getInt(byte3); }

  /**
   * Set the <code>byte3</code> property.
   * byte3
   * @see com.belvanor.irb.BIRBBooleanWritable#byte3
   */
  public void setByte3(int v) { setInt(byte3,v,null); }

////////////////////////////////////////////////////////////////
// Property "payloadByte"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>payloadByte</code> property.
   * payloadByte
   * @see com.belvanor.irb.BIRBBooleanWritable#getPayloadByte
   * @see com.belvanor.irb.BIRBBooleanWritable#setPayloadByte
   */
  public static final Property payloadByte = newProperty(1, 0x0, null);

  /**
   * Get the <code>payloadByte</code> property.
   * payloadByte
   * @see com.belvanor.irb.BIRBBooleanWritable#payloadByte
   */
  public int getPayloadByte() { return getInt(payloadByte); }

  /**
   * Set the <code>payloadByte</code> property.
   * payloadByte
   * @see com.belvanor.irb.BIRBBooleanWritable#payloadByte
   */
  public void setPayloadByte(int v) { setInt(payloadByte,v,null); }

////////////////////////////////////////////////////////////////
// Property "bits"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>bits</code> property.
   * bits
   * @see com.belvanor.irb.BIRBBooleanWritable#getBits
   * @see com.belvanor.irb.BIRBBooleanWritable#setBits
   */
  public static final Property bits = newProperty(1, 0x8, null);

  /**
   * Get the <code>bits</code> property.
   * bits
   * @see com.belvanor.irb.BIRBBooleanWritable#bits
   */
  public int getBits() { return getInt(bits); }

  /**
   * Set the <code>bits</code> property.
   * bits
   * @see com.belvanor.irb.BIRBBooleanWritable#bits
   */
  public void setBits(int v) { setInt(bits,v,null); }

////////////////////////////////////////////////////////////////
// Property "offset"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>offset</code> property.
   * offset
   * @see com.belvanor.irb.BIRBBooleanWritable#getOffset
   * @see com.belvanor.irb.BIRBBooleanWritable#setOffset
   */
  public static final Property offset = newProperty(1, 0x0, null);

  /**
   * Get the <code>offset</code> property.
   * offset
   * @see com.belvanor.irb.BIRBBooleanWritable#offset
   */
  public int getOffset() { return getInt(offset); }

  /**
   * Set the <code>offset</code> property.
   * offset
   * @see com.belvanor.irb.BIRBBooleanWritable#offset
   */
  public void setOffset(int v) { setInt(offset,v,null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIRBBooleanWritable.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  public static BIRBBooleanWritable make(int sfc, int bite2, int byte3, int value, int bits, int offset, BFacets facets)
  {
    // Base factory. All the other make and makeReadOnly variants end here, and the point-tag
    // factories repeat these same two steps.
    BIRBBooleanWritable in = new BIRBBooleanWritable(sfc, bite2, byte3, value, bits, offset);
    in.setFacets(facets);
    return in;
  }


  /**
   * Stores the fallback, then flags the point dirty and notifies the listener so the value is
   * sent. updateValue avoids this path by writing the fallback slot directly.
   */
  @Override
  public void setFallback(BStatusBoolean v)
  {
    super.setFallback(v);
    isDirty=true;
    updateListener();
  }

  /**
   * Runs the inherited set action first, then flags the point dirty and notifies the listener, so
   * the new command is in place before getChanges can read out.
   */
  @Override
  public void doSet(BBoolean value)
  {
    super.doSet(value);
    isDirty=true;
    updateListener();
  }
  
  /**
   * Passes the sixteen priority inputs and fallback to BLMDevice.hideSlot. In this class it is
   * called only by the makeReadOnly factories, after construction.
   */
  protected void makeReadOnly()
  {
    BLMDevice.hideSlot(this, "in1");
    BLMDevice.hideSlot(this, "in2");
    BLMDevice.hideSlot(this, "in3");
    BLMDevice.hideSlot(this, "in4");
    BLMDevice.hideSlot(this, "in5");
    BLMDevice.hideSlot(this, "in6");
    BLMDevice.hideSlot(this, "in7");
    BLMDevice.hideSlot(this, "in8");
    BLMDevice.hideSlot(this, "in9");
    BLMDevice.hideSlot(this, "in10");
    BLMDevice.hideSlot(this, "in11");
    BLMDevice.hideSlot(this, "in12");
    BLMDevice.hideSlot(this, "in13");
    BLMDevice.hideSlot(this, "in14");
    BLMDevice.hideSlot(this, "in15");
    BLMDevice.hideSlot(this, "in16");
    BLMDevice.hideSlot(this, "fallback");
  }
 

    /**
     * Works like the seven-argument make, then hides the command slots.
     */
    public static BIRBBooleanWritable makeReadOnly(int sfc, int bite2, int byte3, int value, int bits, int offset, BFacets facets)
    {
      BIRBBooleanWritable in = make(sfc, bite2, byte3, value, bits, offset, facets);
      in.makeReadOnly();
      return in;
    }

    /**
     * Single-bit form with bits fixed at 1. Example: make(s, 2, 3, 4, 6, f) gives byte2 2, byte3
     * 3, payloadByte 4 and offset 6.
     */
    public static BIRBBooleanWritable make(int sfc, int bite2, int byte3, int value, int offset, BFacets facets)
    {
          return BIRBBooleanWritable.make(sfc, bite2, byte3, value, 1, offset, facets );
    }

    /**
     * Passes -1 for both byte2 and byte3 together with bits 1.
     */
    public static BIRBBooleanWritable make(int sfc, int value, int offset, BFacets facets)
    {
          return BIRBBooleanWritable.make(sfc, -1, -1, value, 1, offset, facets );
    }

    /**
     * Whole-byte form with bits 8 and offset 0. For this boolean point, getChanges and updateValue
     * still read and write only the bit at offset 0, because neither method uses bits.
     */
    public static BIRBBooleanWritable make(int sfc, int byte2, int byte3, int data, BFacets facets)
    {
          return BIRBBooleanWritable.make(sfc, byte2, byte3, data, 8, 0, facets );
    }

    public static BIRBBooleanWritable makeReadOnly(int sfc, int byte2, int byte3, int data, BFacets facets)
    {
      BIRBBooleanWritable in = make(sfc, byte2, byte3, data, 8, 0, facets );
      in.makeReadOnly();
      return in;
    }

    /**
     * When path is null or empty, a template of %...% display-name placeholders replaces it, and
     * slot:points/ is then prefixed. Example: path "Lights/Zone1" gives the ord
     * slot:points/Lights/Zone1. The tag is added as a dynamic child named pointTag.
     */
    public static BIRBBooleanWritable makeWithPointTag(int sfc, int bite2, int byte3, String path, int value, int bits, int offset, BFacets facets)
    {
      BIRBBooleanWritable in = new BIRBBooleanWritable(sfc, bite2, byte3, value, bits, offset);
      in.setFacets(facets);
      BPointTag pt = new BPointTag();
      if (path == null || path.isEmpty())
        path = "%parent.parent.parent.parent.displayName%/%parent.parent.displayName%";
      pt.setStationSlotPath(BOrd.make("slot:points/"+path));
      in.add("pointTag", pt);
      return in;
    }
    
    /**
     * pathSuffix is handled exactly as path is in makeWithPointTag, including the prefix and the
     * default template.
     */
    public static BIRBBooleanWritable makeReadOnlyWithPointTag(int sfc, int bite2, int byte3, String pathSuffix, int value, int bits, int offset, BFacets facets)
    {
      BIRBBooleanWritable in = makeWithPointTag( sfc, bite2, byte3, pathSuffix, value, bits, offset, facets);
      in.makeReadOnly();
      return in;
    }

    /**
     * Single-bit point-tag form with bits 1.
     */
    public static BIRBBooleanWritable makeWithPointTag(int sfc, int bite2, int byte3, String path, int value, int offset, BFacets facets)
    {
          return BIRBBooleanWritable.makeWithPointTag(sfc, bite2, byte3, path, value, 1, offset, facets );
    }

    /**
     * Single-bit point-tag form with byte2 and byte3 at -1.
     */
    public static BIRBBooleanWritable makeWithPointTag(int sfc, String path, int value, int offset, BFacets facets)
    {
          return BIRBBooleanWritable.makeWithPointTag(sfc, -1, -1, path, value, 1, offset, facets );
    }

    /**
     * Whole-byte point-tag form with bits 8 and offset 0.
     */
    public static BIRBBooleanWritable makeWithPointTag(int sfc, int byte2, int byte3, String path, int data, BFacets facets)
    {
          return BIRBBooleanWritable.makeWithPointTag(sfc, byte2, byte3, path, data, 8, 0, facets );
    }

    /**
     * Read-only whole-byte point-tag form.
     */
    public static BIRBBooleanWritable makeReadOnlyWithPointTag(int sfc, int byte2, int byte3, String path, int data, BFacets facets)
    {
          return BIRBBooleanWritable.makeReadOnlyWithPointTag(sfc, byte2, byte3, path, data, 8, 0, facets );
    }
    
  /**
   * Leaves every addressing property at its slot default: payloadByte 0, bits 8, offset 0.
   */
  public BIRBBooleanWritable()
  {
  }
  
  /**
   * Only an IRBCommListener may be the direct parent, so the upward search in updateListener
   * normally ends at the first parent.
   */
  @Override
  public boolean isParentLegal(BComponent parent)
  {
    return parent instanceof IRBCommListener;
  }
    
  boolean readOnly = false;
  

  @Override
  public void started() throws Exception
  {
    // Fallback is forced stale before startup, so that updateValue rewrites it with ok status on
    // the first message even when the bit already matches.
    getFallback().setStatus(BStatus.stale);
    super.started();
  }
  
  @Override
  public void subscribed()
  {
    // A stale out at subscribe time calls updateListener. Otherwise only the super call runs.
    if (getOut().getStatus().isStale())
      updateListener();
      
    super.subscribed();
  }
    
  /**
   * Stores addressing only; facets and any point tag are added by the factories. The bite2
   * argument goes into the byte2 property.
   */
  public BIRBBooleanWritable(int sfc, int bite2, int byte3, int value, int bits, int offset)
  {
    setSfc(sfc);
    setPayloadByte(value);
    setByte2(bite2);
    setByte3(byte3);
    setBits(bits);
    setOffset(offset);
  }
  
  /**
   * Whole-byte form. byte2 and byte3 keep their slot defaults.
   */
  public BIRBBooleanWritable(int sfc, int data)
  {
    setSfc(sfc);
    setPayloadByte(data);
    setBits(8);
    setOffset(0);
  }
  
  /**
   * Set by doSet and setFallback and cleared only in getChanges. While it is true, updateValue
   * ignores incoming payloads, so a pending local command is not overwritten.
   */
  boolean isDirty = false;

  @Override
  public boolean hasChange()
  {
    return isDirty;
  }

  @Override
  public boolean getChanges(byte[] payload)
  {
    // Nothing is pending, so the payload is left untouched.
    if (!isDirty)
      return false;
    
    boolean out = getOut().getValue();
    boolean in = IRBMessage.getPayloadBit(payload, getPayloadByte(), getOffset());
    // The flag is cleared before the comparison, so a change whose bit already matches the payload
    // is dropped without a write and returns false.
    isDirty=false;

    // The bit is written only when it differs, and true tells the caller that the payload changed.
    // Example: with out true and the payload bit false, the bit is set and the result is true.
    if (out != in)
    {
      IRBMessage.setPayloadBit(payload, getPayloadByte(), getOffset(), out);
      if (BIRBComm.isDebugLevel(4))
      {
        log.message("#### "+ getName() + " msgVal out:"+in);
      }
      return true;
    }
    return false;
  }

  @Override
  public void updateValue(byte[] payload)
  {
    // A pending local change takes priority; later messages apply again once getChanges clears the
    // flag.
    if (isDirty)
      return;
    
    boolean out = getOut().getValue();
    boolean in = IRBMessage.getPayloadBit(payload, getPayloadByte(), getOffset());

    // Fallback is rewritten when the bit differs or when its status is stale or otherwise not ok,
    // so the first message after start always leaves it ok.
    if (out!=in || !getFallback().getStatus().isOk())
    {
      // set the slot directly so the setFallback override does not mark the point dirty
      set(fallback, new BStatusBoolean(in,BStatus.ok),ignore);
    
      if (BIRBComm.isDebugLevel(4))
        log.message("#### "+ getName() + " msgval in:" + getOut().getValue());
    }
  }
  /**
   * Context passed with the fallback writes made by updateValue; each point has its own instance.
   */
  private Context ignore = new BasicContext();

  /**
   * Walks up from this component to the first IRBCommListener and passes this point to
   * updateIRBProperty. If no such ancestor exists, for example before the point has a parent,
   * nothing happens beyond the debug log.
   */
  public void updateListener()
  {
    if (BIRBComm.isDebug())
      log.message("### "+ getName() + " UpdateListener()");
    BComponent parent = this;
    while (parent != null && !(parent instanceof IRBCommListener))
      parent = (BComponent) parent.getParent();
    if (parent!= null)
      ((IRBCommListener) parent).updateIRBProperty(this);
  }
}
