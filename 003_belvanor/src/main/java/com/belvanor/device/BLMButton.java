package com.belvanor.device;

import com.belvanor.enums.BButtonMomentaryModeType;
import com.belvanor.enums.BButtonOperationModeType;
import com.belvanor.enums.BMomentaryModeType;
import com.belvanor.enums.BNetworkBtnSelector;
import com.belvanor.enums.BSceneBtnSelector;
import com.belvanor.irb.IRBMessage;
import com.belvanor.service.BIRBComm;
import com.belvanor.service.BSegManBacnet;
import com.belvanor.util.BacnetWrite;
import com.belvanor.util.NetworkGroups;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.log.Log;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This class is a Baja wrapper component around a lighting control button.
 *
 */
public class BLMButton extends BComponent implements Displayable {


  ////////////////////////////////////////////////////////////////
// num
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code num} property.
   * The Number is the value that indicates which button of the switch this is.
   *
   * @see com.belvanor.device.BLMButton#getNum
   * @see com.belvanor.device.BLMButton#setNum
   */
  public static final Property num = newProperty(Flags.READONLY, 0, null);

  /**
   * Get the {@code num} property.
   * The Number is the value that indicates which button of the switch this is.
   *
   * @see com.belvanor.device.BLMButton#num
   */
  public int getNum() {
    return getInt(num);
  }

  /**
   * Set the {@code num} property.
   * The Number is the value that indicates which button of the switch this is.
   *
   * @see com.belvanor.device.BLMButton#num
   */
  public void setNum(int v) {
    setInt(num, v, null);
  }

  ////////////////////////////////////////////////////////////////
// deviceName
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code deviceName} property.
   * The Device Name is the user definable name for the button.
   *
   * @see com.belvanor.device.BLMButton#getDeviceName
   * @see com.belvanor.device.BLMButton#setDeviceName
   */
  public static final Property deviceName = newProperty(0, "Button", null);

  /**
   * Get the {@code deviceName} property.
   * The Device Name is the user definable name for the button.
   *
   * @see com.belvanor.device.BLMButton#deviceName
   */
  public String getDeviceName() {
    return getString(deviceName);
  }

  /**
   * Set the {@code deviceName} property.
   * The Device Name is the user definable name for the button.
   *
   * @see com.belvanor.device.BLMButton#deviceName
   */
  public void setDeviceName(String v) {
    setString(deviceName, v, null);
  }

  ////////////////////////////////////////////////////////////////
// deviceType
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code deviceType} property.
   * The Device Type is the device subclass for this object.This is a string containing key/value pairs
   * used for searching.
   *
   * @see com.belvanor.device.BLMButton#getDeviceType
   * @see com.belvanor.device.BLMButton#setDeviceType
   */
  public static final Property deviceType = newProperty(Flags.READONLY, "BUTTON", null);

  /**
   * Get the {@code deviceType} property.
   * The Device Type is the device subclass for this object.This is a string containing key/value pairs
   * used for searching.
   *
   * @see com.belvanor.device.BLMButton#deviceType
   */
  public String getDeviceType() {
    return getString(deviceType);
  }

  /**
   * Set the {@code deviceType} property.
   * The Device Type is the device subclass for this object.This is a string containing key/value pairs
   * used for searching.
   *
   * @see com.belvanor.device.BLMButton#deviceType
   */
  public void setDeviceType(String v) {
    setString(deviceType, v, null);
  }

  ////////////////////////////////////////////////////////////////
// description
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code description} property.
   * The Description is a 0-16 character string that can be used for identification or searching.
   *
   * @see com.belvanor.device.BLMButton#getDescription
   * @see com.belvanor.device.BLMButton#setDescription
   */
  public static final Property description = newProperty(0, "", null);

  /**
   * Get the {@code description} property.
   * The Description is a 0-16 character string that can be used for identification or searching.
   *
   * @see com.belvanor.device.BLMButton#description
   */
  public String getDescription() {
    return getString(description);
  }

  /**
   * Set the {@code description} property.
   * The Description is a 0-16 character string that can be used for identification or searching.
   *
   * @see com.belvanor.device.BLMButton#description
   */
  public void setDescription(String v) {
    setString(description, v, null);
  }

  ////////////////////////////////////////////////////////////////
