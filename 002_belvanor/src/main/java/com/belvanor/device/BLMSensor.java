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

/**
 * BLMSensor represents an occupancy sensor device.
 *
 */
public class BLMSensor extends BLMDevice {
  //region Property "numberInRoom"

  /**
   * Get the numberInRoom property.
   * @see BLMSensor#numberInRoom
   */
  public int getNumberInRoom() { return getInt(numberInRoom); }

  /**
   * Set the numberInRoom property.
   * @see BLMSensor#numberInRoom
   */
  public void setNumberInRoom(int v) { setInt(numberInRoom, v, null); }

  //endregion Property "numberInRoom"

  //region Property "detectionState"

  /**
   * Get the detectionState property.
   * @see BLMSensor#detectionState
   */
  public BStatusBoolean getDetectionState() { return (BStatusBoolean)get(detectionState); }

  /**
   * Set the detectionState property.
   * @see BLMSensor#detectionState
   */
  public void setDetectionState(BStatusBoolean v) { set(detectionState, v, null); }

  //endregion Property "detectionState"

  //region Property "timeDelay"

  /**
   * Get the timeDelay property.
   * @see BLMSensor#timeDelay
   */
  public BStatusNumeric getTimeDelay() { return (BStatusNumeric)get(timeDelay); }

  /**
   * Set the timeDelay property.
   * @see BLMSensor#timeDelay
   */
  public void setTimeDelay(BStatusNumeric v) { set(timeDelay, v, null); }

  //endregion Property "timeDelay"

  //region Property "pIRSensitivity"

  /**
   * Get the pIRSensitivity property.
   * @see BLMSensor#pIRSensitivity
   */
  public BStatusNumeric getPIRSensitivity() { return (BStatusNumeric)get(pIRSensitivity); }

  /**
   * Set the pIRSensitivity property.
   * @see BLMSensor#pIRSensitivity
   */
  public void setPIRSensitivity(BStatusNumeric v) { set(pIRSensitivity, v, null); }

  //endregion Property "pIRSensitivity"

  //region Property "ultrasonicSensitivity"

  /**
   * Get the ultrasonicSensitivity property.
   * @see BLMSensor#ultrasonicSensitivity
   */
  public BStatusNumeric getUltrasonicSensitivity() { return (BStatusNumeric)get(ultrasonicSensitivity); }

  /**
   * Set the ultrasonicSensitivity property.
   * @see BLMSensor#ultrasonicSensitivity
   */
  public void setUltrasonicSensitivity(BStatusNumeric v) { set(ultrasonicSensitivity, v, null); }

  //endregion Property "ultrasonicSensitivity"

  //region Property "timeDelayNH"

  /**
   * Get the timeDelayNH property.
   * @see BLMSensor#timeDelayNH
   */
  public BStatusNumeric getTimeDelayNH() { return (BStatusNumeric)get(timeDelayNH); }

  /**
   * Set the timeDelayNH property.
   * @see BLMSensor#timeDelayNH
   */
  public void setTimeDelayNH(BStatusNumeric v) { set(timeDelayNH, v, null); }

  //endregion Property "timeDelayNH"

  //region Property "timeDelayAH"

  /**
   * Get the timeDelayAH property.
   * @see BLMSensor#timeDelayAH
   */
  public BStatusNumeric getTimeDelayAH() { return (BStatusNumeric)get(timeDelayAH); }

  /**
   * Set the timeDelayAH property.
   * @see BLMSensor#timeDelayAH
   */
  public void setTimeDelayAH(BStatusNumeric v) { set(timeDelayAH, v, null); }

  //endregion Property "timeDelayAH"

  //region Property "pIRSensitivityNH"

  /**
   * Get the pIRSensitivityNH property.
   * @see BLMSensor#pIRSensitivityNH
   */
  public BStatusNumeric getPIRSensitivityNH() { return (BStatusNumeric)get(pIRSensitivityNH); }

  /**
   * Set the pIRSensitivityNH property.
   * @see BLMSensor#pIRSensitivityNH
   */
  public void setPIRSensitivityNH(BStatusNumeric v) { set(pIRSensitivityNH, v, null); }

  //endregion Property "pIRSensitivityNH"

  //region Property "pIRSensitivityAH"

  /**
   * Get the pIRSensitivityAH property.
   * @see BLMSensor#pIRSensitivityAH
   */
  public BStatusNumeric getPIRSensitivityAH() { return (BStatusNumeric)get(pIRSensitivityAH); }

  /**
   * Set the pIRSensitivityAH property.
   * @see BLMSensor#pIRSensitivityAH
   */
  public void setPIRSensitivityAH(BStatusNumeric v) { set(pIRSensitivityAH, v, null); }

  //endregion Property "pIRSensitivityAH"

  //region Property "ultrasonicSensitivityNH"

  /**
   * Get the ultrasonicSensitivityNH property.
   * @see BLMSensor#ultrasonicSensitivityNH
   */
  public BStatusNumeric getUltrasonicSensitivityNH() { return (BStatusNumeric)get(ultrasonicSensitivityNH); }

