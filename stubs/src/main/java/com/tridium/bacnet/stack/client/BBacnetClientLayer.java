/* Stand-in for Niagara's com.tridium.bacnet.stack.client.BBacnetClientLayer: the client requests the
   project sends through the stack: who-is (an answering I-Am tells the device it is up, and where it
   is) and read-property-multiple (each property read through the comm). */
package com.tridium.bacnet.stack.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.io.BBacnetComm;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.bacnet.asn.NErrorType;
import com.tridium.bacnet.asn.NReadAccessResult;
import com.tridium.bacnet.asn.NReadAccessSpec;
import com.tridium.bacnet.asn.NReadPropertyResult;

import standin.SimulatedDevice;

public class BBacnetClientLayer extends BComponent
{
  private BBacnetComm comm()
  {
    BComplex p = getParent();
    if (p instanceof BBacnetComm) return (BBacnetComm)p;
    BBacnetNetwork n = BBacnetNetwork.bacnet();
    return n == null ? null : n.getBacnetComm();
  }

  private BBacnetNetwork network()
  {
    for (BComplex c = getParent(); c != null; c = c.getParent()) if (c instanceof BBacnetNetwork) return (BBacnetNetwork)c;
    return BBacnetNetwork.bacnet();
  }

  /** Sends a Who-Is for the instances lowInstance..highInstance; each I-Am reaches the device of that id. */
  public void whoIs(BBacnetAddress address, int lowInstance, int highInstance) throws BacnetException
  {
    BBacnetComm comm = comm();
    if (comm == null) throw new BacnetException("no BACnet comm");
    BBacnetNetwork net = network();
    for (SimulatedDevice d : comm.whoIs(address, lowInstance, highInstance))
    {
      BBacnetDevice dev = net == null ? null : net.lookupDeviceById(d.getObjectId());
      if (dev != null) dev.iAm(d.getAddress());
    }
  }

  /** Reads properties of objects of a device: a Vector of NReadAccessSpec in, a Vector of NReadAccessResult out. */
  public Vector<NReadAccessResult> readPropertyMultiple(BBacnetAddress address, Vector<?> specs) throws BacnetException
  {
    BBacnetComm comm = comm();
    if (comm == null) throw new BacnetException("no BACnet comm");
    Vector<NReadAccessResult> answer = new Vector<>();
    for (Object o : specs)
    {
      NReadAccessSpec spec = (NReadAccessSpec)o;
      BBacnetObjectIdentifier oid = spec.getObjectId();
      int pid = spec.getPropertyId();
      int[] ids = pid == ALL || pid == REQUIRED || pid == OPTIONAL ? comm.listProperties(address, oid, pid) : new int[] { pid };
      List<NReadPropertyResult> results = new ArrayList<>();
      for (int id : ids)
      {
        try { results.add(new NReadPropertyResult(id, comm.readProperty(address, oid, id, -1))); }
        catch (BacnetException e) { results.add(new NReadPropertyResult(id, new NErrorType(2, 32))); }
      }
      answer.add(new NReadAccessResult(results));
    }
    return answer;
  }

  private static final int ALL = 8;
  private static final int OPTIONAL = 80;
  private static final int REQUIRED = 105;

  public static final Type TYPE = Sys.loadType(BBacnetClientLayer.class);
  public Type getType() { return TYPE; }
}
