package com.belvanor.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * BLogLevel is an enum to set the log level 
 * Possible values are:
 * <ul>
 * <li>none</li>
 * <li>error</li>
 * <li>warning</li>
 * <li>message</li>
 * <li>trace</li>
 * </ul>
 */
public final class BLogLevel
    extends BFrozenEnum
{
    //NONE, ERROR, WARNING, MESSAGE, TRACE
  /** NONE - Don't Log */
  public static final int NONE   = 0;
    /** Log just errors */
  public static final int ERROR = 1;
    /** Log errors and warnings */
  public static final int WARNING = 2;
    /** Log errors, warnings, and messages */
  public static final int MESSAGE = 3;
    /** Log everything */
  public static final int TRACE = 4;


  public static final BLogLevel none = new BLogLevel(NONE);
  public static final BLogLevel error = new BLogLevel(ERROR);
  public static final BLogLevel warning = new BLogLevel(WARNING);
  public static final BLogLevel message = new BLogLevel(MESSAGE);
  public static final BLogLevel trace    = new BLogLevel(TRACE);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLogLevel.class);

  public static BLogLevel make(int ordinal)
  {
    return (BLogLevel)none.getRange().get(ordinal, false);
  }
  
  public static BLogLevel make(String name)
  {
    return (BLogLevel)none.getRange().get(name);
  }

  private BLogLevel(int ordinal) { super(ordinal); }

  /** The default Log Level */
  public static final BLogLevel DEFAULT = none;
}