// state
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code state} property.
   * The State is the current state of the device (ON or OFF).
   *
   * @see com.belvanor.device.BLMButton#getState
   * @see com.belvanor.device.BLMButton#setState
   */
  public static final Property state = newProperty(Flags.TRANSIENT | Flags.SUMMARY, new
    BStatusBoolean(false, BStatus.stale), BFacets.makeBoolean("On", "Off"));

  /**
   * Get the {@code state} property.
   * The State is the current state of the device (ON or OFF).
   *
   * @see com.belvanor.device.BLMButton#state
   */
  public BStatusBoolean getState() {
    return (BStatusBoolean) get(state);
  }

  /**
   * Set the {@code state} property.
   * The State is the current state of the device (ON or OFF).
   *
   * @see com.belvanor.device.BLMButton#state
   */
  public void setState(BStatusBoolean v) {
    set(state, v, null);
  }

  ////////////////////////////////////////////////////////////////
// operationMode
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code operationMode} property.
   * button emulation/configuration
   *
   * @see com.belvanor.device.BLMButton#getOperationMode
   * @see com.belvanor.device.BLMButton#setOperationMode
   */
  public static final Property operationMode = newProperty(Flags.READONLY, BButtonOperationModeType
                                                                                     .unknown,
                                                           BFacets.makeEnum(BEnumRange.make
                                                                                     (BButtonOperationModeType.TYPE)));

  /**
   * Get the {@code operationMode} property.
   * button emulation/configuration
   *
   * @see com.belvanor.device.BLMButton#operationMode
   */
  public BEnum getOperationMode() {
    return (BEnum) get(operationMode);
  }

  /**
   * Set the {@code operationMode} property.
   * button emulation/configuration
   *
   * @see com.belvanor.device.BLMButton#operationMode
   */
  public void setOperationMode(BEnum v) {
    set(operationMode, v, null);
  }

  ////////////////////////////////////////////////////////////////
// momentaryMode
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code momentaryMode} property.
   * button function (on, toggle, dim up, etc)
   *
   * @see com.belvanor.device.BLMButton#getMomentaryMode
   * @see com.belvanor.device.BLMButton#setMomentaryMode
   */
  public static final Property momentaryMode = newProperty(Flags.TRANSIENT | Flags.HIDDEN, BButtonMomentaryModeType.onOff,
                                                           BFacets.makeEnum(BEnumRange.make
                                                                                     (BButtonMomentaryModeType.TYPE)));

  /**
   * Get the {@code momentaryMode} property.
   * button function (on, toggle, dim up, etc)
   *
   * @see com.belvanor.device.BLMButton#momentaryMode
   */
  public BEnum getMomentaryMode() {
    return (BEnum) get(momentaryMode);
  }

  /**
   * Set the {@code momentaryMode} property.
   * button function (on, toggle, dim up, etc)
   *
   * @see com.belvanor.device.BLMButton#momentaryMode
   */
  public void setMomentaryMode(BEnum v) {
    set(momentaryMode, v, null);
  }

  ////////////////////////////////////////////////////////////////
