/* Stand-in for Niagara's javax.baja.driver.loadable.BUploadParameters: how an upload (reading a
   device's configuration into the station) is done; recursive uploads the device's parts too. */
package javax.baja.driver.loadable;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUploadParameters extends BStruct
{
  public static final Property recursive = newProperty(0, true, null);

  public void setRecursive(boolean v) { setBoolean(recursive, v, null); }

  public BUploadParameters() {}

  public BUploadParameters(boolean recursive) { setRecursive(recursive); }

  public static final Type TYPE = Sys.loadType(BUploadParameters.class);
  public Type getType() { return TYPE; }
}
