package com.belvanor.device;

import com.belvanor.enums.BDetectionScheme;
import com.belvanor.enums.BEnableType;
import com.belvanor.enums.BOccSensorType;
import com.belvanor.irb.IRBMessage;
import com.belvanor.irb.IRBMessageQueueRecord;
import com.belvanor.service.BIRBComm;
import com.belvanor.util.BacnetWrite;

import javax.baja.log.Log;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

public class BLMWallSensor extends BLMSwitch
{

    public int getSensorNumberInRoom()
    {
        return getInt(sensorNumberInRoom);
    }

    public void setSensorNumberInRoom(int number)
    {
        setInt(sensorNumberInRoom, number, null);
    }

    public BStatusBoolean getDetectionState()
    {
        return (BStatusBoolean)get(detectionState);
    }

    public void setDetectionState(BStatusBoolean bstatusboolean)
    {
        set(detectionState, bstatusboolean, null);
    }

    public BStatusNumeric getTimeDelay()
    {
        return (BStatusNumeric)get(timeDelay);
    }

    public void setTimeDelay(BStatusNumeric bstatusnumeric)
    {
        set(timeDelay, bstatusnumeric, null);
    }

    public BStatusNumeric getPIRSensitivity()
    {
        return (BStatusNumeric)get(pIRSensitivity);
    }

    public void setPIRSensitivity(BStatusNumeric bstatusnumeric)
    {
        set(pIRSensitivity, bstatusnumeric, null);
    }

    public BStatusNumeric getUltrasonicSensitivity()
    {
        return (BStatusNumeric)get(ultrasonicSensitivity);
    }

    public void setUltrasonicSensitivity(BStatusNumeric bstatusnumeric)
    {
        set(ultrasonicSensitivity, bstatusnumeric, null);
    }

    public BStatusNumeric getTimeDelayNH()
    {
        return (BStatusNumeric)get(timeDelayNH);
    }

    public void setTimeDelayNH(BStatusNumeric bstatusnumeric)
    {
        set(timeDelayNH, bstatusnumeric, null);
    }

    public BStatusNumeric getTimeDelayAH()
    {
        return (BStatusNumeric)get(timeDelayAH);
    }

    public void setTimeDelayAH(BStatusNumeric bstatusnumeric)
    {
        set(timeDelayAH, bstatusnumeric, null);
    }

    public BStatusNumeric getPIRSensitivityNH()
    {
        return (BStatusNumeric)get(pIRSensitivityNH);
    }

    public void setPIRSensitivityNH(BStatusNumeric bstatusnumeric)
    {
        set(pIRSensitivityNH, bstatusnumeric, null);
    }

    public BStatusNumeric getPIRSensitivityAH()
    {
        return (BStatusNumeric)get(pIRSensitivityAH);
    }

    public void setPIRSensitivityAH(BStatusNumeric bstatusnumeric)
    {
        set(pIRSensitivityAH, bstatusnumeric, null);
    }

    public BStatusNumeric getUltrasonicSensitivityNH()
    {
        return (BStatusNumeric)get(ultrasonicSensitivityNH);
    }

    public void setUltrasonicSensitivityNH(BStatusNumeric bstatusnumeric)
    {
        set(ultrasonicSensitivityNH, bstatusnumeric, null);
    }

    public BStatusNumeric getUltrasonicSensitivityAH()
    {
        return (BStatusNumeric)get(ultrasonicSensitivityAH);
    }

    public void setUltrasonicSensitivityAH(BStatusNumeric bstatusnumeric)
    {
        set(ultrasonicSensitivityAH, bstatusnumeric, null);
    }

    public BStatusEnum getDetectionSchemeTriggerNH()
    {
        return (BStatusEnum)get(detectionSchemeTriggerNH);
    }

    public void setDetectionSchemeTriggerNH(BStatusEnum bstatusenum)
    {
        set(detectionSchemeTriggerNH, bstatusenum, null);
    }

    public BStatusEnum getDetectionSchemeTriggerAH()
    {
        return (BStatusEnum)get(detectionSchemeTriggerAH);
    }

    public void setDetectionSchemeTriggerAH(BStatusEnum bstatusenum)
    {
        set(detectionSchemeTriggerAH, bstatusenum, null);
    }

    public BStatusEnum getDetectionSchemeRetriggerNH()
    {
        return (BStatusEnum)get(detectionSchemeRetriggerNH);
    }

    public void setDetectionSchemeRetriggerNH(BStatusEnum bstatusenum)
    {
        set(detectionSchemeRetriggerNH, bstatusenum, null);
    }

    public BStatusEnum getDetectionSchemeRetriggerAH()
    {
        return (BStatusEnum)get(detectionSchemeRetriggerAH);
    }

