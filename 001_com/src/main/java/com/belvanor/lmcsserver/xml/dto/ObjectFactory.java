package com.belvanor.lmcsserver.xml.dto;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.belvanor.lmcsserver.xml.dto package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: com.belvanor.lmcsserver.xml.dto
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Networks.Network.Room.Device.Message }
     * 
     */
    public Networks.Network.Room.Device.Message createNetworksNetworkRoomDeviceMessage() {
        return new Networks.Network.Room.Device.Message();
    }

    /**
     * Create an instance of {@link Networks }
     * 
     */
    public Networks createNetworks() {
        return new Networks();
    }

    /**
     * Create an instance of {@link Networks.Network.Room }
     * 
     */
    public Networks.Network.Room createNetworksNetworkRoom() {
        return new Networks.Network.Room();
    }

    /**
     * Create an instance of {@link Networks.Network.Room.Device }
     * 
     */
    public Networks.Network.Room.Device createNetworksNetworkRoomDevice() {
        return new Networks.Network.Room.Device();
    }

    /**
     * Create an instance of {@link Networks.Network }
     * 
     */
    public Networks.Network createNetworksNetwork() {
        return new Networks.Network();
    }

}