  /**
   * Set the ultrasonicSensitivityNH property.
   * @see BLMSensor#ultrasonicSensitivityNH
   */
  public void setUltrasonicSensitivityNH(BStatusNumeric v) { set(ultrasonicSensitivityNH, v, null); }

  //endregion Property "ultrasonicSensitivityNH"

  //region Property "ultrasonicSensitivityAH"

  /**
   * Get the ultrasonicSensitivityAH property.
   * @see BLMSensor#ultrasonicSensitivityAH
   */
  public BStatusNumeric getUltrasonicSensitivityAH() { return (BStatusNumeric)get(ultrasonicSensitivityAH); }

  /**
   * Set the ultrasonicSensitivityAH property.
   * @see BLMSensor#ultrasonicSensitivityAH
   */
  public void setUltrasonicSensitivityAH(BStatusNumeric v) { set(ultrasonicSensitivityAH, v, null); }

  //endregion Property "ultrasonicSensitivityAH"

  //region Property "detectionSchemeTriggerNH"

  /**
   * Get the detectionSchemeTriggerNH property.
   * @see BLMSensor#detectionSchemeTriggerNH
   */
  public BStatusEnum getDetectionSchemeTriggerNH() { return (BStatusEnum)get(detectionSchemeTriggerNH); }

  /**
   * Set the detectionSchemeTriggerNH property.
   * @see BLMSensor#detectionSchemeTriggerNH
   */
  public void setDetectionSchemeTriggerNH(BStatusEnum v) { set(detectionSchemeTriggerNH, v, null); }

  //endregion Property "detectionSchemeTriggerNH"

  //region Property "detectionSchemeTriggerAH"

  /**
   * Get the detectionSchemeTriggerAH property.
   * @see BLMSensor#detectionSchemeTriggerAH
   */
  public BStatusEnum getDetectionSchemeTriggerAH() { return (BStatusEnum)get(detectionSchemeTriggerAH); }

  /**
   * Set the detectionSchemeTriggerAH property.
   * @see BLMSensor#detectionSchemeTriggerAH
   */
  public void setDetectionSchemeTriggerAH(BStatusEnum v) { set(detectionSchemeTriggerAH, v, null); }

  //endregion Property "detectionSchemeTriggerAH"

  //region Property "detectionSchemeRetriggerNH"

  /**
   * Get the detectionSchemeRetriggerNH property.
   * @see BLMSensor#detectionSchemeRetriggerNH
   */
  public BStatusEnum getDetectionSchemeRetriggerNH() { return (BStatusEnum)get(detectionSchemeRetriggerNH); }

  /**
   * Set the detectionSchemeRetriggerNH property.
   * @see BLMSensor#detectionSchemeRetriggerNH
   */
  public void setDetectionSchemeRetriggerNH(BStatusEnum v) { set(detectionSchemeRetriggerNH, v, null); }

  //endregion Property "detectionSchemeRetriggerNH"

  //region Property "detectionSchemeRetriggerAH"

  /**
   * Get the detectionSchemeRetriggerAH property.
   * @see BLMSensor#detectionSchemeRetriggerAH
   */
  public BStatusEnum getDetectionSchemeRetriggerAH() { return (BStatusEnum)get(detectionSchemeRetriggerAH); }

  /**
   * Set the detectionSchemeRetriggerAH property.
   * @see BLMSensor#detectionSchemeRetriggerAH
   */
  public void setDetectionSchemeRetriggerAH(BStatusEnum v) { set(detectionSchemeRetriggerAH, v, null); }

  //endregion Property "detectionSchemeRetriggerAH"

  //region Property "walkThroughModeNH"

  /**
   * Get the walkThroughModeNH property.
   * @see BLMSensor#walkThroughModeNH
   */
  public BStatusBoolean getWalkThroughModeNH() { return (BStatusBoolean)get(walkThroughModeNH); }

  /**
   * Set the walkThroughModeNH property.
   * @see BLMSensor#walkThroughModeNH
   */
  public void setWalkThroughModeNH(BStatusBoolean v) { set(walkThroughModeNH, v, null); }

  //endregion Property "walkThroughModeNH"

  //region Property "walkThroughModeAH"

  /**
   * Get the walkThroughModeAH property.
   * @see BLMSensor#walkThroughModeAH
   */
  public BStatusBoolean getWalkThroughModeAH() { return (BStatusBoolean)get(walkThroughModeAH); }

  /**
   * Set the walkThroughModeAH property.
   * @see BLMSensor#walkThroughModeAH
   */
  public void setWalkThroughModeAH(BStatusBoolean v) { set(walkThroughModeAH, v, null); }

  //endregion Property "walkThroughModeAH"

  //region Property "occSensorType"

  /**
   * Get the occSensorType property.
   * @see BLMSensor#occSensorType
   */
  public BStatusEnum getOccSensorType() { return (BStatusEnum)get(occSensorType); }