    public void setDetectionSchemeRetriggerAH(BStatusEnum bstatusenum)
    {
        set(detectionSchemeRetriggerAH, bstatusenum, null);
    }

    public BStatusBoolean getWalkThroughModeNH()
    {
        return (BStatusBoolean)get(walkThroughModeNH);
    }

    public void setWalkThroughModeNH(BStatusBoolean bstatusboolean)
    {
        set(walkThroughModeNH, bstatusboolean, null);
    }

    public BStatusBoolean getWalkThroughModeAH()
    {
        return (BStatusBoolean)get(walkThroughModeAH);
    }

    public void setWalkThroughModeAH(BStatusBoolean bstatusboolean)
    {
        set(walkThroughModeAH, bstatusboolean, null);
    }

    public BStatusEnum getOccSensorType()
    {
        return (BStatusEnum)get(occSensorType);
    }

    public void setOccSensorType(BStatusEnum bstatusenum)
    {
        set(occSensorType, bstatusenum, null);
    }

    public BStatusEnum getDetectionLEDs()
    {
        return (BStatusEnum)get(detectionLEDs);
    }

    public void setDetectionLEDs(BStatusEnum bstatusenum)
    {
        set(detectionLEDs, bstatusenum, null);
    }

    public BStatusEnum getPresetLevelOn()
    {
        return (BStatusEnum)get(presetLevelOn);
    }

    public void setPresetLevelOn(BStatusEnum bstatusenum)
    {
        set(presetLevelOn, bstatusenum, null);
    }

    public BStatusEnum getPresetLevelOff()
    {
        return (BStatusEnum)get(presetLevelOff);
    }

    public void setPresetLevelOff(BStatusEnum bstatusenum)
    {
        set(presetLevelOff, bstatusenum, null);
    }

    public void updateParameters()
    {
        invoke(updateParameters, null, null);
    }

    public Type getType()
    {
        return TYPE;
    }

    public void changed(Property property, Context context)
    {
        if(getSensorNumberInRoom() < 1)
            return;
        BWSNetworkBridge bwsnetworkbridge = getBC();
        if(bwsnetworkbridge != null && isRunning() && bwsnetworkbridge.getEnabled())
        {
            if(!getBacnetDevice().getStatus().isDown())
            {
                if(property == timeDelay && bwTimeDelay != null)
                {
                    if(propertyNeedsWrite(property))
                        bwTimeDelay.onChange(context);
                } else
                if(property == pIRSensitivity && bwSensitivityPIR != null)
                {
                    if(propertyNeedsWrite(property))
                        bwSensitivityPIR.onChange(context);
                } else
                if(property == ultrasonicSensitivity && bwSensitivityUltrasonic != null)
                {
                    if(propertyNeedsWrite(property))
                        bwSensitivityUltrasonic.onChange(context);
                } else
                if(property == description && bwDescription != null && propertyNeedsWrite(property))
                    bwDescription.onChange(context);
                // User edits of sensor settings are marked overridden and written on the next parameter reply
                if(context != BacnetWrite.ignore && context != null && (property == detectionLEDs || property == occSensorType || property == walkThroughModeNH || property == walkThroughModeAH || property == timeDelayNH || property == pIRSensitivityNH || property == ultrasonicSensitivityNH || property == timeDelayAH || property == pIRSensitivityAH || property == ultrasonicSensitivityAH || property == detectionSchemeTriggerNH || property == detectionSchemeTriggerAH || property == detectionSchemeRetriggerNH || property == detectionSchemeRetriggerAH || property == presetLevelOff || property == presetLevelOn))
                {
                    ((BStatusValue)get(property)).setStatus(BStatus.overridden);
                    initTicket();
                    writePending = true;
                    if(!isSubscribed())
                        lease();
                }
            }
        }
        super.changed(property, context);
    }

    public void removeBacnetWrites()
    {
    }

    public void createBacnetWrites()
    {
        removeBacnetWrites();
        BWSNetworkBridge bwsnetworkbridge = getBC();
        bwTimeDelay = new BacnetWrite(this, timeDelay, bwsnetworkbridge, 85, 2, getSensorNumberInRoom() + 100);
        bwSensitivityPIR = new BacnetWrite(this, pIRSensitivity, bwsnetworkbridge, 85, 2, getSensorNumberInRoom() + 200);
        bwSensitivityUltrasonic = new BacnetWrite(this, ultrasonicSensitivity, bwsnetworkbridge, 85, 2, getSensorNumberInRoom() + 300);
        bwDescription = new BacnetWrite(this, description, bwsnetworkbridge, 28, 3, getSensorNumberInRoom());
        bwDescription.setStringMax(16);
    }

    public void subscribed()
    {
        if(!isRunning())
            return;
        if(getSensorNumberInRoom() < 1)
        {
            return;
        } else
        {
            initTicket();
            super.subscribed();
            return;
        }
    }

