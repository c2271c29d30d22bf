/* Stand-in for Niagara's javax.baja.control.BStringWritable: sixteen prioritized inputs and a
   fallback; out is the highest-priority input that is not null, else the fallback. */
package javax.baja.control;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.status.BStatusString;
import javax.baja.sys.*;

public class BStringWritable extends BStringPoint
{
  public static final Property in1 = newProperty(Flags.TRANSIENT, new BStatusString(), null);
  public static final Property in2 = newProperty(Flags.TRANSIENT, new BStatusString(), null);
  public static final Property in3 = newProperty(Flags.TRANSIENT, new BStatusString(), null);
  public static final Property in4 = newProperty(Flags.TRANSIENT, new BStatusString(), null);
  public static final Property in5 = newProperty(Flags.TRANSIENT, new BStatusString(), null);
  public static final Property in6 = newProperty(Flags.TRANSIENT, new BStatusString(), null);
  public static final Property in7 = newProperty(Flags.TRANSIENT, new BStatusString(), null);
  public static final Property in8 = newProperty(Flags.TRANSIENT, new BStatusString(), null);
  public static final Property in9 = newProperty(Flags.TRANSIENT, new BStatusString(), null);
  public static final Property in10 = newProperty(Flags.TRANSIENT, new BStatusString(), null);
  public static final Property in11 = newProperty(Flags.TRANSIENT, new BStatusString(), null);
  public static final Property in12 = newProperty(Flags.TRANSIENT, new BStatusString(), null);
  public static final Property in13 = newProperty(Flags.TRANSIENT, new BStatusString(), null);
  public static final Property in14 = newProperty(Flags.TRANSIENT, new BStatusString(), null);
  public static final Property in15 = newProperty(Flags.TRANSIENT, new BStatusString(), null);
  public static final Property in16 = newProperty(Flags.TRANSIENT, new BStatusString(), null);
  public static final Property fallback = newProperty(0, new BStatusString(), null);

  public BStatusString getIn1() { return (BStatusString)get(in1); }
  public void setIn1(BStatusString v) { set(in1, v, null); }
  public BStatusString getIn2() { return (BStatusString)get(in2); }
  public void setIn2(BStatusString v) { set(in2, v, null); }
  public BStatusString getIn3() { return (BStatusString)get(in3); }
  public void setIn3(BStatusString v) { set(in3, v, null); }
  public BStatusString getIn4() { return (BStatusString)get(in4); }
  public void setIn4(BStatusString v) { set(in4, v, null); }
  public BStatusString getIn5() { return (BStatusString)get(in5); }
  public void setIn5(BStatusString v) { set(in5, v, null); }
  public BStatusString getIn6() { return (BStatusString)get(in6); }
  public void setIn6(BStatusString v) { set(in6, v, null); }
  public BStatusString getIn7() { return (BStatusString)get(in7); }
  public void setIn7(BStatusString v) { set(in7, v, null); }
  public BStatusString getIn8() { return (BStatusString)get(in8); }
  public void setIn8(BStatusString v) { set(in8, v, null); }
  public BStatusString getIn9() { return (BStatusString)get(in9); }
  public void setIn9(BStatusString v) { set(in9, v, null); }
  public BStatusString getIn10() { return (BStatusString)get(in10); }
  public void setIn10(BStatusString v) { set(in10, v, null); }
  public BStatusString getIn11() { return (BStatusString)get(in11); }
  public void setIn11(BStatusString v) { set(in11, v, null); }
  public BStatusString getIn12() { return (BStatusString)get(in12); }
  public void setIn12(BStatusString v) { set(in12, v, null); }
  public BStatusString getIn13() { return (BStatusString)get(in13); }
  public void setIn13(BStatusString v) { set(in13, v, null); }
  public BStatusString getIn14() { return (BStatusString)get(in14); }
  public void setIn14(BStatusString v) { set(in14, v, null); }
  public BStatusString getIn15() { return (BStatusString)get(in15); }
  public void setIn15(BStatusString v) { set(in15, v, null); }
  public BStatusString getIn16() { return (BStatusString)get(in16); }
  public void setIn16(BStatusString v) { set(in16, v, null); }
  public BStatusString getFallback() { return (BStatusString)get(fallback); }
  public void setFallback(BStatusString v) { set(fallback, v, null); }

  public BStringWritable()
  {
    for (int i = 1; i <= 16; i++) ((BStatusString)get("in" + i)).setStatus(BStatus.nullStatus);
  }

  public void onExecute(BStatusValue out, Context cx) { Writable.execute(this, out); }

  /**
   * This stub defines only the set action, which writes the fallback and marks it ok; Niagara's
   * BStringWritable also has override, auto and emergency actions for writing the priority levels,
   * which here are reached only through the input setters.
   */
  public static final Action set = newAction(Flags.OPERATOR, BString.DEFAULT, null);

  public void set(BString v) { invoke(set, v, null); }
  public void doSet(BString v) { getFallback().setValue(v.getString()); getFallback().setStatus(BStatus.ok); }

  public static final Type TYPE = Sys.loadType(BStringWritable.class);
  public Type getType() { return TYPE; }
}