  /**
   * Set the occSensorType property.
   * @see BLMSensor#occSensorType
   */
  public void setOccSensorType(BStatusEnum v) { set(occSensorType, v, null); }

  //endregion Property "occSensorType"

  //region Property "detectionLEDs"

  /**
   * Get the detectionLEDs property.
   * @see BLMSensor#detectionLEDs
   */
  public BStatusEnum getDetectionLEDs() { return (BStatusEnum)get(detectionLEDs); }

  /**
   * Set the detectionLEDs property.
   * @see BLMSensor#detectionLEDs
   */
  public void setDetectionLEDs(BStatusEnum v) { set(detectionLEDs, v, null); }

  //endregion Property "detectionLEDs"

  //region Property "presetLevelOn"

  /**
   * Get the presetLevelOn property.
   * @see BLMSensor#presetLevelOn
   */
  public BStatusEnum getPresetLevelOn() { return (BStatusEnum)get(presetLevelOn); }

  /**
   * Set the presetLevelOn property.
   * @see BLMSensor#presetLevelOn
   */
  public void setPresetLevelOn(BStatusEnum v) { set(presetLevelOn, v, null); }

  //endregion Property "presetLevelOn"

  //region Property "presetLevelOff"

  /**
   * Get the presetLevelOff property.
   * @see BLMSensor#presetLevelOff
   */
  public BStatusEnum getPresetLevelOff() { return (BStatusEnum)get(presetLevelOff); }

  /**
   * Set the presetLevelOff property.
   * @see BLMSensor#presetLevelOff
   */
  public void setPresetLevelOff(BStatusEnum v) { set(presetLevelOff, v, null); }

  //endregion Property "presetLevelOff"

  //region Action "updateParameters"

  /**
   * Invoke the updateParameters action.
   * @see BLMSensor#updateParameters
   */
  public void updateParameters() {invoke(updateParameters, null, null); }

  //endregion Action "updateParameters"

  //region Type

  @Override
  public Type getType() { return TYPE; }

  public void changed(Property property, Context context)
  {
    if ( getNumberInRoom() < 1 ) return;

    BWSNetworkBridge bc = getBC();
    if ( ( bc != null ) && isRunning() && bc.getEnabled() && !getBacnetDevice().getStatus().isDown() )
    {
      if ( property == timeDelay )
        {
        if ( bwTimeDelay != null )
          {
          if ( propertyNeedsWrite( property ) ) bwTimeDelay.onChange( context );
          }
        }
      else if ( property == pIRSensitivity )
        {
        if ( bwSensitivityPIR != null )
          {
          if ( propertyNeedsWrite( property ) ) bwSensitivityPIR.onChange( context );
          }
        }
      else if ( property == ultrasonicSensitivity )
        {
        if ( bwSensitivityUltrasonic != null )
          {
          if ( propertyNeedsWrite( property ) ) bwSensitivityUltrasonic.onChange( context );
          }
        }
      else if ( property == description )
        {
        if ( ( bwDescription != null ) && propertyNeedsWrite( property ) ) bwDescription.onChange( context );
        }
      // Handle the extended configuration parameters
      if ( ( context != BacnetWrite.ignore ) && ( context != null ) )
        {
        if ( ( property == detectionLEDs ) || ( property == occSensorType )
          || ( property == walkThroughModeNH ) || ( property == walkThroughModeAH )
          || ( property == timeDelayNH ) || ( property == pIRSensitivityNH ) || ( property == ultrasonicSensitivityNH )
          || ( property == timeDelayAH ) || ( property == pIRSensitivityAH ) || ( property == ultrasonicSensitivityAH )
          || ( property == detectionSchemeTriggerNH ) || ( property == detectionSchemeTriggerAH )
          || ( property == detectionSchemeRetriggerNH ) || ( property == detectionSchemeRetriggerAH )
          || ( property == presetLevelOff ) || ( property == presetLevelOn )
          )
          {
          ( (BStatusValue)get( property ) ).setStatus( BStatus.overridden );
          initTicket();
          writePending = true;
          if ( !isSubscribed() ) lease();
          }
        }
      }
    super.changed( property, context );
  }

  public void removeBacnetWrites()
  {
    }

  public void createBacnetWrites()
  {
    removeBacnetWrites();
    BWSNetworkBridge bc = getBC();
    bwTimeDelay           = new BacnetWrite( this, timeDelay,           bc, 85,    2, getNumberInRoom() + 100 );
    bwSensitivityPIR      = new BacnetWrite( this, pIRSensitivity,      bc, 85,    2, getNumberInRoom() + 200 );
    bwSensitivityUltrasonic = new BacnetWrite( this, ultrasonicSensitivity, bc, 85,    2, getNumberInRoom() + 300 );
    bwDescription         = new BacnetWrite( this, description,         bc, 28,          3, getNumberInRoom() );
    bwDescription.setStringMax( 16 );
  }