// networkGroupID
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code networkGroupID} property.
   * Network Group assigned to the button/switch
   *
   * @see com.belvanor.device.BLMButton#getNetworkGroupID
   * @see com.belvanor.device.BLMButton#setNetworkGroupID
   */
  public static final Property networkGroupID = newProperty(Flags.READONLY, 0, null);

  /**
   * Get the {@code networkGroupID} property.
   * Network Group assigned to the button/switch
   *
   * @see com.belvanor.device.BLMButton#networkGroupID
   */
  public int getNetworkGroupID() {
    return getInt(networkGroupID);
  }

  /**
   * Set the {@code networkGroupID} property.
   * Network Group assigned to the button/switch
   *
   * @see com.belvanor.device.BLMButton#networkGroupID
   */
  public void setNetworkGroupID(int v) {
    setInt(networkGroupID, v, null);
  }

  ////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code updateButtonMode} action.
   * Update button to current mode
   *
   * @see com.belvanor.device.BLMButton#updateButtonMode()
   */
  public static final Action updateButtonMode = newAction(Flags.ASYNC, null);

  /**
   * Invoke the {@code updateButtonMode} action.
   * Update button to current mode
   *
   * @see com.belvanor.device.BLMButton#updateButtonMode
   */
  public void updateButtonMode() {
    invoke(updateButtonMode, null, null);
  }

  /**
   * Slot for the {@code makeNetworkButton} action.
   * make Network Button
   *
   * @see com.belvanor.device.BLMButton#makeNetworkButton(BNetworkBtnSelector parameter)
   */
  public static final Action makeNetworkButton = newAction(Flags.ASYNC, new BNetworkBtnSelector
                                                                                  (), null);

  /**
   * Invoke the {@code makeNetworkButton} action.
   * make Network Button
   *
   * @see com.belvanor.device.BLMButton#makeNetworkButton
   */
  public void makeNetworkButton(BNetworkBtnSelector parameter) {
    invoke(makeNetworkButton, parameter, null);
  }

  /**
   * Slot for the {@code makeSceneButton} action.
   * make Scene Button
   *
   * @see com.belvanor.device.BLMButton#makeSceneButton(BSceneBtnSelector parameter)
   */
  public static final Action makeSceneButton = newAction(Flags.ASYNC, new BSceneBtnSelector(),
                                                         null);

  /**
   * Invoke the {@code makeSceneButton} action.
   * make Scene Button
   *
   * @see com.belvanor.device.BLMButton#makeSceneButton
   */
  public void makeSceneButton(BSceneBtnSelector parameter) {
    invoke(makeSceneButton, parameter, null);
  }

  /**
   * Slot for the {@code makeLoadButton} action.
   * make Load Button
   *
   * @see com.belvanor.device.BLMButton#makeLoadButton(BMomentaryModeType parameter)
   */
  public static final Action makeLoadButton = newAction(Flags.ASYNC, BMomentaryModeType.toggle,
                                                        null);

  /**
   * Invoke the {@code makeLoadButton} action.
   * make Load Button
   *
   * @see com.belvanor.device.BLMButton#makeLoadButton
   */
  public void makeLoadButton(BMomentaryModeType parameter) {
    invoke(makeLoadButton, parameter, null);
  }

  /**
   * Slot for the {@code updateParameters} action.
   * load button parameters
   *
   * @see com.belvanor.device.BLMButton#updateParameters()
   */
  public static final Action updateParameters = newAction(Flags.ASYNC, null);

  /**
   * Invoke the {@code updateParameters} action.
   * load button parameters
   *
   * @see com.belvanor.device.BLMButton#updateParameters
   */
  public void updateParameters() {
    invoke(updateParameters, null, null);
  }

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BLMButton.class);

  //region Fields
  public static final Context ignore = new BasicContext()
  {
    public final boolean equals(Object other) { return this == other; }
    public final String toString() { return "BacnetWrite.ignore"; }
  };

  public static final Log log = Log.getLog("com.belvanor.device");

  private boolean changeMode;
  private BacnetWrite bwDescription;
  private BacnetWrite bwState;

  boolean activatingLinks;
