/* Stand-in for Niagara's javax.baja.sys.Context: who and why a change is made. */
package javax.baja.sys;

import javax.baja.user.BUser;

public interface Context
{
  Context commit = new BasicContext();
  Context decoding = new BasicContext();
  Context copying = new BasicContext();

  BUser getUser();

  Context getBase();
}
