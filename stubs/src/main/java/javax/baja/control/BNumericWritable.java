/* Stand-in for Niagara's javax.baja.control.BNumericWritable: sixteen prioritized inputs and a
   fallback; out is the highest-priority input that is not null, else the fallback. */
package javax.baja.control;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.*;

public class BNumericWritable extends BNumericPoint
{
  public static final Property in1 = newProperty(Flags.TRANSIENT, new BStatusNumeric(), null);
  public static final Property in2 = newProperty(Flags.TRANSIENT, new BStatusNumeric(), null);
  public static final Property in3 = newProperty(Flags.TRANSIENT, new BStatusNumeric(), null);
  public static final Property in4 = newProperty(Flags.TRANSIENT, new BStatusNumeric(), null);
  public static final Property in5 = newProperty(Flags.TRANSIENT, new BStatusNumeric(), null);
  public static final Property in6 = newProperty(Flags.TRANSIENT, new BStatusNumeric(), null);
  public static final Property in7 = newProperty(Flags.TRANSIENT, new BStatusNumeric(), null);
  public static final Property in8 = newProperty(Flags.TRANSIENT, new BStatusNumeric(), null);
  public static final Property in9 = newProperty(Flags.TRANSIENT, new BStatusNumeric(), null);
  public static final Property in10 = newProperty(Flags.TRANSIENT, new BStatusNumeric(), null);
  public static final Property in11 = newProperty(Flags.TRANSIENT, new BStatusNumeric(), null);
  public static final Property in12 = newProperty(Flags.TRANSIENT, new BStatusNumeric(), null);
  public static final Property in13 = newProperty(Flags.TRANSIENT, new BStatusNumeric(), null);
  public static final Property in14 = newProperty(Flags.TRANSIENT, new BStatusNumeric(), null);
  public static final Property in15 = newProperty(Flags.TRANSIENT, new BStatusNumeric(), null);
  public static final Property in16 = newProperty(Flags.TRANSIENT, new BStatusNumeric(), null);
  public static final Property fallback = newProperty(0, new BStatusNumeric(), null);

  public BStatusNumeric getIn1() { return (BStatusNumeric)get(in1); }
  public void setIn1(BStatusNumeric v) { set(in1, v, null); }
  public BStatusNumeric getIn2() { return (BStatusNumeric)get(in2); }
  public void setIn2(BStatusNumeric v) { set(in2, v, null); }
  public BStatusNumeric getIn3() { return (BStatusNumeric)get(in3); }
  public void setIn3(BStatusNumeric v) { set(in3, v, null); }
  public BStatusNumeric getIn4() { return (BStatusNumeric)get(in4); }
  public void setIn4(BStatusNumeric v) { set(in4, v, null); }
  public BStatusNumeric getIn5() { return (BStatusNumeric)get(in5); }
  public void setIn5(BStatusNumeric v) { set(in5, v, null); }
  public BStatusNumeric getIn6() { return (BStatusNumeric)get(in6); }
  public void setIn6(BStatusNumeric v) { set(in6, v, null); }
  public BStatusNumeric getIn7() { return (BStatusNumeric)get(in7); }
  public void setIn7(BStatusNumeric v) { set(in7, v, null); }
  public BStatusNumeric getIn8() { return (BStatusNumeric)get(in8); }
  public void setIn8(BStatusNumeric v) { set(in8, v, null); }
  public BStatusNumeric getIn9() { return (BStatusNumeric)get(in9); }
  public void setIn9(BStatusNumeric v) { set(in9, v, null); }
  public BStatusNumeric getIn10() { return (BStatusNumeric)get(in10); }
  public void setIn10(BStatusNumeric v) { set(in10, v, null); }
  public BStatusNumeric getIn11() { return (BStatusNumeric)get(in11); }
  public void setIn11(BStatusNumeric v) { set(in11, v, null); }
  public BStatusNumeric getIn12() { return (BStatusNumeric)get(in12); }
  public void setIn12(BStatusNumeric v) { set(in12, v, null); }
  public BStatusNumeric getIn13() { return (BStatusNumeric)get(in13); }
  public void setIn13(BStatusNumeric v) { set(in13, v, null); }
  public BStatusNumeric getIn14() { return (BStatusNumeric)get(in14); }
  public void setIn14(BStatusNumeric v) { set(in14, v, null); }
  public BStatusNumeric getIn15() { return (BStatusNumeric)get(in15); }
  public void setIn15(BStatusNumeric v) { set(in15, v, null); }
  public BStatusNumeric getIn16() { return (BStatusNumeric)get(in16); }
  public void setIn16(BStatusNumeric v) { set(in16, v, null); }
  public BStatusNumeric getFallback() { return (BStatusNumeric)get(fallback); }
  public void setFallback(BStatusNumeric v) { set(fallback, v, null); }

  public BNumericWritable()
  {
    for (int i = 1; i <= 16; i++) ((BStatusNumeric)get("in" + i)).setStatus(BStatus.nullStatus);
  }

  public void onExecute(BStatusValue out, Context cx) { Writable.execute(this, out); }

  /**
   * Only set, override and auto exist in this stub, and override takes a bare value with no
   * duration, so it holds level 8 until auto; Niagara's numeric writable also has emergency
   * override and emergency auto at level 1, and its override can expire.
   */
  public static final Action set = newAction(Flags.OPERATOR, BDouble.DEFAULT, null);
  public static final Action override = newAction(Flags.OPERATOR, BDouble.DEFAULT, null);
  public static final Action auto = newAction(Flags.OPERATOR, null);

  public void set(BDouble v) { invoke(set, v, null); }
  public void doSet(BDouble v) { getFallback().setValue(v.getDouble()); getFallback().setStatus(BStatus.ok); }
  public void doOverride(BDouble v) { Writable.write(this, 8, v); }
  public void doAuto() { Writable.write(this, 8, null); }

  public static final Type TYPE = Sys.loadType(BNumericWritable.class);
  public Type getType() { return TYPE; }
}
