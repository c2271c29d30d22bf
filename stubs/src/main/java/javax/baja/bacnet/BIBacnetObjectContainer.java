/* Stand-in for Niagara's javax.baja.bacnet.BIBacnetObjectContainer: marks a component that holds BACnet
   proxy points (a device's points extension and its point folders). */
package javax.baja.bacnet;

public interface BIBacnetObjectContainer
{
}