  public void subscribed()
    {
    if ( !isRunning() ) return;
    if ( getNumberInRoom() < 1 ) return;
    initTicket();
    super.subscribed();
    }

  public void unsubscribed()
    {
    cancel();
    if ( !isRunning() ) return;
    if ( getNumberInRoom() < 1 ) return;
    super.unsubscribed();
    }

  private final byte [] updateMessage()
      {
      byte [] m = (byte [])settingsMessage.clone();
      boolean changed = false;
      // Reverse the addresses
      IRBMessage.swapSrcDst( m );
      // Set the opcode
      IRBMessage.setFC( m, 0x10 );
      IRBMessage.setSFC( m, 0x67 );
      if ( getDetectionLEDs().getStatus().isOverridden() )
        {
        changed = true;
        boolean b = ( getDetectionLEDs().getValue().getOrdinal() > 0 ) ? true : false;
        IRBMessage.setPayloadBit( m, 1, 2, b );
        getDetectionLEDs().setStatus( BStatus.stale );
        }
      if ( getTimeDelayNH().getStatus().isOverridden() )
        {
        changed = true;
        int i = (int)getTimeDelayNH().getValue();
        IRBMessage.setPayloadInt( m, 5, i );
        getTimeDelayNH().setStatus( BStatus.stale );
        }
      if ( getTimeDelayAH().getStatus().isOverridden() )
        {
        changed = true;
        int i = (int)getTimeDelayAH().getValue();
        IRBMessage.setPayloadInt( m, 9, i );
        getTimeDelayAH().setStatus( BStatus.stale );
        }
      if ( getPIRSensitivityNH().getStatus().isOverridden() )
        {
        changed = true;
        int i = (int)getPIRSensitivityNH().getValue();
        IRBMessage.setPayloadInt( m, 6, i );
        getPIRSensitivityNH().setStatus( BStatus.stale );
        }
      if ( getPIRSensitivityAH().getStatus().isOverridden() )
        {
        changed = true;
        int i = (int)getPIRSensitivityAH().getValue();
        IRBMessage.setPayloadInt( m, 10, i );
        getPIRSensitivityAH().setStatus( BStatus.stale );
        }
      if ( getUltrasonicSensitivityNH().getStatus().isOverridden() )
        {
        changed = true;
        int i = (int)getUltrasonicSensitivityNH().getValue();
        IRBMessage.setPayloadInt( m, 7, i );
        getUltrasonicSensitivityNH().setStatus( BStatus.stale );
        }
      if ( getUltrasonicSensitivityAH().getStatus().isOverridden() )
        {
        changed = true;
        int i = (int)getUltrasonicSensitivityAH().getValue();
        IRBMessage.setPayloadInt( m, 11, i );
        getUltrasonicSensitivityAH().setStatus( BStatus.stale );
        }
      if ( getDetectionSchemeTriggerNH().getStatus().isOverridden() )
        {
        changed = true;
        byte b = (byte)getDetectionSchemeTriggerNH().getValue().getOrdinal();
        IRBMessage.setPayloadByte( m, 8, b, (byte)0x03 );
        getDetectionSchemeTriggerNH().setStatus( BStatus.stale );
        }
      if ( getDetectionSchemeTriggerAH().getStatus().isOverridden() )
        {
        changed = true;
        byte b = (byte)getDetectionSchemeTriggerAH().getValue().getOrdinal();
        IRBMessage.setPayloadByte( m, 12, b, (byte)0x03 );
        getDetectionSchemeTriggerAH().setStatus( BStatus.stale );
        }
      if ( getDetectionSchemeRetriggerNH().getStatus().isOverridden() )
        {
        changed = true;
        byte b = (byte)( getDetectionSchemeRetriggerNH().getValue().getOrdinal() << 2 );
        IRBMessage.setPayloadByte( m, 8, b, (byte)0x0c );
        getDetectionSchemeRetriggerNH().setStatus( BStatus.stale );
        }
      if ( getDetectionSchemeRetriggerAH().getStatus().isOverridden() )
        {
        changed = true;
        byte b = (byte)( getDetectionSchemeRetriggerAH().getValue().getOrdinal() << 2 );
        IRBMessage.setPayloadByte( m, 12, b, (byte)0x0c );
        getDetectionSchemeRetriggerAH().setStatus( BStatus.stale );
        }
      if ( getWalkThroughModeNH().getStatus().isOverridden() )
        {
        changed = true;
        IRBMessage.setPayloadBit( m, 8, 4, getWalkThroughModeNH().getValue() );
        getWalkThroughModeNH().setStatus( BStatus.stale );
        }
      if ( getWalkThroughModeAH().getStatus().isOverridden() )
        {
        changed = true;
        IRBMessage.setPayloadBit( m, 12, 4, getWalkThroughModeAH().getValue() );
        getWalkThroughModeAH().setStatus( BStatus.stale );
        }
      if ( getPresetLevelOn().getStatus().isOverridden() )
        {
        changed = true;
        IRBMessage.setPayloadInt( m, 2, getPresetLevelOn().getValue().getOrdinal() );
        getPresetLevelOn().setStatus( BStatus.stale );
        }
      if ( getPresetLevelOff().getStatus().isOverridden() )
        {
        changed = true;
        IRBMessage.setPayloadInt( m, 3, getPresetLevelOff().getValue().getOrdinal() );
        getPresetLevelOff().setStatus( BStatus.stale );
        }
      if ( changed )
        {
        // Flag the changed settings in bit 0 of payload byte 4
        IRBMessage.setPayloadBit( m, 4, 0, true );
        return m;
        }
      return null;
      }

