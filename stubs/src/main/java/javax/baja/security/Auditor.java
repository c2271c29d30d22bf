/* Stand-in for Niagara's javax.baja.security.Auditor: keeps the audit events it is given, in order. */
package javax.baja.security;

import java.util.ArrayList;
import java.util.List;

public class Auditor
{
  public static final Auditor instance = new Auditor();

  public void audit(AuditEvent event)
  {
    synchronized (events) { events.add(event); }
  }

  /** The events kept so far, oldest first (a copy). */
  public List<AuditEvent> getEvents()
  {
    synchronized (events) { return new ArrayList<>(events); }
  }

  private final List<AuditEvent> events = new ArrayList<>();
}
