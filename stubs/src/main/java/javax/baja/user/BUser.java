/* Stand-in for Niagara's javax.baja.user.BUser: a station user, a child of the user service
   named by its user name; its rights are one permission set that applies to every component. */
package javax.baja.user;

import javax.baja.security.BPermissions;
import javax.baja.security.PermissionException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUser extends BComponent
{
  public static final Property fullName = newProperty(0, "", null);
  public String getFullName() { return getString(fullName); }
  public void setFullName(String v) { setString(fullName, v, null); }

  public static final Property email = newProperty(0, "", null);
  public String getEmail() { return getString(email); }
  public void setEmail(String v) { setString(email, v, null); }

  public static final Property enabled = newProperty(0, true, null);
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  public static final Property lockOut = newProperty(0, false, null);
  public boolean getLockOut() { return getBoolean(lockOut); }
  public void setLockOut(boolean v) { setBoolean(lockOut, v, null); }

  /** When the account expires; BAbsTime.NULL means never. */
  public static final Property expiration = newProperty(0, BAbsTime.NULL, null);
  public BAbsTime getExpiration() { return (BAbsTime)get(expiration); }
  public void setExpiration(BAbsTime v) { set(expiration, v, null); }

  /** The user's rights, on every component ("rwiRWI" is all of them). */
  public static final Property permissions = newProperty(0, BPermissions.make("rwiRWI"), null);
  public BPermissions getPermissions() { return (BPermissions)get(permissions); }
  public void setPermissions(BPermissions v) { set(permissions, v, null); }

  /** The user name: the user's slot name in the user service. */
  public String getUsername() { return getName(); }

  /** Throws PermissionException unless the user has all of the rights p on the target. */
  public void check(BComponent target, BPermissions p)
  {
    if (!getEnabled() || getLockOut() || !getPermissions().has(p))
      throw new PermissionException(getUsername() + " lacks " + p + " on " + (target == null ? null : target.getSlotPath()));
  }

  public static final Type TYPE = Sys.loadType(BUser.class);
  public Type getType() { return TYPE; }
}