    public void unsubscribed()
    {
        cancel();
        if(!isRunning())
            return;
        if(getSensorNumberInRoom() < 1)
        {
            return;
        } else
        {
            super.unsubscribed();
            return;
        }
    }

    public void doUpdateParameters()
    {
        if(getBC().isDisabled())
        {
            return;
        } else
        {
            byte request[] = IRBMessage.makeGetParameters(getSerialNumber(), 103);
            getBC().sendMessage(request, true);
            return;
        }
    }

    public void initTicket()
    {
        if(!isRunning())
            return;
        if(timer != null)
        {
            timer.cancel();
			timer = null;
        }
        timer = Clock.schedulePeriodically(this, BRelTime.make(BIRBComm.REFRESH_TIMER), updateParameters, null);
        Clock.schedule(this, BRelTime.make(BIRBComm.UPDATE_TIMER), updateParameters, null);
    }

    public void cancel()
    {
        if(timer != null)
        {
            timer.cancel();
			timer = null;
        }
        settingsMessage = null;
    }

    private final byte[] updateMessage()
    {
        byte message[] = (byte[])settingsMessage.clone();
        boolean changed = false;
        IRBMessage.swapSrcDst(message);
        IRBMessage.setFC(message, 16);
        IRBMessage.setSFC(message, 103);
        if(getDetectionLEDs().getStatus().isOverridden())
        {
            changed = true;
            boolean ledsOn = false;
            if(getDetectionLEDs().getValue().getOrdinal() > 0)
                ledsOn = true;
            IRBMessage.setPayloadBit(message, 1, 2, ledsOn);
            getDetectionLEDs().setStatus(BStatus.stale);
        }
        if(getTimeDelayNH().getStatus().isOverridden())
        {
            changed = true;
            IRBMessage.setPayloadInt(message, 5, (int)getTimeDelayNH().getValue());
            getTimeDelayNH().setStatus(BStatus.stale);
        }
        if(getTimeDelayAH().getStatus().isOverridden())
        {
            changed = true;
            IRBMessage.setPayloadInt(message, 9, (int)getTimeDelayAH().getValue());
            getTimeDelayAH().setStatus(BStatus.stale);
        }
        if(getPIRSensitivityNH().getStatus().isOverridden())
        {
            changed = true;
            IRBMessage.setPayloadInt(message, 6, (int)getPIRSensitivityNH().getValue());
            getPIRSensitivityNH().setStatus(BStatus.stale);
        }
        if(getPIRSensitivityAH().getStatus().isOverridden())
        {
            changed = true;
            IRBMessage.setPayloadInt(message, 10, (int)getPIRSensitivityAH().getValue());
            getPIRSensitivityAH().setStatus(BStatus.stale);
        }
        if(getUltrasonicSensitivityNH().getStatus().isOverridden())
        {
            changed = true;
            IRBMessage.setPayloadInt(message, 7, (int)getUltrasonicSensitivityNH().getValue());
            getUltrasonicSensitivityNH().setStatus(BStatus.stale);
        }
        if(getUltrasonicSensitivityAH().getStatus().isOverridden())
        {
            changed = true;
            IRBMessage.setPayloadInt(message, 11, (int)getUltrasonicSensitivityAH().getValue());
            getUltrasonicSensitivityAH().setStatus(BStatus.stale);
        }
        if(getDetectionSchemeTriggerNH().getStatus().isOverridden())
        {
            changed = true;
            IRBMessage.setPayloadByte(message, 8, (byte)getDetectionSchemeTriggerNH().getValue().getOrdinal(), (byte)3);
            getDetectionSchemeTriggerNH().setStatus(BStatus.stale);
        }
        if(getDetectionSchemeTriggerAH().getStatus().isOverridden())
        {
            changed = true;
            IRBMessage.setPayloadByte(message, 12, (byte)getDetectionSchemeTriggerAH().getValue().getOrdinal(), (byte)3);
            getDetectionSchemeTriggerAH().setStatus(BStatus.stale);
        }
        if(getDetectionSchemeRetriggerNH().getStatus().isOverridden())
        {
            changed = true;
            IRBMessage.setPayloadByte(message, 8, (byte)(getDetectionSchemeRetriggerNH().getValue().getOrdinal() << 2), (byte)12);
            getDetectionSchemeRetriggerNH().setStatus(BStatus.stale);
        }
        if(getDetectionSchemeRetriggerAH().getStatus().isOverridden())
        {
            changed = true;
            IRBMessage.setPayloadByte(message, 12, (byte)(getDetectionSchemeRetriggerAH().getValue().getOrdinal() << 2), (byte)12);
            getDetectionSchemeRetriggerAH().setStatus(BStatus.stale);
        }
        if(getWalkThroughModeNH().getStatus().isOverridden())
        {
            changed = true;
            IRBMessage.setPayloadBit(message, 8, 4, getWalkThroughModeNH().getValue());
            getWalkThroughModeNH().setStatus(BStatus.stale);
        }
        if(getWalkThroughModeAH().getStatus().isOverridden())
        {
            changed = true;
            IRBMessage.setPayloadBit(message, 12, 4, getWalkThroughModeAH().getValue());
            getWalkThroughModeAH().setStatus(BStatus.stale);
        }
        if(getPresetLevelOn().getStatus().isOverridden())
        {
            changed = true;
            IRBMessage.setPayloadInt(message, 2, getPresetLevelOn().getValue().getOrdinal());
            getPresetLevelOn().setStatus(BStatus.stale);
        }
        if(getPresetLevelOff().getStatus().isOverridden())
        {
            changed = true;
            IRBMessage.setPayloadInt(message, 3, getPresetLevelOff().getValue().getOrdinal());
            getPresetLevelOff().setStatus(BStatus.stale);
        }
        if(changed)
        {
            IRBMessage.setPayloadBit(message, 4, 0, true);
            return message;
        } else
        {
            return null;
        }
    }

