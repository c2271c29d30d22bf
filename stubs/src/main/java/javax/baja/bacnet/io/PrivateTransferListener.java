/* Stand-in for Niagara's javax.baja.bacnet.io.PrivateTransferListener: receives the private transfers of one vendor. */
package javax.baja.bacnet.io;

import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.datatypes.BBacnetAddress;

public interface PrivateTransferListener
{
  /** The vendor id whose private transfers this listener receives. */
  int getVendorId();

  /** A confirmed private transfer; the result block (or null) is returned to the sender. */
  byte[] receiveConfirmedPrivateTransfer(long invokeId, long serviceNumber, byte[] serviceParameters, BBacnetAddress source)
    throws BacnetException;

  void receiveUnconfirmedPrivateTransfer(long invokeId, long serviceNumber, byte[] serviceParameters, BBacnetAddress source)
    throws BacnetException;
}
