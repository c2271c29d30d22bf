/* Stand-in for Niagara's javax.baja.user.BUserService: the station's users are its BUser children. */
package javax.baja.user;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUserService extends BAbstractService
{
  /** The running station's user service. */
  public static BUserService getService() { return (BUserService)Sys.getService(TYPE); }

  /** The user of that user name, or null. */
  public BUser getUser(String username)
  {
    if (username == null) return null;
    for (BUser u : getChildren(BUser.class)) if (username.equals(u.getUsername())) return u;
    return null;
  }

  public static final Type TYPE = Sys.loadType(BUserService.class);
  public Type getType() { return TYPE; }
}