  public void loadExtendedParameters( byte [] m )
      {
      settingsMessage = m;
      BStatus status = BStatus.ok;
      if ( m.length >= 9 )
        {
        // Get the occupancy sensor type
        int t = (int)( m[15] & 0x03 );
        if ( !getOccSensorType().getStatus().isOverridden() )
          {
          switch ( t )
            {
            case 0: set( occSensorType, BStatusEnum.make( BOccSensorType.passiveInfrared ), BacnetWrite.ignore ); break;
            case 1: set( occSensorType, BStatusEnum.make( BOccSensorType.ultrasonic ), BacnetWrite.ignore ); break;
            case 3: set( occSensorType, BStatusEnum.make( BOccSensorType.dualTech ), BacnetWrite.ignore ); break;
            }
          }
        getOccSensorType().setStatus( status );

        if ( !getDetectionLEDs().getStatus().isOverridden() )
          {
          boolean b = IRBMessage.getPayloadBit( m, 1, 2 );
          set( detectionLEDs, BStatusEnum.make( b ? BEnableType.enabled : BEnableType.disabled ), BacnetWrite.ignore );
          }

        if ( !getPresetLevelOn().getStatus().isOverridden() )
          {
          int i = IRBMessage.getPayloadInt( m, 2 );
          set( presetLevelOn, BStatusEnum.make( BDynamicEnum.make( i ) ), BacnetWrite.ignore );
          }

        if ( !getPresetLevelOff().getStatus().isOverridden() )
          {
          int i = IRBMessage.getPayloadInt( m, 3 );
          set( presetLevelOff, BStatusEnum.make( BDynamicEnum.make( i ) ), BacnetWrite.ignore );
          }

        if ( !getTimeDelayNH().getStatus().isOverridden() )
          {
          int i = IRBMessage.getPayloadInt( m, 5 );
          set( timeDelayNH, new BStatusNumeric( i ), BacnetWrite.ignore );
          }

        if ( !getPIRSensitivityNH().getStatus().isOverridden() )
          {
          int i = IRBMessage.getPayloadInt( m, 6 );
          set( pIRSensitivityNH, new BStatusNumeric( i ), BacnetWrite.ignore );
          }

        if ( !getUltrasonicSensitivityNH().getStatus().isOverridden() )
          {
          int i = IRBMessage.getPayloadInt( m, 7 );
          set( ultrasonicSensitivityNH, new BStatusNumeric( i ), BacnetWrite.ignore );
          }

        if ( !getDetectionSchemeTriggerNH().getStatus().isOverridden() )
          {
          int i = IRBMessage.getPayloadInt( m, 8, 2, 0 );
          set( detectionSchemeTriggerNH, BStatusEnum.make( BDetectionScheme.make( i ) ), BacnetWrite.ignore );
          }

        if ( !getDetectionSchemeRetriggerNH().getStatus().isOverridden() )
          {
          int i = IRBMessage.getPayloadInt( m, 8, 2, 2 );
          set( detectionSchemeRetriggerNH, BStatusEnum.make( BDetectionScheme.make( i ) ), BacnetWrite.ignore );
          }

        if ( !getWalkThroughModeNH().getStatus().isOverridden() )
          {
          boolean b = IRBMessage.getPayloadBit( m, 8, 4 );
          set( walkThroughModeNH, new BStatusBoolean( b ), BacnetWrite.ignore );
          }
        }
      if ( m.length >= 12 )
        {
        if ( !getTimeDelayAH().getStatus().isOverridden() )
          {
          int i = IRBMessage.getPayloadInt( m, 9 );
          set( timeDelayAH, new BStatusNumeric( i ), BacnetWrite.ignore );
          }

        if ( !getPIRSensitivityAH().getStatus().isOverridden() )
          {
          int i = IRBMessage.getPayloadInt( m, 10 );
          set( pIRSensitivityAH, new BStatusNumeric( i ), BacnetWrite.ignore );
          }

        if ( !getUltrasonicSensitivityAH().getStatus().isOverridden() )
          {
          int i = IRBMessage.getPayloadInt( m, 11 );
          set( ultrasonicSensitivityAH, new BStatusNumeric( i ), BacnetWrite.ignore );
          }

        if ( !getDetectionSchemeTriggerAH().getStatus().isOverridden() )
          {
          int i = IRBMessage.getPayloadInt( m, 12, 2, 0 );
          set( detectionSchemeTriggerAH, BStatusEnum.make( BDetectionScheme.make( i ) ), BacnetWrite.ignore );
          }

        if ( !getDetectionSchemeRetriggerAH().getStatus().isOverridden() )
          {
          int i = IRBMessage.getPayloadInt( m, 12, 2, 2 );
          set( detectionSchemeRetriggerAH, BStatusEnum.make( BDetectionScheme.make( i ) ), BacnetWrite.ignore );
          }

        if ( !getWalkThroughModeAH().getStatus().isOverridden() )
          {
          boolean b = IRBMessage.getPayloadBit( m, 12, 4 );
          set( walkThroughModeAH, new BStatusBoolean( b ), BacnetWrite.ignore );
          }
        }
      }