    public void loadExtendedParameters(byte message[])
    {
        settingsMessage = message;
        BStatus bstatus = BStatus.ok;
        if(message.length >= 9)
        {
            int sensorTypeBits = message[15] & 3;
            if(!getOccSensorType().getStatus().isOverridden())
                switch(sensorTypeBits)
                {
                case 0:
                    set(occSensorType, BStatusEnum.make(BOccSensorType.passiveInfrared), BacnetWrite.ignore);
                    break;
                case 1:
                    set(occSensorType, BStatusEnum.make(BOccSensorType.ultrasonic), BacnetWrite.ignore);
                    break;

                case 3:
                    set(occSensorType, BStatusEnum.make(BOccSensorType.dualTech), BacnetWrite.ignore);
                    break;
                }
            getOccSensorType().setStatus(bstatus);
            if(!getDetectionLEDs().getStatus().isOverridden())
            {
                boolean ledsOn = IRBMessage.getPayloadBit(message, 1, 2);
                set(detectionLEDs, BStatusEnum.make(ledsOn ? BEnableType.enabled : BEnableType.disabled), BacnetWrite.ignore);
            }
            if(!getPresetLevelOn().getStatus().isOverridden())
            {
                int value = IRBMessage.getPayloadInt(message, 2);
                set(presetLevelOn, BStatusEnum.make(BDynamicEnum.make(value)), BacnetWrite.ignore);
            }
            if(!getPresetLevelOff().getStatus().isOverridden())
            {
                int value = IRBMessage.getPayloadInt(message, 3);
                set(presetLevelOff, BStatusEnum.make(BDynamicEnum.make(value)), BacnetWrite.ignore);
            }
            if(!getTimeDelayNH().getStatus().isOverridden())
            {
                int value = IRBMessage.getPayloadInt(message, 5);
                set(timeDelayNH, new BStatusNumeric(value), BacnetWrite.ignore);
            }
            if(!getPIRSensitivityNH().getStatus().isOverridden())
            {
                int value = IRBMessage.getPayloadInt(message, 6);
                set(pIRSensitivityNH, new BStatusNumeric(value), BacnetWrite.ignore);
            }
            if(!getUltrasonicSensitivityNH().getStatus().isOverridden())
            {
                int value = IRBMessage.getPayloadInt(message, 7);
                set(ultrasonicSensitivityNH, new BStatusNumeric(value), BacnetWrite.ignore);
            }
            if(!getDetectionSchemeTriggerNH().getStatus().isOverridden())
            {
                int value = IRBMessage.getPayloadInt(message, 8, 2, 0);
                set(detectionSchemeTriggerNH, BStatusEnum.make(BDetectionScheme.make(value)), BacnetWrite.ignore);
            }
            if(!getDetectionSchemeRetriggerNH().getStatus().isOverridden())
            {
                int value = IRBMessage.getPayloadInt(message, 8, 2, 2);
                set(detectionSchemeRetriggerNH, BStatusEnum.make(BDetectionScheme.make(value)), BacnetWrite.ignore);
            }
            if(!getWalkThroughModeNH().getStatus().isOverridden())
            {
                boolean walkThrough = IRBMessage.getPayloadBit(message, 8, 4);
                set(walkThroughModeNH, new BStatusBoolean(walkThrough), BacnetWrite.ignore);
            }
        }
        if(message.length >= 12)
        {
            if(!getTimeDelayAH().getStatus().isOverridden())
            {
                int value = IRBMessage.getPayloadInt(message, 9);
                set(timeDelayAH, new BStatusNumeric(value), BacnetWrite.ignore);
            }
            if(!getPIRSensitivityAH().getStatus().isOverridden())
            {
                int value = IRBMessage.getPayloadInt(message, 10);
                set(pIRSensitivityAH, new BStatusNumeric(value), BacnetWrite.ignore);
            }
            if(!getUltrasonicSensitivityAH().getStatus().isOverridden())
            {
                int value = IRBMessage.getPayloadInt(message, 11);
                set(ultrasonicSensitivityAH, new BStatusNumeric(value), BacnetWrite.ignore);
            }
            if(!getDetectionSchemeTriggerAH().getStatus().isOverridden())
            {
                int value = IRBMessage.getPayloadInt(message, 12, 2, 0);
                set(detectionSchemeTriggerAH, BStatusEnum.make(BDetectionScheme.make(value)), BacnetWrite.ignore);
            }
            if(!getDetectionSchemeRetriggerAH().getStatus().isOverridden())
            {
                int value = IRBMessage.getPayloadInt(message, 12, 2, 2);
                set(detectionSchemeRetriggerAH, BStatusEnum.make(BDetectionScheme.make(value)), BacnetWrite.ignore);
            }
            if(!getWalkThroughModeAH().getStatus().isOverridden())
            {
                boolean walkThrough = IRBMessage.getPayloadBit(message, 12, 4);
                set(walkThroughModeAH, new BStatusBoolean(walkThrough), BacnetWrite.ignore);
            }
        }
    }

