/*
 * Binds a Niagara enum writable point to a field of an IRB message payload, found by payloadByte,
 * bits and offset, with the enum ordinal as the field value. doSet and setFallback mark the point
 * dirty and notify the nearest IRBCommListener ancestor through updateListener. getChanges then
 * writes the ordinal into a payload it is given and clears the flag. updateValue reads the field
 * from an incoming payload and stores it in fallback with ok status, unless a local change is
 * pending. The static factories only choose defaults for byte2, byte3, bits and offset, and may
 * hide the command slots or attach a point tag.
 */
package com.belvanor.irb;

import com.tridium.exporttags.tags.BPointTag;
import com.belvanor.device.BLMDevice;
import com.belvanor.service.BIRBComm;

import javax.baja.control.BEnumWritable;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIRBEnumWritable is a BEnumWritable that publishes output changes
 * as IRB messages. It also listens for IRB messages with updates to its value.
 */
public class BIRBEnumWritable extends BEnumWritable implements IRBValue
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "sfc"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>sfc</code> property.
   * sfc
   * @see com.belvanor.irb.BIRBEnumWritable#getSfc
   * @see com.belvanor.irb.BIRBEnumWritable#setSfc
   */
  public static final Property sfc = newProperty(1, 0x0, null);

  /**
   * Get the <code>sfc</code> property.
   * sfc
   * @see com.belvanor.irb.BIRBEnumWritable#sfc
   */
  public int getSfc() { return getInt(sfc); }

  /**
   * Set the <code>sfc</code> property.
   * sfc
   * @see com.belvanor.irb.BIRBEnumWritable#sfc
   */
  public void setSfc(int v) { setInt(sfc,v,null); }

////////////////////////////////////////////////////////////////
// Property "byte2"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>byte2</code> property.
   * byte2
   * @see com.belvanor.irb.BIRBEnumWritable#getByte2
   * @see com.belvanor.irb.BIRBEnumWritable#setByte2
   */
  public static final Property byte2 = newProperty(1, 0xFFFFFFFF, null);

  /**
   * Get the <code>byte2</code> property.
   * byte2
   * @see com.belvanor.irb.BIRBEnumWritable#byte2
   */
  public int getByte2() { return getInt(byte2); }

  /**
   * Set the <code>byte2</code> property.
   * byte2
   * @see com.belvanor.irb.BIRBEnumWritable#byte2
   */
  public void setByte2(int v) { setInt(byte2,v,null); }

////////////////////////////////////////////////////////////////
// Property "byte3"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>byte3</code> property.
   * byte3
   * @see com.belvanor.irb.BIRBEnumWritable#getByte3
   * @see com.belvanor.irb.BIRBEnumWritable#setByte3
   */
  public static final Property byte3 = newProperty(1, 0xFFFFFFFE, null);

  /**
   * Get the <code>byte3</code> property.
   * byte3
   * @see com.belvanor.irb.BIRBEnumWritable#byte3
   */
  public int getByte3() { return getInt(byte3); }

  /**
   * Set the <code>byte3</code> property.
   * byte3
   * @see com.belvanor.irb.BIRBEnumWritable#byte3
   */
  public void setByte3(int v) { setInt(byte3,v,null); }

////////////////////////////////////////////////////////////////
// Property "payloadByte"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>payloadByte</code> property.
   * payloadByte
   * @see com.belvanor.irb.BIRBEnumWritable#getPayloadByte
   * @see com.belvanor.irb.BIRBEnumWritable#setPayloadByte
   */
  public static final Property payloadByte = newProperty(1, 0x0, null);

  /**
   * Get the <code>payloadByte</code> property.
   * payloadByte
   * @see com.belvanor.irb.BIRBEnumWritable#payloadByte
   */
  public int getPayloadByte() { return getInt(payloadByte); }

  /**
   * Set the <code>payloadByte</code> property.
   * payloadByte
   * @see com.belvanor.irb.BIRBEnumWritable#payloadByte
   */
  public void setPayloadByte(int v) { setInt(payloadByte,v,null); }

////////////////////////////////////////////////////////////////
// Property "bits"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>bits</code> property.
   * bits
   * @see com.belvanor.irb.BIRBEnumWritable#getBits
   * @see com.belvanor.irb.BIRBEnumWritable#setBits
   */
  public static final Property bits = newProperty(1, 0x8, null);

  /**
   * Get the <code>bits</code> property.
   * bits
   * @see com.belvanor.irb.BIRBEnumWritable#bits
   */
  public int getBits() { return getInt(bits); }

  /**
   * Set the <code>bits</code> property.
   * bits
   * @see com.belvanor.irb.BIRBEnumWritable#bits
   */
  public void setBits(int v) { setInt(bits,v,null); }