  // Preset tags and ordinals
  public static int [] PresetOnOrdinals = {
    0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
    11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
    21, 22, 23, 24, 25, 26, 27, 28, 29, 30,
    31, 32, 33, 34, 35, 36, 37, 38, 39, 40,
    41, 42, 43, 44, 45, 46, 47, 48, 49, 50,
    51, 52, 53, 54, 55, 56, 57, 58, 59, 60,
    61, 62, 63, 64, 65, 66, 67, 68, 69, 70,
    71, 72, 73, 74, 75, 76, 77, 78, 79, 80,
    81, 82, 83, 84, 85, 86, 87, 88, 89, 90,
    91, 92, 93, 94, 95, 96, 97, 98, 99, 100,
    240
    };
  public static String [] PresetOnTags = {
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
    };

  public static int [] PresetOffOrdinals = {
    0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
    11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
    21, 22, 23, 24, 25, 26, 27, 28, 29, 30,
    31, 32, 33, 34, 35, 36, 37, 38, 39, 40,
    41, 42, 43, 44, 45, 46, 47, 48, 49, 50,
    51, 52, 53, 54, 55, 56, 57, 58, 59, 60,
    61, 62, 63, 64, 65, 66, 67, 68, 69, 70,
    71, 72, 73, 74, 75, 76, 77, 78, 79, 80,
    81, 82, 83, 84, 85, 86, 87, 88, 89, 90,
    91, 92, 93, 94, 95, 96, 97, 98, 99, 100,
    255
    };
  public static String [] PresetOffTags = {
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
    };

  private byte [] settingsMessage;
  private boolean writePending;

  private BacnetWrite bwTimeDelay;
  private BacnetWrite bwSensitivityPIR;
  private BacnetWrite bwSensitivityUltrasonic;
  private BacnetWrite bwDescription;

  Clock.Ticket timer;

  // Handle messages received from the IRBComm
  public void ReceiveMessage( byte [] message )
      {
      int fc = IRBMessage.getFC( message );
      int sfc = IRBMessage.getSFC( message );
      if ( BIRBComm.findIRBComm().getDebugMode() )
        {
        log.message( "Received message(" + fc + "-" + sfc + "):" + IRBMessage.getHex( message ) );
        }
      if ( ( fc == 80 ) && ( sfc == 0 ) )
        {
        // Find the message to which this one is associated
        int seq = IRBMessage.getSequenceNumber( message );
        IRBMessageQueueRecord mqr = getBC().getMessageQueueRecord( seq, fc );
        if ( mqr != null )
          {
          if ( mqr.getSpecialFunctionCode() == 0x67 )
            {
            // Extract the fields for the extended configuration parameters
            loadExtendedParameters( message );
            // Am I trying to write one of these parameters?
            if ( writePending && ( settingsMessage != null ) )
              {
              writePending = false;
              byte [] update = updateMessage();
              // Send it if needed
              if ( update != null )
                {
                getBC().sendMessage( update, false );
                settingsMessage = null;
                }
              }
            }
          }
        }

      // If I haven't been modified then cancel the timer otherwise it
      // will constantly refresh.
      if ( !writePending )
        {
        if( !isOverridden( this ) && !isStale( this ) )
          {
          cancel();
          }
        }
      }
  
  // This is the callback used by the periodic clock timer.  It is used 
  // to read the device parameters periodically from the sensor.  That 
  // way, if they are changed at the sensor itself the driver will 
  // eventually show the changed parameters.
  public void doUpdateParameters()
      {
      if ( getBC().isDisabled() ) return;
      byte [] m = IRBMessage.makeGetParameters( getSerialNumber(), 0x67 );
      getBC().sendMessage( m, true );
      }

  // Initialize the ticket
  public void initTicket()
      {
      if ( !isRunning() ) return;

      if ( timer != null )
        {
        timer.cancel();
        timer = null;
        }
      timer = Clock.schedulePeriodically( this, BRelTime.make( BIRBComm.REFRESH_TIMER ), updateParameters, null );
      Clock.schedule( this, BRelTime.make( BIRBComm.UPDATE_TIMER ), updateParameters, null );
      }

  // Cancel the refresh timer and drop the cached settings message
  public void cancel()
      {
      if ( timer != null )
        {
        timer.cancel();
        timer = null;
        }
      settingsMessage = null;
      }

