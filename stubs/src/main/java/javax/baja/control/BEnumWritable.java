/* Stand-in for Niagara's javax.baja.control.BEnumWritable: sixteen prioritized inputs and a
   fallback; out is the highest-priority input that is not null, else the fallback. */
package javax.baja.control;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.*;

public class BEnumWritable extends BEnumPoint
{
  public static final Property in1 = newProperty(Flags.TRANSIENT, new BStatusEnum(), null);
  public static final Property in2 = newProperty(Flags.TRANSIENT, new BStatusEnum(), null);
  public static final Property in3 = newProperty(Flags.TRANSIENT, new BStatusEnum(), null);
  public static final Property in4 = newProperty(Flags.TRANSIENT, new BStatusEnum(), null);
  public static final Property in5 = newProperty(Flags.TRANSIENT, new BStatusEnum(), null);
  public static final Property in6 = newProperty(Flags.TRANSIENT, new BStatusEnum(), null);
  public static final Property in7 = newProperty(Flags.TRANSIENT, new BStatusEnum(), null);
  public static final Property in8 = newProperty(Flags.TRANSIENT, new BStatusEnum(), null);
  public static final Property in9 = newProperty(Flags.TRANSIENT, new BStatusEnum(), null);
  public static final Property in10 = newProperty(Flags.TRANSIENT, new BStatusEnum(), null);
  public static final Property in11 = newProperty(Flags.TRANSIENT, new BStatusEnum(), null);
  public static final Property in12 = newProperty(Flags.TRANSIENT, new BStatusEnum(), null);
  public static final Property in13 = newProperty(Flags.TRANSIENT, new BStatusEnum(), null);
  public static final Property in14 = newProperty(Flags.TRANSIENT, new BStatusEnum(), null);
  public static final Property in15 = newProperty(Flags.TRANSIENT, new BStatusEnum(), null);
  public static final Property in16 = newProperty(Flags.TRANSIENT, new BStatusEnum(), null);
  public static final Property fallback = newProperty(0, new BStatusEnum(), null);

  public BStatusEnum getIn1() { return (BStatusEnum)get(in1); }
  public void setIn1(BStatusEnum v) { set(in1, v, null); }
  public BStatusEnum getIn2() { return (BStatusEnum)get(in2); }
  public void setIn2(BStatusEnum v) { set(in2, v, null); }
  public BStatusEnum getIn3() { return (BStatusEnum)get(in3); }
  public void setIn3(BStatusEnum v) { set(in3, v, null); }
  public BStatusEnum getIn4() { return (BStatusEnum)get(in4); }
  public void setIn4(BStatusEnum v) { set(in4, v, null); }
  public BStatusEnum getIn5() { return (BStatusEnum)get(in5); }
  public void setIn5(BStatusEnum v) { set(in5, v, null); }
  public BStatusEnum getIn6() { return (BStatusEnum)get(in6); }
  public void setIn6(BStatusEnum v) { set(in6, v, null); }
  public BStatusEnum getIn7() { return (BStatusEnum)get(in7); }
  public void setIn7(BStatusEnum v) { set(in7, v, null); }
  public BStatusEnum getIn8() { return (BStatusEnum)get(in8); }
  public void setIn8(BStatusEnum v) { set(in8, v, null); }
  public BStatusEnum getIn9() { return (BStatusEnum)get(in9); }
  public void setIn9(BStatusEnum v) { set(in9, v, null); }
  public BStatusEnum getIn10() { return (BStatusEnum)get(in10); }
  public void setIn10(BStatusEnum v) { set(in10, v, null); }
  public BStatusEnum getIn11() { return (BStatusEnum)get(in11); }
  public void setIn11(BStatusEnum v) { set(in11, v, null); }
  public BStatusEnum getIn12() { return (BStatusEnum)get(in12); }
  public void setIn12(BStatusEnum v) { set(in12, v, null); }
  public BStatusEnum getIn13() { return (BStatusEnum)get(in13); }
  public void setIn13(BStatusEnum v) { set(in13, v, null); }
  public BStatusEnum getIn14() { return (BStatusEnum)get(in14); }
  public void setIn14(BStatusEnum v) { set(in14, v, null); }
  public BStatusEnum getIn15() { return (BStatusEnum)get(in15); }
  public void setIn15(BStatusEnum v) { set(in15, v, null); }
  public BStatusEnum getIn16() { return (BStatusEnum)get(in16); }
  public void setIn16(BStatusEnum v) { set(in16, v, null); }
  public BStatusEnum getFallback() { return (BStatusEnum)get(fallback); }
  public void setFallback(BStatusEnum v) { set(fallback, v, null); }

  public BEnumWritable()
  {
    for (int i = 1; i <= 16; i++) ((BStatusEnum)get("in" + i)).setStatus(BStatus.nullStatus);
  }

  public void onExecute(BStatusValue out, Context cx) { Writable.execute(this, out); }

  /**
   * Only set, override and auto exist in this stub, and override takes no duration, so it holds
   * level 8 until auto; Niagara's enum writable also has emergency override and emergency auto at
   * level 1, and its override can expire.
   */
  public static final Action set = newAction(Flags.OPERATOR, BDynamicEnum.DEFAULT, null);
  public static final Action override = newAction(Flags.OPERATOR, BDynamicEnum.DEFAULT, null);
  public static final Action auto = newAction(Flags.OPERATOR, null);

  public void set(BDynamicEnum v) { invoke(set, v, null); }
  public void doSet(BDynamicEnum v) { getFallback().setValue(v); getFallback().setStatus(BStatus.ok); }
  public void doOverride(BDynamicEnum v) { Writable.write(this, 8, v); }
  public void doAuto() { Writable.write(this, 8, null); }

  public static final Type TYPE = Sys.loadType(BEnumWritable.class);
  public Type getType() { return TYPE; }
}
