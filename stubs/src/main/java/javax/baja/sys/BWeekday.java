/* Stand-in for Niagara's javax.baja.sys.BWeekday: sunday is 0 ... saturday is 6. */
package javax.baja.sys;

public final class BWeekday extends BFrozenEnum
{
  public static final int SUNDAY = 0;
  public static final int MONDAY = 1;
  public static final int TUESDAY = 2;
  public static final int WEDNESDAY = 3;
  public static final int THURSDAY = 4;
  public static final int FRIDAY = 5;
  public static final int SATURDAY = 6;

  public static final BWeekday sunday = new BWeekday(SUNDAY);
  public static final BWeekday monday = new BWeekday(MONDAY);
  public static final BWeekday tuesday = new BWeekday(TUESDAY);
  public static final BWeekday wednesday = new BWeekday(WEDNESDAY);
  public static final BWeekday thursday = new BWeekday(THURSDAY);
  public static final BWeekday friday = new BWeekday(FRIDAY);
  public static final BWeekday saturday = new BWeekday(SATURDAY);

  public static BWeekday make(int ordinal) { return (BWeekday)sunday.getRange().get(ordinal); }

  public static BWeekday make(String tag) { return (BWeekday)sunday.getRange().get(tag); }

  /**
   * Both display tags capitalize the field name and ignore cx, unlike Niagara, which takes them
   * from its lexicon for the context's locale.
   */
  public String getShortDisplayTag(Context cx) { String t = getTag(); return Character.toUpperCase(t.charAt(0)) + t.substring(1, 3); }

  public String getDisplayTag(Context cx) { String t = getTag(); return Character.toUpperCase(t.charAt(0)) + t.substring(1); }

  public static final Type TYPE = Sys.loadType(BWeekday.class);
  public Type getType() { return TYPE; }

  private BWeekday(int ordinal) { super(ordinal); }
}
