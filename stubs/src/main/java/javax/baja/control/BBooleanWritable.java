/* Stand-in for Niagara's javax.baja.control.BBooleanWritable: sixteen prioritized inputs and a
   fallback; out is the highest-priority input that is not null, else the fallback. */
package javax.baja.control;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.*;

public class BBooleanWritable extends BBooleanPoint
{
  public static final Property in1 = newProperty(Flags.TRANSIENT, new BStatusBoolean(), null);
  public static final Property in2 = newProperty(Flags.TRANSIENT, new BStatusBoolean(), null);
  public static final Property in3 = newProperty(Flags.TRANSIENT, new BStatusBoolean(), null);
  public static final Property in4 = newProperty(Flags.TRANSIENT, new BStatusBoolean(), null);
  public static final Property in5 = newProperty(Flags.TRANSIENT, new BStatusBoolean(), null);
  public static final Property in6 = newProperty(Flags.TRANSIENT, new BStatusBoolean(), null);
  public static final Property in7 = newProperty(Flags.TRANSIENT, new BStatusBoolean(), null);
  public static final Property in8 = newProperty(Flags.TRANSIENT, new BStatusBoolean(), null);
  public static final Property in9 = newProperty(Flags.TRANSIENT, new BStatusBoolean(), null);
  public static final Property in10 = newProperty(Flags.TRANSIENT, new BStatusBoolean(), null);
  public static final Property in11 = newProperty(Flags.TRANSIENT, new BStatusBoolean(), null);
  public static final Property in12 = newProperty(Flags.TRANSIENT, new BStatusBoolean(), null);
  public static final Property in13 = newProperty(Flags.TRANSIENT, new BStatusBoolean(), null);
  public static final Property in14 = newProperty(Flags.TRANSIENT, new BStatusBoolean(), null);
  public static final Property in15 = newProperty(Flags.TRANSIENT, new BStatusBoolean(), null);
  public static final Property in16 = newProperty(Flags.TRANSIENT, new BStatusBoolean(), null);
  public static final Property fallback = newProperty(0, new BStatusBoolean(), null);

  public BStatusBoolean getIn1() { return (BStatusBoolean)get(in1); }
  public void setIn1(BStatusBoolean v) { set(in1, v, null); }
  public BStatusBoolean getIn2() { return (BStatusBoolean)get(in2); }
  public void setIn2(BStatusBoolean v) { set(in2, v, null); }
  public BStatusBoolean getIn3() { return (BStatusBoolean)get(in3); }
  public void setIn3(BStatusBoolean v) { set(in3, v, null); }
  public BStatusBoolean getIn4() { return (BStatusBoolean)get(in4); }
  public void setIn4(BStatusBoolean v) { set(in4, v, null); }
  public BStatusBoolean getIn5() { return (BStatusBoolean)get(in5); }
  public void setIn5(BStatusBoolean v) { set(in5, v, null); }
  public BStatusBoolean getIn6() { return (BStatusBoolean)get(in6); }
  public void setIn6(BStatusBoolean v) { set(in6, v, null); }
  public BStatusBoolean getIn7() { return (BStatusBoolean)get(in7); }
  public void setIn7(BStatusBoolean v) { set(in7, v, null); }
  public BStatusBoolean getIn8() { return (BStatusBoolean)get(in8); }
  public void setIn8(BStatusBoolean v) { set(in8, v, null); }
  public BStatusBoolean getIn9() { return (BStatusBoolean)get(in9); }
  public void setIn9(BStatusBoolean v) { set(in9, v, null); }
  public BStatusBoolean getIn10() { return (BStatusBoolean)get(in10); }
  public void setIn10(BStatusBoolean v) { set(in10, v, null); }
  public BStatusBoolean getIn11() { return (BStatusBoolean)get(in11); }
  public void setIn11(BStatusBoolean v) { set(in11, v, null); }
  public BStatusBoolean getIn12() { return (BStatusBoolean)get(in12); }
  public void setIn12(BStatusBoolean v) { set(in12, v, null); }
  public BStatusBoolean getIn13() { return (BStatusBoolean)get(in13); }
  public void setIn13(BStatusBoolean v) { set(in13, v, null); }
  public BStatusBoolean getIn14() { return (BStatusBoolean)get(in14); }
  public void setIn14(BStatusBoolean v) { set(in14, v, null); }
  public BStatusBoolean getIn15() { return (BStatusBoolean)get(in15); }
  public void setIn15(BStatusBoolean v) { set(in15, v, null); }
  public BStatusBoolean getIn16() { return (BStatusBoolean)get(in16); }
  public void setIn16(BStatusBoolean v) { set(in16, v, null); }
  public BStatusBoolean getFallback() { return (BStatusBoolean)get(fallback); }
  public void setFallback(BStatusBoolean v) { set(fallback, v, null); }

  public BBooleanWritable()
  {
    for (int i = 1; i <= 16; i++) ((BStatusBoolean)get("in" + i)).setStatus(BStatus.nullStatus);
  }

  public void onExecute(BStatusValue out, Context cx) { Writable.execute(this, out); }

  /**
   * Only set, active, inactive and auto exist in this stub, and active and inactive take no
   * duration, so they hold level 8 until auto; Niagara's boolean writable also has emergency
   * actions at level 1, and its active and inactive overrides can expire.
   */
  public static final Action set = newAction(Flags.OPERATOR, BBoolean.FALSE, null);
  public static final Action active = newAction(Flags.OPERATOR, null);
  public static final Action inactive = newAction(Flags.OPERATOR, null);
  public static final Action auto = newAction(Flags.OPERATOR, null);

  public void set(BBoolean v) { invoke(set, v, null); }
  public void doSet(BBoolean v) { getFallback().setValue(v.getBoolean()); getFallback().setStatus(BStatus.ok); }
  public void doActive() { Writable.write(this, 8, BBoolean.TRUE); }
  public void doInactive() { Writable.write(this, 8, BBoolean.FALSE); }
  public void doAuto() { Writable.write(this, 8, null); }

  public static final Type TYPE = Sys.loadType(BBooleanWritable.class);
  public Type getType() { return TYPE; }
}
