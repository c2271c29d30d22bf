/* Stand-in for Niagara's javax.baja.security.AuditEvent: one audited change, stamped when made. */
package javax.baja.security;

import javax.baja.sys.BAbsTime;

public class AuditEvent
{
  public AuditEvent(String category, String action, String target, String info1, String info2, String user)
  {
    this.timestamp = BAbsTime.now();
    this.category = category;
    this.action = action;
    this.target = target;
    this.info1 = info1;
    this.info2 = info2;
    this.user = user;
  }

  public BAbsTime getTimestamp() { return timestamp; }
  public String getCategory() { return category; }
  public String getAction() { return action; }
  public String getTarget() { return target; }
  public String getInfo1() { return info1; }
  public String getInfo2() { return info2; }
  public String getUser() { return user; }

  public String toString() { return timestamp + " " + category + " " + action + " " + target + " " + info1 + " " + info2 + " " + user; }

  private final BAbsTime timestamp;
  private final String category;
  private final String action;
  private final String target;
  private final String info1;
  private final String info2;
  private final String user;
}
