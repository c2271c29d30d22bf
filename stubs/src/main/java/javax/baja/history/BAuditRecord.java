/* Stand-in for Niagara's javax.baja.history.BAuditRecord: one audit event of the AuditHistory. */
package javax.baja.history;

import javax.baja.security.AuditEvent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BAuditRecord extends BHistoryRecord
{
  public static final Property operation = newProperty(0, "", null);
  public static final Property target = newProperty(0, "", null);
  public static final Property slotName = newProperty(0, "", null);
  public static final Property oldValue = newProperty(0, "", null);
  public static final Property value = newProperty(0, "", null);
  public static final Property userName = newProperty(0, "", null);

  public BAuditRecord() {}

  /** The event's fields in the order AuditEvent takes them. */
  public BAuditRecord(AuditEvent e)
  {
    setTimestamp(e.getTimestamp());
    setString(operation, s(e.getCategory()));
    setString(target, s(e.getAction()));
    setString(slotName, s(e.getTarget()));
    setString(oldValue, s(e.getInfo1()));
    setString(value, s(e.getInfo2()));
    setString(userName, s(e.getUser()));
  }

  private static String s(String v) { return v == null ? "" : v; }

  public static final Type TYPE = Sys.loadType(BAuditRecord.class);
  public Type getType() { return TYPE; }
}
