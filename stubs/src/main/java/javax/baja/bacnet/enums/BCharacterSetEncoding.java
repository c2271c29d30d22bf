/* Stand-in for Niagara's javax.baja.bacnet.enums.BCharacterSetEncoding: the BACnet character sets (ANSI X3.4 is 0). */
package javax.baja.bacnet.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BCharacterSetEncoding extends BFrozenEnum
{
  /**
   * Only ANSI X3.4 exists here; Niagara's enum lists the other BACnet character sets too.
   */
  public static final BCharacterSetEncoding ansiX3_4 = new BCharacterSetEncoding(0);

  public static final BCharacterSetEncoding DEFAULT = ansiX3_4;

  public static final Type TYPE = Sys.loadType(BCharacterSetEncoding.class);
  public Type getType() { return TYPE; }

  private BCharacterSetEncoding(int ordinal) { super(ordinal); }
}
