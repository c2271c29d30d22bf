package com.belvanor.irb;

import com.tridium.exporttags.tags.BPointTag;
import com.belvanor.device.BLMDevice;
import com.belvanor.service.BIRBComm;

import javax.baja.control.BNumericWritable;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Provides the ability to send and receive data to and from an IRB Device.
 *
 */
public class BIRBNumericWritable
        extends BNumericWritable
        implements IRBValue {

    /**
     * Slot :Special Function Code
     *
     */
    public static final Property sfc = newProperty(1, (0), null);

    public int getSfc() {
        return getInt(sfc);
    }

    public void setSfc(int v) {
        setInt(sfc, v, null);
    }

    /**
     * Slot :The value of byte 2
     *
     */
    public static final Property byte2 = newProperty(1, (-1), null);

    public int getByte2() {
        return getInt(byte2);
    }

    public void setByte2(int v) {
        setInt(byte2, v, null);
    }

    /**
     * Slot :The value of byte 3
     *
     */
    public static final Property byte3 = newProperty(1, (-2), null);

    public int getByte3() {
        return getInt(byte3);
    }

    public void setByte3(int v) {
        setInt(byte3, v, null);
    }

    /**
     * Slot :The byte of the IRB message to compare the value
     *
     */
    public static final Property payloadByte = newProperty(1, (0), null);

    public int getPayloadByte() {
        return getInt(payloadByte);
    }

    public void setPayloadByte(int v) {
        setInt(payloadByte, v, null);
    }

    /**
     * Slot :Number of bits to use.
     *
     */
    public static final Property bits = newProperty(1, (8), null);

    public int getBits() {
        return getInt(bits);
    }

    public void setBits(int v) {
        setInt(bits, v, null);
    }

    /**
     * Slot :The Offset before the bits begin.
     *
     */
    public static final Property offset = newProperty(1, (0), null);

    public int getOffset() {
        return getInt(offset);
    }

    public void setOffset(int v) {
        setInt(offset, v, null);
    }

    @Override
    public Type getType() {
        return (TYPE);
    }

    public static final Type TYPE = Sys.loadType(BIRBNumericWritable.class);
    boolean readOnly = false;

    boolean isDirty = false;

    private Context ignore = new BasicContext();


    public BIRBNumericWritable() {
    }

    // Used by the factory methods to set up the IRB addressing of a new point.
    public BIRBNumericWritable(int sfc, int byte2, int byte3, int payByte, int bit, int off) {
        this.setSfc(sfc);
        this.setPayloadByte(payByte);
        this.setByte2(byte2);
        this.setByte3(byte3);
        this.setBits(bit);
        this.setOffset(off);
    }

    public void updateValue(byte[] buffer) {
        if (isDirty) {
            if (BIRBComm.isDebugLevel(3)) {
                this.log.message("#### " + getName() + " Don't update value because it is dirty");
            }
        } else {
            long curValue = (long) this.getOut().getValue();
            long msgVal = IRBMessage.getPayloadLong(buffer, getPayloadByte(),  getBits(),  getOffset());
            if (curValue != msgVal || !getFallback().getStatus().isOk()) {
                this.set(fallback, new BStatusNumeric(msgVal, BStatus.ok), this.ignore);
                if (BIRBComm.isDebugLevel(4)) {
                    this.log.message("#### " + getName() + " Update value to: " + msgVal);
                }
            } else if (BIRBComm.isDebugLevel(4)) {
                this.log.message("#### " + getName() + " no change to value");
            }
        }

    }

    // does this device need to send an update.
    public boolean hasChange() {
        return this.isDirty;
    }

    // get the changed value from the point and update the token array
    // passed in.
    public boolean getChanges(byte[] token) {
        boolean retCode = false;
        if (!isDirty) {
            return retCode;
        }
        // since we are using this value clear flag
        isDirty = false;
        if (getBits() <= 8) {
            int value = (int) this.getOut().getValue();
            int msgVal = IRBMessage.getPayloadInt(token,  getPayloadByte(),  getBits(),  getOffset());
            if (BIRBComm.isDebugLevel(4)) {
                this.log.message("#### " + getName() + " msgVal out:" + msgVal);
            }
            if (value != msgVal) {
                IRBMessage.setPayloadByte(token, getPayloadByte(), (byte) value, getBits(), getOffset());
                retCode = true;
            }
        } else {
            long value = (long) this.getOut().getValue();
            long msgVal = IRBMessage.getPayloadLong(token,  getPayloadByte(),  getBits(),  getOffset());
            if (BIRBComm.isDebugLevel(4)) {
                this.log.message("#### " + getName() + " msgVal out:" + msgVal);
            }
            if (value != msgVal) {
                IRBMessage.setPayloadLong(token, getPayloadByte(), value, getBits(), getOffset());
                retCode = true;
            }
        }
        return retCode;
    }

    public boolean isParentLegal(
            BComponent parent) {
        return (parent instanceof IRBCommListener);
    }

    @Override
    public void started()
            throws Exception {
        getFallback().setStatus(BStatus.stale);
        super.started();

    }

    @Override
    public void subscribed() {
        if (this.getOut().getStatus().isStale()) {
            this.updateListener();
        }
        super.subscribed();
    }

    protected void makeReadOnly() {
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

    public void updateListener() {
        if (BIRBComm.isDebug()) {
            this.log.message("### " + getName() + " UpdateListener()");
        }

        // find the parent that is listening for IRB updates and send our data to it
        BComponent thisCompt = this;
        while (thisCompt != null && !(thisCompt instanceof IRBCommListener)) {
            thisCompt = (BComponent) thisCompt.getParent();
        }
        if (thisCompt != null) {
            IRBCommListener listener = (IRBCommListener) thisCompt;
            listener.updateIRBProperty(this);
        }
    }

    @Override
    public void doSet(BDouble d) {
        super.doSet(d);
        isDirty = true;
        // send out update as soon as possible
        updateListener();
    }

    @Override
    public void setFallback(BStatusNumeric v) {
        super.setFallback(v);
        isDirty = true;
        // send out update as soon as possible
        updateListener();
    }

    // If the payload is one byte don't use extra bytes
    public static BIRBNumericWritable make(int sfc, int byte2, int byte3, int payloadByte, BFacets f) {
        return make(sfc, byte2, byte3, payloadByte, 8, 0, f);
    }

    // if the payload is one byte
    public static BIRBNumericWritable make(int sfc, int payloadByte, BFacets f) {
        return make(sfc, -1, -1, payloadByte, 8, 0, f);
    }

    public static BIRBNumericWritable make(int sfc, int byte2, int byte3, int payloadByte, int bit, int offset, BFacets f) {
        BIRBNumericWritable gen = new BIRBNumericWritable(sfc, byte2, byte3, payloadByte, bit, offset);
        gen.setFacets(f);
        return gen;
    }

    /**
     * @param sfc
     * @param byte2
     * @param byte3
     * @param payloadByte
     * @param bit
     * @param offset
     * @param f
     * @return a new BIRBNumericWritable object that can't be written to
     */
    public static BIRBNumericWritable makeReadOnly(int sfc, int byte2, int byte3, int payloadByte, int bit, int offset, BFacets f) {
        BIRBNumericWritable gen = BIRBNumericWritable.make(sfc, byte2, byte3, payloadByte, bit, offset, f);
        gen.makeReadOnly();
        return gen;
    }

    public static BIRBNumericWritable makeWithPointTag(int sfc, int byte2, int byte3, String deviceName, int payloadByte, int bit, int offset, BFacets f) {
        BIRBNumericWritable gen = new BIRBNumericWritable(sfc, byte2, byte3, payloadByte, bit, offset);
        gen.setFacets(f);
        BPointTag tag = new BPointTag();
        if (deviceName == null || deviceName.isEmpty()) {
            deviceName = "%parent.parent.parent.parent.displayName%/%parent.parent.displayName%";
        }
        tag.setStationSlotPath(BOrd.make("slot:points/" + deviceName));
        gen.add("pointTag", tag);
        return gen;
    }

    /**
     * @param sfc
     * @param byte2
     * @param byte3
     * @param deviceName
     * @param payloadByte
     * @param bit
     * @param offset
     * @param f
     * @return a new BIRBNumericWritable object that can't be written to, with
     * a point tag added
     */
    public static BIRBNumericWritable makeReadOnlyWithPointTag(int sfc, int byte2, int byte3, String deviceName, int payloadByte, int bit, int offset, BFacets f) {
        BIRBNumericWritable gen = BIRBNumericWritable.makeWithPointTag(sfc, byte2, byte3, deviceName, payloadByte, bit, offset, f);
        gen.makeReadOnly();
        return gen;
    }

    // If the payload is one byte don't use extra bytes
    public static BIRBNumericWritable makeWithPointTag(int sfc, String deviceName, int payloadByte, BFacets f) {
        return makeWithPointTag(sfc, -1, -1, deviceName, payloadByte, 8, 0, f);
    }

    // uses 8 bits at offset 0 of the payload byte.
    public static BIRBNumericWritable makeWithPointTag(int sfc, int byte2, int byte3, String deviceName, int payloadByte, BFacets f) {
        return makeWithPointTag(sfc, byte2, byte3, deviceName, payloadByte, 8, 0, f);
    }

}