  //region Property "numberInRoom"

  /**
   * Slot for the {@code numberInRoom} property.
   * @see BLMSensor#numberInRoom
   */
  public static final Property numberInRoom = newProperty(1, 0, null);

  //endregion Property "numberInRoom"

  //region Property "detectionState"

  /**
   * Slot for the {@code detectionState} property.
   * @see BLMSensor#detectionState
   */
  public static final Property detectionState = newProperty(10, new BStatusBoolean(false, BStatus.stale), BFacets.makeBoolean( "Occupied", "Unoccupied" ));

  //endregion Property "detectionState"

  //region Property "timeDelay"

  /**
   * Slot for the {@code timeDelay} property.
   * @see BLMSensor#timeDelay
   */
  public static final Property timeDelay = newProperty(10, new BStatusNumeric(0.0, BStatus.stale), BFacets.makeNumeric( UnitDatabase.getUnit( "minute" ), 0, 0.0, 31.0 ));

  //endregion Property "timeDelay"

  //region Property "pIRSensitivity"

  /**
   * Slot for the {@code pIRSensitivity} property.
   * @see BLMSensor#pIRSensitivity
   */
  public static final Property pIRSensitivity = newProperty(10, new BStatusNumeric(0.0, BStatus.stale), BFacets.makeNumeric( UnitDatabase.getUnit( "percent" ), 0, 0.0, 100.0 ));

  //endregion Property "pIRSensitivity"

  //region Property "ultrasonicSensitivity"

  /**
   * Slot for the {@code ultrasonicSensitivity} property.
   * @see BLMSensor#ultrasonicSensitivity
   */
  public static final Property ultrasonicSensitivity = newProperty(10, new BStatusNumeric(0.0, BStatus.stale), BFacets.makeNumeric( UnitDatabase.getUnit( "percent" ), 0, 0.0, 100.0 ));

  //endregion Property "ultrasonicSensitivity"

  //region Property "timeDelayNH"

  /**
   * Slot for the {@code timeDelayNH} property.
   * @see BLMSensor#timeDelayNH
   */
  public static final Property timeDelayNH = newProperty(10, new BStatusNumeric(0.0, BStatus.stale), BFacets.makeNumeric( UnitDatabase.getUnit( "minute" ), 0, 0.0, 31.0 ));

  //endregion Property "timeDelayNH"

  //region Property "timeDelayAH"

  /**
   * Slot for the {@code timeDelayAH} property.
   * @see BLMSensor#timeDelayAH
   */
  public static final Property timeDelayAH = newProperty(10, new BStatusNumeric(0.0, BStatus.stale), BFacets.makeNumeric( UnitDatabase.getUnit( "minute" ), 0, 0.0, 31.0 ));

  //endregion Property "timeDelayAH"

  //region Property "pIRSensitivityNH"

  /**
   * Slot for the {@code pIRSensitivityNH} property.
   * @see BLMSensor#pIRSensitivityNH
   */
  public static final Property pIRSensitivityNH = newProperty(10, new BStatusNumeric(0.0, BStatus.stale), BFacets.makeNumeric( UnitDatabase.getUnit( "percent" ), 0, 0.0, 100.0 ));

  //endregion Property "pIRSensitivityNH"

  //region Property "pIRSensitivityAH"

  /**
   * Slot for the {@code pIRSensitivityAH} property.
   * @see BLMSensor#pIRSensitivityAH
   */
  public static final Property pIRSensitivityAH = newProperty(10, new BStatusNumeric(0.0, BStatus.stale), BFacets.makeNumeric( UnitDatabase.getUnit( "percent" ), 0, 0.0, 100.0 ));

  //endregion Property "pIRSensitivityAH"

  //region Property "ultrasonicSensitivityNH"

  /**
   * Slot for the {@code ultrasonicSensitivityNH} property.
   * @see BLMSensor#ultrasonicSensitivityNH
   */
  public static final Property ultrasonicSensitivityNH = newProperty(10, new BStatusNumeric(0.0, BStatus.stale), BFacets.makeNumeric( UnitDatabase.getUnit( "percent" ), 0, 0.0, 100.0 ));

  //endregion Property "ultrasonicSensitivityNH"

  //region Property "ultrasonicSensitivityAH"

  /**
   * Slot for the {@code ultrasonicSensitivityAH} property.
   * @see BLMSensor#ultrasonicSensitivityAH
   */
  public static final Property ultrasonicSensitivityAH = newProperty(10, new BStatusNumeric(0.0, BStatus.stale), BFacets.makeNumeric( UnitDatabase.getUnit( "percent" ), 0, 0.0, 100.0 ));

  //endregion Property "ultrasonicSensitivityAH"

  //region Property "detectionSchemeTriggerNH"

