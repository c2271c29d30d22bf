/*
 * Scales the sum of the linked inputs by the multiplier property before it is written. The
 * multiplier defaults to 1.0, which leaves the sum unchanged.
 */
package com.belvanor.component;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BAddingNumericWithMultiplier
  extends BAddingNumeric
{
  public static final Property multiplier = newProperty(520, new BStatusNumeric(1.0D, BStatus.ok), null);

  public BStatusNumeric getMultiplier() {
    return (BStatusNumeric)get(multiplier);
  }

  public void setMultiplier(BStatusNumeric paramBStatusNumeric) {
    set(multiplier, paramBStatusNumeric, null);
  }

  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(com.belvanor.component.BAddingNumericWithMultiplier.class);

  /**
   * Uses only the multiplier's numeric part and ignores its status, so a sum of 5.5 with a
   * multiplier of 2.0 gives 11.0.
   */
  protected double calculate(double numb)
  {
    return numb * getMultiplier().getNumeric();
  }

  public BAddingNumericWithMultiplier(String historyName, double mult)
  {
	super(historyName);
    setMultiplier(new BStatusNumeric(mult, BStatus.ok));
  }

  /**
   * Implicitly takes the parent's default history name.
   */
  public BAddingNumericWithMultiplier()
  {
	  setMultiplier(new BStatusNumeric(1.0D, BStatus.ok));
  }
}