//endregion Fields

  public BBacnetDevice getBacnetDevice()
  {return BLMDevice.getBacnetDevice(this);}

  public BWSNetworkBridge getBC()
  {
    return BLMDevice.getBC(this);
  }

  public void stopped() throws Exception
  {
    removeBacnetWrites();
    super.stopped();
  }

  public void started() throws Exception
  {
    super.started();
    BWSNetworkBridge bc = getBC();
    bc.activateLinks(this, false);
    createBacnetWrites();
  }

  /**
   * Convert the BACnet operation mode and scene values to a button operation mode.
   *
   * @param operationMode The operation mode value read from the device
   * @param scene The scene/load table option value read from the device
   */
  public static BButtonOperationModeType decodeOperationMode(int operationMode, int scene) {
    if (operationMode < 0x50 && operationMode > 0x3F)
      //Is a switchlink button
      operationMode = operationMode - 0x40;

    switch (operationMode) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
        return BButtonOperationModeType.make(operationMode);
      case 0xEE:
      case 0xEF:
        return BButtonOperationModeType.make(0xEE);
      case 0xFE:
      case 0xFF:
        switch (scene) {
          case 29:
          case 30:
          case 31:
            return BButtonOperationModeType.make(scene);
          case 8:
            return BButtonOperationModeType.load;
          default:
            return BButtonOperationModeType.unknown;
        }
    }
    return BButtonOperationModeType.unknown;
  }

  public void doUpdateButtonMode() {
    BLMSwitch parent = (BLMSwitch)getParent();
    BBacnetObjectIdentifier oid = BBacnetObjectIdentifier.make(3, parent.getNumberInRoom()*100+this.getNum());
    int operationMode = BacnetWrite.readBACnetUnsigned(getBC().getAddress(), oid, 10702);
    int scene = BacnetWrite.readBACnetUnsigned(getBC().getAddress(), oid, 10709);
    int momentyMode = BacnetWrite.readBACnetUnsigned(getBC().getAddress(), oid, 10708);

    //validate MomentaryMode
    BButtonMomentaryModeType momentyModeType;
    try {
      momentyModeType = BButtonMomentaryModeType.make(momentyMode);
    } catch (Exception e)
    {
      BLMButton.log.error("Invalid Momenty Mode for Button:"+this.getNum()+" momentaryMode:"+momentyMode);
      return;
    }
    //Set the property for momentaryMode
    int oldNetworkGroup = this.getNetworkGroupID();
    this.initTicket();
    this.setMomentaryMode(momentyModeType);
    //Set the property for operationMode and networkGroupId
    BButtonOperationModeType operationModeType = BLMButton.decodeOperationMode(operationMode, scene);
    if (operationModeType == BButtonOperationModeType.networkGroup) {
      //read network group
      int networkGroup = BacnetWrite.readBACnetUnsigned(getBC().getAddress(), oid, 10103);
      this.setNetworkGroupID(networkGroup);
    } else {
      this.setNetworkGroupID(0);
    }
    this.changeOperationMode(operationModeType);

    //Remove Item from Group
    if ( oldNetworkGroup != 0 && operationModeType != BButtonOperationModeType.networkGroup )
    {
      //device no longer belongs to a network group
      //remove it
      BLMButton.log.message("verifyNetworkGroup "+oldNetworkGroup);
      NetworkGroups.verifyNetworkGroup(oldNetworkGroup);
    }

  }

  public void sendNetworkGroupIDtoDevice(int newID) {
    BLMSwitch parent = (BLMSwitch)getParent();
    BBacnetObjectIdentifier oid = BBacnetObjectIdentifier.make(3, parent.getNumberInRoom()*100+this.getNum());
    //write network group
    BacnetWrite.writeBACnetUnsigned(getBC().getAddress(), oid, 10103, -1, newID);
  }

  protected void changeOperationMode(BEnum newOperationMode) {
    this.setOperationMode(newOperationMode);
  }

  @Override
  public void changed(Property property, Context context)
  {
    BWSNetworkBridge bc = getBC();
    if( bc != null && isRunning() && bc.getEnabled() && !getBacnetDevice().getStatus().isDown() )
    {
      if (property == state && bwState != null)
      {
        if (context != ignore && !activatingLinks)
        {
          //propagate the state change to the network group
          if (this.getOperationMode() == BButtonOperationModeType.networkGroup )
            NetworkGroups.changeGroupState(this.getNetworkGroupID(), this.getState());
          if (BLMDevice.propertyNeedsWrite(this, property)) bwState.onChange(context);
        }
      }
      else if (property == description && bwDescription != null)
      {
        if (!activatingLinks && BLMDevice.propertyNeedsWrite(this, property))
          bwDescription.onChange(context);
      }
      else if (property == operationMode) {
        if (this.getOperationMode() != BButtonOperationModeType.networkGroup) {
          this.setNetworkGroupID(0);
        } else {
          this.getBC().activateUPT();
          NetworkGroups.getNetworkGroup(this.getNetworkGroupID());
        }
      }
    }

    //Now also run default Changed methods
    super.changed(property, context);
  }

  private void removeBacnetWrites()
  {
  }

  /**
   * Create bacnet writes
   */
  public void createBacnetWrites()
  {
    removeBacnetWrites();
    BWSNetworkBridge bc = getBC();
    BLMSwitch parent = (BLMSwitch)getParent();
    bwDescription = new BacnetWrite(this, description, bc, 28, 3, parent.getNumberInRoom()*100+this.getNum());
    bwDescription.setStringMax(16);
    bwState = new BacnetWrite(this, state, bc, 85, 3, parent.getNumberInRoom()*100+this.getNum(), true);
  }

  public void subscribed()
  {
    if( !isRunning() ) return;
    BWSNetworkBridge bc = getBC();
    activatingLinks = true;
    bc.activateLinks(this, true);
    activatingLinks = false;
  }

  public void unsubscribed()
  {
    if( !isRunning() ) return;
    activatingLinks = true;
    BWSNetworkBridge bc = getBC();
    bc.activateLinks(this, false);
    activatingLinks = false;
  }


  //region Button Specific Implementation
  public void doMakeSceneButton(BSceneBtnSelector scene) {
    this.setMomentaryMode(scene.getMomentaryMode());
    this.setOperationMode(BButtonOperationModeType.make(scene.getScene().getOrdinal()-1)); //scene ordinals are offset by one
    this.writePending107 = true;
    this.changeMode = true;
    this.initTicket();
  }

  public void doMakeNetworkButton(BNetworkBtnSelector netGrp) {
    //first set the network ID
    this.setNetworkGroupID(netGrp.getNetworkID());
    this.setMomentaryMode(netGrp.getMomentaryMode());
    this.setOperationMode(BButtonOperationModeType.networkGroup);
    this.changeMode = true;
    this.writePending107 = true;
    this.initTicket();
    //Make sure UPT Array gets updated
    this.getBC().invoke(BWSNetworkBridge.uPT, null);
  }

  public void doMakeLoadButton(BMomentaryModeType loadMode) {
    int oldNetworkGroup = this.getNetworkGroupID();

    this.setMomentaryMode(loadMode);
    this.setNetworkGroupID(0);
    this.setOperationMode(BButtonOperationModeType.load);
    this.writePending107 = true;
    this.changeMode = true;
    this.initTicket();
    if (oldNetworkGroup != 0)
    {
      //device no longer belongs to a network group
      BLMButton.log.message("verifyNetworkGroup "+oldNetworkGroup);
      NetworkGroups.verifyNetworkGroup(oldNetworkGroup);
    }
  }

