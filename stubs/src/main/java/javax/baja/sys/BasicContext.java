/* Stand-in for Niagara's javax.baja.sys.BasicContext. */
package javax.baja.sys;

import javax.baja.user.BUser;

public class BasicContext implements Context
{
  public BasicContext() { this(null, null); }

  public BasicContext(BUser user) { this(user, null); }

  public BasicContext(BUser user, Context base)
  {
    this.user = user;
    this.base = base;
  }

  public BUser getUser() { return user != null ? user : (base != null ? base.getUser() : null); }

  public Context getBase() { return base; }

  private final BUser user;
  private final Context base;
}