    public void ReceiveMessage(byte message[])
    {
        int fc = IRBMessage.getFC(message);
        int sfc = IRBMessage.getSFC(message);
        if(BIRBComm.findIRBComm().getDebugMode())
            log.message((new StringBuffer()).append("Received message(").append(fc).append('-').append(sfc).append("):").append(IRBMessage.getHex(message)).toString());
        if(fc == 80 && sfc == 0)
        {
            int sequenceNumber = IRBMessage.getSequenceNumber(message);
            IRBMessageQueueRecord record = getBC().getMessageQueueRecord(sequenceNumber, fc);
            if(record != null && record.getSpecialFunctionCode() == 103)
            {
                loadExtendedParameters(message);
                if(writePending && settingsMessage != null)
                {
                    writePending = false;
                    byte reply[] = updateMessage();
                    if(reply != null)
                    {
                        getBC().sendMessage(reply, false);
                        settingsMessage = null;
                    }
                }
            }
        }
        super.ReceiveMessage(message);
        if(!writePending && !BLMDevice.isOverridden(this) && !BLMDevice.isStale(this))
            cancel();
    }

    private void initFields()
    {
        settingsMessage = null;
        writePending = false;
        bwTimeDelay = null;
        bwSensitivityPIR = null;
        bwSensitivityUltrasonic = null;
        bwDescription = null;
        timer = null;
    }

    public BLMWallSensor(int value1, int value2, int value3)
    {
        super(value1, value2, value3);
        initFields();
    }

    public BLMWallSensor()
    {
        initFields();
    }

    static Class classForName(String name, boolean keepArray)
    {
        try
        {
            Class cls = Class.forName(name);
            return keepArray ? cls : cls.getComponentType();
        }
        catch(ClassNotFoundException e)
        {
            String message = e.getMessage();
            throw new NoClassDefFoundError(message);
        }
    }

