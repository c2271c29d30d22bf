/* Stand-in for Niagara's javax.baja.driver.BDevice: a device of a driver network, enabled or not,
   with a status (disabled, down, fault) that its driver keeps. */
package javax.baja.driver;

import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BDevice extends BComponent
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); updateStatus(); }
  public String getFaultCause() { return getString(faultCause); }
  public void setFaultCause(String v) { setString(faultCause, v, null); }

  public boolean isDisabled() { return getStatus().isDisabled(); }
  public boolean isDown() { return getStatus().isDown(); }
  public boolean isFault() { return getStatus().isFault(); }

  /** Marks the device down (it did not answer) or up again. */
  public void pingFail(String cause)
  {
    down = true;
    if (!cause.equals(getFaultCause())) setFaultCause(cause);
    updateStatus();
  }

  public void pingOk()
  {
    down = false;
    if (!getFaultCause().isEmpty()) setFaultCause("");
    updateStatus();
  }

  /** The network is enabled (a device of a disabled network is disabled too). */
  protected boolean isNetworkEnabled() { return true; }

  /** Sets the status from enabled, the network, and the last ping. */
  public void updateStatus()
  {
    int bits = getStatus().getBits() & ~(BStatus.DISABLED | BStatus.DOWN);
    if (!getEnabled() || !isNetworkEnabled()) bits |= BStatus.DISABLED;
    else if (down) bits |= BStatus.DOWN;
    BStatus s = BStatus.make(bits);
    if (!s.equals(getStatus())) setStatus(s);
  }

  public void started() throws Exception { updateStatus(); }

  public void changed(Property p, Context cx)
  {
    if (p == enabled) updateStatus();
  }

  private volatile boolean down;

  public static final Type TYPE = Sys.loadType(BDevice.class);
  public Type getType() { return TYPE; }
}