////////////////////////////////////////////////////////////////
// Property "offset"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>offset</code> property.
   * offset
   * @see com.belvanor.irb.BIRBEnumWritable#getOffset
   * @see com.belvanor.irb.BIRBEnumWritable#setOffset
   */
  public static final Property offset = newProperty(1, 0x0, null);

  /**
   * Get the <code>offset</code> property.
   * offset
   * @see com.belvanor.irb.BIRBEnumWritable#offset
   */
  public int getOffset() { return getInt(offset); }

  /**
   * Set the <code>offset</code> property.
   * offset
   * @see com.belvanor.irb.BIRBEnumWritable#offset
   */
  public void setOffset(int v) { setInt(offset,v,null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIRBEnumWritable.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  public static BIRBEnumWritable make(int sfc, int bite2, int byte3, int value, int bits, int offset, BFacets facets)
  {
    // Base factory. Each make and makeReadOnly variant reaches it, and makeWithPointTag repeats
    // these same two steps.
    BIRBEnumWritable in = new BIRBEnumWritable(sfc, bite2, byte3, value, bits, offset);
    in.setFacets(facets);
    return in;
  }

  /**
   * Builds through the base factory, then hides the command slots.
   */
  public static BIRBEnumWritable makeReadOnly(int sfc, int bite2, int byte3, int value, int bits, int offset, BFacets facets)
  {
      BIRBEnumWritable in = make(sfc, bite2, byte3, value, bits, offset, facets );
      in.makeReadOnly();
    return in;
  }

    
  /**
   * Whole-byte defaults of bits 8 and offset 0. Example: make(s, 2, 3, 7, f) gives byte2 2, byte3
   * 3 and payloadByte 7.
   */
  public static BIRBEnumWritable make(int sfc, int byte2, int byte3, int data, BFacets facets)
  {
        return make(sfc, byte2, byte3, data, 8, 0, facets );
  }
  
  /**
   * Read-only whole-byte form.
   */
  public static BIRBEnumWritable makeReadOnly(int sfc, int byte2, int byte3, int data, BFacets facets)
  {
        return makeReadOnly(sfc, byte2, byte3, data, 8, 0, facets );
  }
  
  /**
   * Passes -1 for byte2 and byte3 together with the whole-byte defaults.
   */
  public static BIRBEnumWritable make(int sfc, int data, BFacets facets)
  {
        return BIRBEnumWritable.make(sfc, -1, -1, data, 8, 0, facets);
  }

  /**
   * When path is null or empty, the %...% display-name template replaces it before slot:points/ is
   * prefixed. The tag is added as a dynamic child named pointTag.
   */
  public static BIRBEnumWritable makeWithPointTag(int sfc, int bite2, int byte3, String path, int value, int bits, int offset, BFacets facets)
  {
    BIRBEnumWritable in = new BIRBEnumWritable(sfc, bite2, byte3, value, bits, offset);
    in.setFacets(facets);
    BPointTag pt = new BPointTag();
    if (path == null || path.isEmpty())
      path = "%parent.parent.parent.parent.displayName%/%parent.parent.displayName%";
    pt.setStationSlotPath(BOrd.make("slot:points/"+path));
    in.add("pointTag", pt);
    return in;
  }
  
  /**
   * pathSuffix is handled exactly as path is in makeWithPointTag.
   */
  public static BIRBEnumWritable makeReadOnlyWithPointTag(int sfc, int bite2, int byte3, String pathSuffix, int value, int bits, int offset, BFacets facets)
  {
    BIRBEnumWritable in = makeWithPointTag( sfc, bite2, byte3, pathSuffix, value, bits, offset, facets );
    in.makeReadOnly();
    return in;
  }

  /**
   * Whole-byte point-tag form with bits 8 and offset 0.
   */
  public static BIRBEnumWritable makeWithPointTag(int sfc, int byte2, int byte3, String path, int data, BFacets facets)
  {
        return BIRBEnumWritable.makeWithPointTag(sfc, byte2, byte3, path, data, 8, 0, facets );
  }
  
  public static BIRBEnumWritable makeReadOnlyWithPointTag(int sfc, int byte2, int byte3, String path, int data, BFacets facets)
  {
        return BIRBEnumWritable.makeReadOnlyWithPointTag(sfc, byte2, byte3, path, data, 8, 0, facets );
  }
  
  /**
   * Point-tag form with byte2 and byte3 at -1 and a whole-byte field.
   */
  public static BIRBEnumWritable makeWithPointTag(int sfc, String path, int data, BFacets facets)
  {
        return BIRBEnumWritable.makeWithPointTag(sfc, -1, -1, path, data, 8, 0, facets);
  }

  /**
   * Leaves every addressing property at its slot default.
   */
  public BIRBEnumWritable()
  {
  }
  
  /**
   * Passes in1 through in16 and fallback to BLMDevice.hideSlot. In this class it is called only
   * from the makeReadOnly factories.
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
   * Requires a direct IRBCommListener parent, which matches the search in updateListener.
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
    // Fallback starts stale, so updateValue rewrites it with ok status on the first message even
    // when the ordinal already matches.
    getFallback().setStatus(BStatus.stale);
    super.started();
  }
  
  @Override
  public void subscribed()
  {
    // A stale out at subscribe time triggers updateListener. Otherwise only the super call runs.
    if (getOut().getStatus().isStale())
      updateListener();
      
    super.subscribed();
  }
    
  /**
   * The bite2 argument goes into byte2; facets are applied by the factories.
   */
  public BIRBEnumWritable(int sfc, int bite2, int byte3, int value, int bits, int offset)
  {
    setSfc(sfc);
    setPayloadByte(value);
    setByte2(bite2);
    setByte3(byte3);
    setBits(bits);
    setOffset(offset);
  }
  
  /**
   * Raised by doSet and setFallback and cleared only in getChanges. While it is set, updateValue
   * drops incoming payloads.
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
    // No pending change: logs at debug level 4 and leaves the payload alone.
    if (!isDirty)
    {
      if (BIRBComm.isDebugLevel(4))
        log.message("#### "+ getName() + " not dirty:" + getOut().getValue());
      return false;
    }
    // The flag is cleared before the comparison, so a change that already matches the payload
    // field is discarded and returns false.
    isDirty = false;
    int out = getOut().getValue().getOrdinal();
    int in = IRBMessage.getPayloadInt(payload, getPayloadByte(),getBits(),getOffset());

    if (out != in)
    {
      if (BIRBComm.isDebugLevel(4))
        log.message("#### "+ getName() + " msgval out:" + getOut().getValue());
      // The ordinal is narrowed with a byte cast, so only its low eight bits reach setPayloadByte.
      // For example, ordinal 260 goes out as 4, and ordinal 200 goes out as the byte -56.
      IRBMessage.setPayloadByte(payload, getPayloadByte(), (byte)out,getBits(),getOffset());
      return true;
    }
    else
    {
      if (BIRBComm.isDebugLevel(4))
        log.message("#### "+ getName() + " value same as last message:" + getOut().getValue());
    }
    return false;
  }
  /**
   * Context passed with the fallback writes made by updateValue; each point has its own instance.
   */
  private Context ignore = new BasicContext();

  @Override
  public void updateValue(byte[] payload)
  {
    // A pending local command takes priority over an incoming message.
    if (isDirty)
      return;
    
    int out = getOut().getValue().getOrdinal();
    // The field is read with the same payloadByte, bits and offset that getChanges uses, so both
    // directions address the same field.
    int in = IRBMessage.getPayloadInt(payload, getPayloadByte(), getBits(), getOffset());

    // Stores the received ordinal when it differs from out or when fallback is not yet ok.
    // BDynamicEnum.make(in) carries only the ordinal.
    if (out!=in || !getFallback().getStatus().isOk())
    {
      if (BIRBComm.isDebugLevel(4))
        log.message("#### "+ getName() + " msgval in:" + getOut().getValue());

      // set the slot directly so the setFallback override does not mark the point dirty
      super.set(fallback, new BStatusEnum(BDynamicEnum.make(in),BStatus.ok),ignore);
    }
  }

  /**
   * Walks up to the first IRBCommListener and passes this point to updateIRBProperty. With no such
   * ancestor, only the debug log runs.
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

  /**
   * Runs the inherited set action first, then flags the point dirty and notifies the listener.
   */
  @Override
  public void doSet(BDynamicEnum value)
  {
    super.doSet(value);
    isDirty=true;
    updateListener();
  }
  
  /**
   * Local fallback writes are queued for sending. updateValue bypasses this override by calling
   * set on the fallback slot directly.
   */
  @Override
  public void setFallback(BStatusEnum statusValue)
  {
    super.setFallback(statusValue);
    isDirty=true;
    updateListener();
  }

}