    static 
    {
        int onOrdinals[] = new int[102];
        onOrdinals[1] = 1;
        onOrdinals[2] = 2;
        onOrdinals[3] = 3;
        onOrdinals[4] = 4;
        onOrdinals[5] = 5;
        onOrdinals[6] = 6;
        onOrdinals[7] = 7;
        onOrdinals[8] = 8;
        onOrdinals[9] = 9;
        onOrdinals[10] = 10;
        onOrdinals[11] = 11;
        onOrdinals[12] = 12;
        onOrdinals[13] = 13;
        onOrdinals[14] = 14;
        onOrdinals[15] = 15;
        onOrdinals[16] = 16;
        onOrdinals[17] = 17;
        onOrdinals[18] = 18;
        onOrdinals[19] = 19;
        onOrdinals[20] = 20;
        onOrdinals[21] = 21;
        onOrdinals[22] = 22;
        onOrdinals[23] = 23;
        onOrdinals[24] = 24;
        onOrdinals[25] = 25;
        onOrdinals[26] = 26;
        onOrdinals[27] = 27;
        onOrdinals[28] = 28;
        onOrdinals[29] = 29;
        onOrdinals[30] = 30;
        onOrdinals[31] = 31;
        onOrdinals[32] = 32;
        onOrdinals[33] = 33;
        onOrdinals[34] = 34;
        onOrdinals[35] = 35;
        onOrdinals[36] = 36;
        onOrdinals[37] = 37;
        onOrdinals[38] = 38;
        onOrdinals[39] = 39;
        onOrdinals[40] = 40;
        onOrdinals[41] = 41;
        onOrdinals[42] = 42;
        onOrdinals[43] = 43;
        onOrdinals[44] = 44;
        onOrdinals[45] = 45;
        onOrdinals[46] = 46;
        onOrdinals[47] = 47;
        onOrdinals[48] = 48;
        onOrdinals[49] = 49;
        onOrdinals[50] = 50;
        onOrdinals[51] = 51;
        onOrdinals[52] = 52;
        onOrdinals[53] = 53;
        onOrdinals[54] = 54;
        onOrdinals[55] = 55;
        onOrdinals[56] = 56;
        onOrdinals[57] = 57;
        onOrdinals[58] = 58;
        onOrdinals[59] = 59;
        onOrdinals[60] = 60;
        onOrdinals[61] = 61;
        onOrdinals[62] = 62;
        onOrdinals[63] = 63;
        onOrdinals[64] = 64;
        onOrdinals[65] = 65;
        onOrdinals[66] = 66;
        onOrdinals[67] = 67;
        onOrdinals[68] = 68;
        onOrdinals[69] = 69;
        onOrdinals[70] = 70;
        onOrdinals[71] = 71;
        onOrdinals[72] = 72;
        onOrdinals[73] = 73;
        onOrdinals[74] = 74;
        onOrdinals[75] = 75;
        onOrdinals[76] = 76;
        onOrdinals[77] = 77;
        onOrdinals[78] = 78;
        onOrdinals[79] = 79;
        onOrdinals[80] = 80;
        onOrdinals[81] = 81;
        onOrdinals[82] = 82;
        onOrdinals[83] = 83;
        onOrdinals[84] = 84;
        onOrdinals[85] = 85;
        onOrdinals[86] = 86;
        onOrdinals[87] = 87;
        onOrdinals[88] = 88;
        onOrdinals[89] = 89;
        onOrdinals[90] = 90;
        onOrdinals[91] = 91;
        onOrdinals[92] = 92;
        onOrdinals[93] = 93;
        onOrdinals[94] = 94;
        onOrdinals[95] = 95;
        onOrdinals[96] = 96;
        onOrdinals[97] = 97;
        onOrdinals[98] = 98;
        onOrdinals[99] = 99;
        onOrdinals[100] = 100;
        onOrdinals[101] = 240;
		PresetOnOrdinals = onOrdinals;
        PresetOnTags = (new String[] {
            "$30", "$31", "$32", "$33", "$34", "$35", "$36", "$37", "$38", "$39", 
            "$310", "$311", "$312", "$313", "$314", "$315", "$316", "$317", "$318", "$319", 
            "$320", "$321", "$322", "$323", "$324", "$325", "$326", "$327", "$328", "$329", 
            "$330", "$331", "$332", "$333", "$334", "$335", "$336", "$337", "$338", "$339", 
            "$340", "$341", "$342", "$343", "$344", "$345", "$346", "$347", "$348", "$349", 
            "$350", "$351", "$352", "$353", "$354", "$355", "$356", "$357", "$358", "$359", 
            "$360", "$361", "$362", "$363", "$364", "$365", "$366", "$367", "$368", "$369", 
            "$370", "$371", "$372", "$373", "$374", "$375", "$376", "$377", "$378", "$379", 
            "$380", "$381", "$382", "$383", "$384", "$385", "$386", "$387", "$388", "$389", 
            "$390", "$391", "$392", "$393", "$394", "$395", "$396", "$397", "$398", "$399", 
            "$3100", "Last_NonZero"
        });
        int offOrdinals[] = new int[102];
        offOrdinals[1] = 1;
        offOrdinals[2] = 2;
        offOrdinals[3] = 3;
        offOrdinals[4] = 4;
        offOrdinals[5] = 5;
        offOrdinals[6] = 6;
        offOrdinals[7] = 7;
        offOrdinals[8] = 8;
        offOrdinals[9] = 9;
        offOrdinals[10] = 10;
        offOrdinals[11] = 11;
        offOrdinals[12] = 12;
        offOrdinals[13] = 13;
        offOrdinals[14] = 14;
        offOrdinals[15] = 15;
        offOrdinals[16] = 16;
        offOrdinals[17] = 17;
        offOrdinals[18] = 18;
        offOrdinals[19] = 19;
        offOrdinals[20] = 20;
        offOrdinals[21] = 21;
        offOrdinals[22] = 22;
        offOrdinals[23] = 23;
        offOrdinals[24] = 24;
        offOrdinals[25] = 25;
        offOrdinals[26] = 26;
        offOrdinals[27] = 27;
        offOrdinals[28] = 28;
        offOrdinals[29] = 29;
        offOrdinals[30] = 30;
        offOrdinals[31] = 31;
        offOrdinals[32] = 32;
        offOrdinals[33] = 33;
        offOrdinals[34] = 34;
        offOrdinals[35] = 35;
        offOrdinals[36] = 36;
        offOrdinals[37] = 37;
        offOrdinals[38] = 38;
        offOrdinals[39] = 39;
        offOrdinals[40] = 40;
        offOrdinals[41] = 41;
        offOrdinals[42] = 42;
        offOrdinals[43] = 43;
        offOrdinals[44] = 44;
        offOrdinals[45] = 45;
        offOrdinals[46] = 46;
        offOrdinals[47] = 47;
        offOrdinals[48] = 48;
        offOrdinals[49] = 49;
        offOrdinals[50] = 50;
        offOrdinals[51] = 51;
        offOrdinals[52] = 52;
        offOrdinals[53] = 53;
        offOrdinals[54] = 54;
        offOrdinals[55] = 55;
        offOrdinals[56] = 56;
        offOrdinals[57] = 57;
        offOrdinals[58] = 58;
        offOrdinals[59] = 59;
        offOrdinals[60] = 60;
        offOrdinals[61] = 61;
        offOrdinals[62] = 62;
        offOrdinals[63] = 63;
        offOrdinals[64] = 64;
        offOrdinals[65] = 65;
        offOrdinals[66] = 66;
        offOrdinals[67] = 67;
        offOrdinals[68] = 68;
        offOrdinals[69] = 69;
        offOrdinals[70] = 70;
        offOrdinals[71] = 71;
        offOrdinals[72] = 72;
        offOrdinals[73] = 73;
        offOrdinals[74] = 74;
        offOrdinals[75] = 75;
        offOrdinals[76] = 76;
        offOrdinals[77] = 77;
        offOrdinals[78] = 78;
        offOrdinals[79] = 79;
        offOrdinals[80] = 80;
        offOrdinals[81] = 81;
        offOrdinals[82] = 82;
        offOrdinals[83] = 83;
        offOrdinals[84] = 84;
        offOrdinals[85] = 85;
        offOrdinals[86] = 86;
        offOrdinals[87] = 87;
        offOrdinals[88] = 88;
        offOrdinals[89] = 89;
        offOrdinals[90] = 90;
        offOrdinals[91] = 91;
        offOrdinals[92] = 92;
        offOrdinals[93] = 93;
        offOrdinals[94] = 94;
        offOrdinals[95] = 95;
        offOrdinals[96] = 96;
        offOrdinals[97] = 97;
        offOrdinals[98] = 98;
        offOrdinals[99] = 99;
        offOrdinals[100] = 100;
        offOrdinals[101] = 255;
		PresetOffOrdinals = offOrdinals;
        PresetOffTags = (new String[] {
            "$30", "$31", "$32", "$33", "$34", "$35", "$36", "$37", "$38", "$39", 
            "$310", "$311", "$312", "$313", "$314", "$315", "$316", "$317", "$318", "$319", 
            "$320", "$321", "$322", "$323", "$324", "$325", "$326", "$327", "$328", "$329", 
            "$330", "$331", "$332", "$333", "$334", "$335", "$336", "$337", "$338", "$339", 
            "$340", "$341", "$342", "$343", "$344", "$345", "$346", "$347", "$348", "$349", 
            "$350", "$351", "$352", "$353", "$354", "$355", "$356", "$357", "$358", "$359", 
            "$360", "$361", "$362", "$363", "$364", "$365", "$366", "$367", "$368", "$369", 
            "$370", "$371", "$372", "$373", "$374", "$375", "$376", "$377", "$378", "$379", 
            "$380", "$381", "$382", "$383", "$384", "$385", "$386", "$387", "$388", "$389", 
            "$390", "$391", "$392", "$393", "$394", "$395", "$396", "$397", "$398", "$399", 
            "$3100", "Relinquish"
        });
        sensorNumberInRoom = newProperty(1, 0, null);
        detectionState = newProperty(10, new BStatusBoolean(false, BStatus.stale), BFacets.makeBoolean("Occupied", "Unoccupied"));
        timeDelay = newProperty(10, new BStatusNumeric(0.0D, BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("minute"), 0, 0.0D, 31D));
        pIRSensitivity = newProperty(10, new BStatusNumeric(0.0D, BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("percent"), 0, 0.0D, 100D));
        ultrasonicSensitivity = newProperty(10, new BStatusNumeric(0.0D, BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("percent"), 0, 0.0D, 100D));
        timeDelayNH = newProperty(10, new BStatusNumeric(0.0D, BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("minute"), 0, 0.0D, 31D));
        timeDelayAH = newProperty(10, new BStatusNumeric(0.0D, BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("minute"), 0, 0.0D, 31D));
        pIRSensitivityNH = newProperty(10, new BStatusNumeric(0.0D, BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("percent"), 0, 0.0D, 100D));
        pIRSensitivityAH = newProperty(10, new BStatusNumeric(0.0D, BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("percent"), 0, 0.0D, 100D));
        ultrasonicSensitivityNH = newProperty(10, new BStatusNumeric(0.0D, BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("percent"), 0, 0.0D, 100D));
        ultrasonicSensitivityAH = newProperty(10, new BStatusNumeric(0.0D, BStatus.stale), BFacets.makeNumeric(UnitDatabase.getUnit("percent"), 0, 0.0D, 100D));
        detectionSchemeTriggerNH = newProperty(10, new BStatusEnum(BDetectionScheme.both, BStatus.stale), BFacets.makeEnum(BEnumRange.make(BDetectionScheme.TYPE)));
        detectionSchemeTriggerAH = newProperty(10, new BStatusEnum(BDetectionScheme.both, BStatus.stale), BFacets.makeEnum(BEnumRange.make(BDetectionScheme.TYPE)));
        detectionSchemeRetriggerNH = newProperty(10, new BStatusEnum(BDetectionScheme.either, BStatus.stale), BFacets.makeEnum(BEnumRange.make(BDetectionScheme.TYPE)));
        detectionSchemeRetriggerAH = newProperty(10, new BStatusEnum(BDetectionScheme.either, BStatus.stale), BFacets.makeEnum(BEnumRange.make(BDetectionScheme.TYPE)));
        walkThroughModeNH = newProperty(10, new BStatusBoolean(false, BStatus.stale), BFacets.makeBoolean("Enabled", "Disabled"));
        walkThroughModeAH = newProperty(10, new BStatusBoolean(false, BStatus.stale), BFacets.makeBoolean("Enabled", "Disabled"));
        occSensorType = newProperty(10, new BStatusEnum(BOccSensorType.passiveInfrared, BStatus.stale), BFacets.makeEnum(BEnumRange.make(BOccSensorType.TYPE)));
        detectionLEDs = newProperty(10, new BStatusEnum(BEnableType.enabled, BStatus.stale), BFacets.makeEnum(BEnumRange.make(BEnableType.TYPE)));
        presetLevelOn = newProperty(10, new BStatusEnum(BDynamicEnum.make(100), BStatus.stale), BFacets.makeEnum(BEnumRange.make(BLMSensor.PresetOnOrdinals, BLMSensor.PresetOnTags)));
        presetLevelOff = newProperty(10, new BStatusEnum(BDynamicEnum.make(0), BStatus.stale), BFacets.makeEnum(BEnumRange.make(BLMSensor.PresetOffOrdinals, BLMSensor.PresetOffTags)));
        updateParameters = newAction(16, null);
        Class cls;
        if((cls = BLMWallSensor.cachedClass) == null)
            cls = BLMWallSensor.cachedClass = BLMWallSensor.classForName("[Lcom.belvanor.device.BLMWallSensor;", false);
        TYPE = Sys.loadType(cls);
        log = Log.getLog("BLMSensor");
    }
    public static int PresetOnOrdinals[];
    public static String PresetOnTags[];
    public static int PresetOffOrdinals[];
    public static String PresetOffTags[];
    public static final Property sensorNumberInRoom;
    public static final Property detectionState;
    public static final Property timeDelay;
    public static final Property pIRSensitivity;
    public static final Property ultrasonicSensitivity;
    public static final Property timeDelayNH;
    public static final Property timeDelayAH;
    public static final Property pIRSensitivityNH;
    public static final Property pIRSensitivityAH;
    public static final Property ultrasonicSensitivityNH;
    public static final Property ultrasonicSensitivityAH;
    public static final Property detectionSchemeTriggerNH;
    public static final Property detectionSchemeTriggerAH;
    public static final Property detectionSchemeRetriggerNH;
    public static final Property detectionSchemeRetriggerAH;
    public static final Property walkThroughModeNH;
    public static final Property walkThroughModeAH;
    public static final Property occSensorType;
    public static final Property detectionLEDs;
    public static final Property presetLevelOn;
    public static final Property presetLevelOff;
    public static final Action updateParameters;
    public static final Type TYPE;
    public static final Log log;
    private byte settingsMessage[];
    private boolean writePending;
    private BacnetWrite bwTimeDelay;
    private BacnetWrite bwSensitivityPIR;
    private BacnetWrite bwSensitivityUltrasonic;
    private BacnetWrite bwDescription;
    Clock.Ticket timer;
    static Class cachedClass;

}