//////////////////////// Action to refresh button settings ///////////////////

  private byte[] settingsMessage107;
  private boolean writePending107;
  Clock.Ticket irbTimer;
  int ticketCounter;
  public void doUpdateParameters() {
    if (getBC().isDisabled()) return;
    if (ticketCounter > 5) cancelIRBTimer();
    ticketCounter++;
      //request button settings
      byte[] packet = IRBMessage.makeGetParameters(((BLMSwitch)this.getParent()).getSerialNumber(), 0x6B, this.getNum()-1, 0);

      if (BIRBComm.findIRBComm().getDebugMode())
        BLMButton.log.message("Sending Message Get Button Properties: ("+getBC().getName()+") "+IRBMessage.getHex(packet));
      this.getBC().sendMessage(packet, true);
  }

  public void ReceiveMessage(byte[] data)
  {
    int FC = IRBMessage.getFC(data);
    int SFC = IRBMessage.getSFC(data);
    if (BIRBComm.findIRBComm().getDebugMode())
    {
      BLMButton.log.message("Received message("+FC+'-'+SFC+"):"+IRBMessage.getHex(data));
    }
    switch (FC)
    {
      case 0x50:
        //response to group get message or get parameter request
        switch (SFC)
        {
          case 107:
            settingsMessage107 = data;
            loadExtendedParameters(settingsMessage107, SFC);
            if (writePending107 && settingsMessage107 != null) {
              byte[] response = this.updateMessage107();
              if (response != null)
              {
                if (BIRBComm.findIRBComm().getDebugMode())
                {
                  BLMButton.log.message("Send message("+FC+'-'+SFC+"):"+IRBMessage.getHex(response));
                }
                this.getBC().sendMessage(response, false);
                settingsMessage107 = null;
              }
              if (response == null) writePending107 = false;
            }
            break;
          default:

        }
    }
    if (!writePending107) this.cancelIRBTimer();
  }

  public void loadExtendedParameters(byte[] data, int msgType)
  {
    //read the new state from the device
    if (msgType == 107 && !this.changeMode)
    {
      this.setOperationMode(decodeOperationMode(IRBMessage.getPayloadInt(data, 2), IRBMessage.getPayloadInt(data, 9)));
      this.setMomentaryMode(BButtonMomentaryModeType.make(IRBMessage.getPayloadInt(data, 8)));
    }

  }

  private final int calcDefaultLoadTable()
  {
    int rVal = 0;
    BLMSwitch parent = (BLMSwitch)this.getParent();
    int numLoads = this.getBC().numberOfLoads();
    if (numLoads > 16) numLoads = 16;
    int numButtons = parent.getButtons();
    int buttonPos = this.getNum();
    if (buttonPos > numLoads) return 0;
    if (buttonPos < numButtons)
    {
      return 1 << (buttonPos-1) << 8;
    }
    else
    {
      int lower = 0; int high = 0;
      for (int i = 1; i <= 8 && i <= numLoads; i++)
      {
        if (i >= buttonPos) lower += 1 << (i-1);
      }
      for (int i = 9; i <= numLoads; i++)
      {
        high += (1 << (i-9));
      }
      return (lower << 8) + high;
    }

  }

  private final byte[] updateMessage107()
  {
    byte[] response = settingsMessage107.clone();
    //set the fields we want
    boolean doResponse = false;
    IRBMessage.swapSrcDst(response);
    IRBMessage.setFC(response, 0x10);
    IRBMessage.setSFC(response, 107);
    //Find current state on the device
    BButtonOperationModeType operationMode = decodeOperationMode(IRBMessage.getPayloadInt(response, 2), IRBMessage.getPayloadInt(response, 9));
    BButtonMomentaryModeType momentaryModePerDevice = BButtonMomentaryModeType.make(IRBMessage.getPayloadInt(response, 8));
    if (operationMode == this.getOperationMode() && momentaryModePerDevice == this.getMomentaryMode())
      return null;

    if (this.changeMode)
    {
      this.changeMode = false;
      if (operationMode == BButtonOperationModeType.rocker ) return null;
      //set off and on button mode
      switch (this.getOperationMode().getOrdinal())
      {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
          int scene = this.getOperationMode().getOrdinal();
          IRBMessage.setPayloadInt(response, 2, scene); //new scene
          IRBMessage.setPayloadInt(response, 3, 0x65);   //switchlink type
          IRBMessage.setPayloadInt(response, 8, this.getMomentaryMode().getOrdinal());  //momentary mode
          IRBMessage.setPayloadInt(response, 9, 8);      //load table option
          IRBMessage.setPayloadInt(response, 12, 0);      //Network table option - group 0 - this is irrelevant
          IRBMessage.setPayloadInt(response, 13, 1);      //Network table option - unused
          if (BSegManBacnet.findService().getDebugMode())
          {
            BLMButton.log.message("Setting button to scene ("+scene+") button:"+this.getParent().getDisplayName(null)+"->"+this.getDisplayName(null));
          }
          this.sendNetworkGroupIDtoDevice(0);
          doResponse = true;
          break;
        case 29:
          IRBMessage.setPayloadByte(response, 2, (byte)0xFF);    //New Scene
          IRBMessage.setPayloadInt(response, 3, 0);      //Switchlink group (not used)
          IRBMessage.setPayloadInt(response, 4, 0);      //Group ID (unused - master only)
          IRBMessage.setPayloadInt(response, 5, 100);    //Group Intensity
          IRBMessage.setPayloadByte(response, 6, (byte)-0x01);    //Local intensity - no control over scene changes
          IRBMessage.setPayloadByte(response, 7, (byte)-0x01);    //Local intensity - no control over scene changes
          IRBMessage.setPayloadInt(response, 8, this.getMomentaryMode().getOrdinal());  //momentary mode
          IRBMessage.setPayloadInt(response, 9, 0x1D);   //Group only mode
          IRBMessage.setPayloadInt(response, 10, 0x64);  //Group Mask 1
          IRBMessage.setPayloadInt(response, 11, 0);  //Group Mask 2
          IRBMessage.setPayloadInt(response, 12, 0);  //Network Option: group=0
          IRBMessage.setPayloadInt(response, 13, -1); //Group ID offset
          IRBMessage.setPayloadInt(response, 14, -1); //Group Mask 1
          if (BSegManBacnet.findService().getDebugMode())
          {
            BLMButton.log.message("Setting button to group ID("+this.getNetworkGroupID()+"):"+this.getParent().getDisplayName(null)+"->"+this.getDisplayName(null));
          }
          this.sendNetworkGroupIDtoDevice(this.getNetworkGroupID());  //force network ID to device
          NetworkGroups.getNetworkGroup(this.getNetworkGroupID()); //force creation of networkGroup
          doResponse = true;
          break;
        case 255:
          IRBMessage.setPayloadByte(response, 2, (byte)0xFF);    //Unused Scene
          IRBMessage.setPayloadInt(response, 3, 0x64);      //Switchlink group (load type)
          IRBMessage.setPayloadByte(response, 5, (byte)0xF0);    //Group Intensity
          IRBMessage.setPayloadByte(response, 6, (byte)0xFF);    //Local intensity - no control
          IRBMessage.setPayloadByte(response, 7, (byte)0xFF);    //Local intensity - no control

          IRBMessage.setPayloadInt(response, 8, this.getMomentaryMode().getOrdinal());  //momentary mode
          IRBMessage.setPayloadInt(response, 9, 8);   //verify all group 1 inputs - local only
          IRBMessage.setPayloadInt(response, 13, 1);  //unknown - unused

          if (BSegManBacnet.findService().getDebugMode())
          {
            BLMButton.log.message("Setting button to Load type:"+this.getParent().getDisplayName(null)+"->"+this.getDisplayName(null));
          }
          this.sendNetworkGroupIDtoDevice(this.calcDefaultLoadTable());
          doResponse = true;
          break;
      }
    }

    if (!doResponse) return null; //no changes
    return response;
  }