  /**
   * Slot for the {@code detectionSchemeTriggerNH} property.
   * @see BLMSensor#detectionSchemeTriggerNH
   */
  public static final Property detectionSchemeTriggerNH = newProperty(10, new BStatusEnum(BDetectionScheme.both, BStatus.stale), BFacets.makeEnum(BEnumRange.make(BDetectionScheme.TYPE)));

  //endregion Property "detectionSchemeTriggerNH"

  //region Property "detectionSchemeTriggerAH"

  /**
   * Slot for the {@code detectionSchemeTriggerAH} property.
   * @see BLMSensor#detectionSchemeTriggerAH
   */
  public static final Property detectionSchemeTriggerAH = newProperty(10, new BStatusEnum(BDetectionScheme.both, BStatus.stale), BFacets.makeEnum(BEnumRange.make(BDetectionScheme.TYPE)));

  //endregion Property "detectionSchemeTriggerAH"

  //region Property "detectionSchemeRetriggerNH"

  /**
   * Slot for the {@code detectionSchemeRetriggerNH} property.
   * @see BLMSensor#detectionSchemeRetriggerNH
   */
  public static final Property detectionSchemeRetriggerNH = newProperty(10, new BStatusEnum(BDetectionScheme.either, BStatus.stale), BFacets.makeEnum(BEnumRange.make(BDetectionScheme.TYPE)));

  //endregion Property "detectionSchemeRetriggerNH"

  //region Property "detectionSchemeRetriggerAH"

  /**
   * Slot for the {@code detectionSchemeRetriggerAH} property.
   * @see BLMSensor#detectionSchemeRetriggerAH
   */
  public static final Property detectionSchemeRetriggerAH = newProperty(10, new BStatusEnum(BDetectionScheme.either, BStatus.stale), BFacets.makeEnum(BEnumRange.make(BDetectionScheme.TYPE)));

  //endregion Property "detectionSchemeRetriggerAH"

  //region Property "walkThroughModeNH"

  /**
   * Slot for the {@code walkThroughModeNH} property.
   * @see BLMSensor#walkThroughModeNH
   */
  public static final Property walkThroughModeNH = newProperty(10, new BStatusBoolean(false, BStatus.stale), BFacets.makeBoolean( "Enabled", "Disabled" ));

  //endregion Property "walkThroughModeNH"

  //region Property "walkThroughModeAH"

  /**
   * Slot for the {@code walkThroughModeAH} property.
   * @see BLMSensor#walkThroughModeAH
   */
  public static final Property walkThroughModeAH = newProperty(10, new BStatusBoolean(false, BStatus.stale), BFacets.makeBoolean( "Enabled", "Disabled" ));

  //endregion Property "walkThroughModeAH"

  //region Property "occSensorType"

  /**
   * Slot for the {@code occSensorType} property.
   * @see BLMSensor#occSensorType
   */
  public static final Property occSensorType = newProperty(10, new BStatusEnum(BOccSensorType.passiveInfrared, BStatus.stale), BFacets.makeEnum(BEnumRange.make(BOccSensorType.TYPE)));

  //endregion Property "occSensorType"

  //region Property "detectionLEDs"

  /**
   * Slot for the {@code detectionLEDs} property.
   * @see BLMSensor#detectionLEDs
   */
  public static final Property detectionLEDs = newProperty(10, new BStatusEnum(BEnableType.enabled, BStatus.stale), BFacets.makeEnum(BEnumRange.make(BEnableType.TYPE)));

  //endregion Property "detectionLEDs"

  //region Property "presetLevelOn"

  /**
   * Slot for the {@code presetLevelOn} property.
   * @see BLMSensor#presetLevelOn
   */
  public static final Property presetLevelOn = newProperty(10, new BStatusEnum(BDynamicEnum.make(100), BStatus.stale), BFacets.makeEnum(BEnumRange.make(PresetOnOrdinals, PresetOnTags)));

  //endregion Property "presetLevelOn"

  //region Property "presetLevelOff"

  /**
   * Slot for the {@code presetLevelOff} property.
   * @see BLMSensor#presetLevelOff
   */
  public static final Property presetLevelOff = newProperty(10, new BStatusEnum(BDynamicEnum.make(0), BStatus.stale), BFacets.makeEnum(BEnumRange.make(PresetOffOrdinals, PresetOffTags)));

  //endregion Property "presetLevelOff"

  //region Action "updateParameters"

  /**
   * Slot for the {@code updateParameters} action.
   * @see BLMSensor#updateParameters()
   */
  public static final Action updateParameters = newAction(16, null);

  //endregion Action "updateParameters"

  private final void initFields()
  {
    settingsMessage = null;
    writePending = false;
    bwTimeDelay = null;
    bwSensitivityPIR = null;
    bwSensitivityUltrasonic = null;
    bwDescription = null;
    timer = null;
  }

  public BLMSensor() { initFields(); }

  public BLMSensor( int device, int serial, int address )
  {
    super( device, serial, address );
    initFields();
  }

  public static final Type TYPE = Sys.loadType( BLMSensor.class );

  public static final Log log = Log.getLog( "BLMSensor" );
}
