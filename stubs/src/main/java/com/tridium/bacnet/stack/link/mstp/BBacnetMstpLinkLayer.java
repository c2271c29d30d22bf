/* Stand-in for Niagara's com.tridium.bacnet.stack.link.mstp.BBacnetMstpLinkLayer: an MS/TP trunk on a
   serial port (baud rate, the station's MAC address, max master, max info frames). */
package com.tridium.bacnet.stack.link.mstp;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.bacnet.enums.BBacnetMstpBaudRate;
import com.tridium.bacnet.stack.link.BBacnetLinkLayer;

public class BBacnetMstpLinkLayer extends BBacnetLinkLayer
{
  public static final Property maxAPDULengthAccepted = newProperty(0, 480, null);
  public static final Property mstpTrunk = newProperty(0, 1, null);
  public static final Property portName = newProperty(0, "COM1", null);
  public static final Property baudRate = newProperty(0, BBacnetMstpBaudRate.baud_38400, null);
  public static final Property mstpAddress = newProperty(0, 0, null);
  public static final Property maxMaster = newProperty(0, 127, null);
  public static final Property maxInfoFrames = newProperty(0, 1, null);

  public int getMstpTrunk() { return getInt(mstpTrunk); }
  public String getPortName() { return getString(portName); }
  public BBacnetMstpBaudRate getBaudRate() { return (BBacnetMstpBaudRate)get(baudRate); }
  public void setBaudRate(BBacnetMstpBaudRate v) { set(baudRate, v, null); }
  public int getMstpAddress() { return getInt(mstpAddress); }
  public void setMstpAddress(int v) { setInt(mstpAddress, v, null); }
  public int getMaxMaster() { return getInt(maxMaster); }
  public void setMaxMaster(int v) { setInt(maxMaster, v, null); }
  public int getMaxInfoFrames() { return getInt(maxInfoFrames); }
  public void setMaxInfoFrames(int v) { setInt(maxInfoFrames, v, null); }

  public BBacnetMstpLinkLayer() {}

  /** The link of an MS/TP trunk (1, 2, 3) on a serial port. */
  public BBacnetMstpLinkLayer(int trunk, String port)
  {
    setInt(mstpTrunk, trunk, null);
    setString(portName, port, null);
  }

  public String getPortInfo() { return "MS/TP trunk " + getMstpTrunk() + " " + getPortName() + " " + getBaudRate().getOrdinal() + " baud, MAC " + getMstpAddress(); }

  public static final Type TYPE = Sys.loadType(BBacnetMstpLinkLayer.class);
  public Type getType() { return TYPE; }
}