/////////////////////////////////////////////////////////////////////////////////
////////////////////////////Handle Timed Wait////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////////

  public void initTicket() {
    if( !isRunning() ) return;
    ticketCounter = 0;
    if (irbTimer != null) {irbTimer.cancel(); irbTimer = null;}
    irbTimer = Clock.schedulePeriodically(this, BRelTime.make(BIRBComm.REFRESH_TIMER), updateParameters, null);
    //also run once after the update delay
    Clock.schedule(this, BRelTime.make(BIRBComm.UPDATE_TIMER), updateParameters, null);
  }

  public void cancelIRBTimer() {
    if (irbTimer != null) {irbTimer.cancel(); irbTimer = null;}
    settingsMessage107 = null;
  }
  //endregion Button Specific Implementation

  //region Presentable

  @Override
  public String getDisplayValue(Property property) { return BLMDevice.getDisplayValue(this, property); }
  @Override
  public String getValueOnly(Property property) { return BLMDevice.getValueOnly(this, property); }
  @Override
  public String getStatus(Property property) { return BLMDevice.getStatus(this, property); }

  @Override
  public String getIconURL()
  {
    return "ord?module://segmentManager/com/belvanor/icons/default/LMSW101.png";
  }

  @Override
  public String getIconName()
  {
    return "LMSW101.png";
  }


  //endregion Presentable
}
