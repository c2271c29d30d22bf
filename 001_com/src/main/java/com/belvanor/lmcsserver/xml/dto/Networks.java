package com.belvanor.lmcsserver.xml.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}network"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "network" })
@XmlRootElement(name = "networks")
public class Networks {

	@XmlElement(required = true)
	protected List<Networks.Network> network;

	/**
	 * Gets the value of the network property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the network property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getNetwork().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Networks.Network }
	 * 
	 * 
	 */
	public List<Networks.Network> getNetwork() {
		if (network == null) {
			network = new ArrayList<Networks.Network>();
		}
		return this.network;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element ref="{}id"/>
	 *         &lt;element ref="{}room" maxOccurs="unbounded"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "id", "room" })
	public static class Network {

		protected short id;
		protected List<Networks.Network.Room> room;

		/**
		 * Gets the value of the id property.
		 * 
		 * @return possible object is {@link Short }
		 * 
		 */
		public short getId() {
			return id;
		}

		/**
		 * Sets the value of the id property.
		 * 
		 * @param value
		 *            allowed object is {@link Short }
		 * 
		 */
		public void setId(short value) {
			this.id = value;
		}

		/**
		 * Gets the value of the room property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the room property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getRoom().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link Networks.Network.Room }
		 * 
		 * 
		 */
		public List<Networks.Network.Room> getRoom() {
			if (room == null) {
				room = new ArrayList<Networks.Network.Room>();
			}
			return this.room;
		}

		/**
		 * <p>
		 * Java class for anonymous complex type.
		 * 
		 * <p>
		 * The following schema fragment specifies the expected content
		 * contained within this class.
		 * 
		 * <pre>
		 * &lt;complexType>
		 *   &lt;complexContent>
		 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       &lt;sequence>
		 *         &lt;element ref="{}bacnetid"/>
		 *         &lt;element ref="{}device" maxOccurs="unbounded"/>
		 *       &lt;/sequence>
		 *     &lt;/restriction>
		 *   &lt;/complexContent>
		 * &lt;/complexType>
		 * </pre>
		 * 
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "bacnetid", "device" })
		public static class Room {

			protected long bacnetid;
			protected List<Networks.Network.Room.Device> device;

			/**
			 * Gets the value of the bacnetid property.
			 * 
			 * @return possible object is {@link Long }
			 * 
			 */
			public long getBacnetid() {
				return bacnetid;
			}

			/**
			 * Sets the value of the bacnetid property.
			 * 
			 * @param value
			 *            allowed object is {@link Long }
			 * 
			 */
			public void setBacnetid(long value) {
				this.bacnetid = value;
			}

			/**
			 * Gets the value of the device property.
			 * 
			 * <p>
			 * This accessor method returns a reference to the live list, not a
			 * snapshot. Therefore any modification you make to the returned
			 * list will be present inside the JAXB object. This is why there is
			 * not a <CODE>set</CODE> method for the device property.
			 * 
			 * <p>
			 * For example, to add a new item, do as follows:
			 * 
			 * <pre>
			 * getDevice().add(newItem);
			 * </pre>
			 * 
			 * 
			 * <p>
			 * Objects of the following type(s) are allowed in the list
			 * {@link Networks.Network.Room.Device }
			 * 
			 * 
			 */
			public List<Networks.Network.Room.Device> getDevice() {
				if (device == null) {
					device = new ArrayList<Networks.Network.Room.Device>();
				}
				return this.device;
			}

			/**
			 * <p>
			 * Java class for anonymous complex type.
			 * 
			 * <p>
			 * The following schema fragment specifies the expected content
			 * contained within this class.
			 * 
			 * <pre>
			 * &lt;complexType>
			 *   &lt;complexContent>
			 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
			 *       &lt;sequence>
			 *         &lt;element ref="{}serial"/>
			 *         &lt;element ref="{}message" maxOccurs="unbounded"/>
			 *       &lt;/sequence>
			 *     &lt;/restriction>
			 *   &lt;/complexContent>
			 * &lt;/complexType>
			 * </pre>
			 * 
			 * 
			 */
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = { "serial", "message" })
			public static class Device {

				protected long serial;
				protected List<Networks.Network.Room.Device.Message> message;

				/**
				 * Gets the value of the serial property.
				 * 
				 * @return possible object is {@link Long }
				 * 
				 */
				public long getSerial() {
					return serial;
				}

				/**
				 * Sets the value of the serial property.
				 * 
				 * @param value
				 *            allowed object is {@link Long }
				 * 
				 */
				public void setSerial(long value) {
					this.serial = value;
				}

				/**
				 * Gets the value of the message property.
				 * 
				 * <p>
				 * This accessor method returns a reference to the live list, not
				 * a snapshot. Therefore any modification you make to the
				 * returned list will be present inside the JAXB object. This is
				 * why there is not a <CODE>set</CODE> method for the message
				 * property.
				 * 
				 * <p>
				 * For example, to add a new item, do as follows:
				 * 
				 * <pre>
				 * getMessage().add(newItem);
				 * </pre>
				 * 
				 * 
				 * <p>
				 * Objects of the following type(s) are allowed in the list
				 * {@link Networks.Network.Room.Device.Message }
				 * 
				 * 
				 */
				public List<Networks.Network.Room.Device.Message> getMessage() {
					if (message == null) {
						message = new ArrayList<Networks.Network.Room.Device.Message>();
					}
					return this.message;
				}

				/**
				 * <p>
				 * Java class for anonymous complex type.
				 * 
				 * <p>
				 * The following schema fragment specifies the expected content
				 * contained within this class.
				 * 
				 * <pre>
				 * &lt;complexType>
				 *   &lt;complexContent>
				 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
				 *       &lt;sequence>
				 *         &lt;element ref="{}fc"/>
				 *         &lt;element ref="{}sfc"/>
				 *         &lt;element ref="{}payload"/>
				 *       &lt;/sequence>
				 *     &lt;/restriction>
				 *   &lt;/complexContent>
				 * &lt;/complexType>
				 * </pre>
				 * 
				 * 
				 */
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = { "fc", "sfc", "payload" })
				public static class Message {

					protected byte fc;
					protected byte sfc;
					@XmlElement(required = true)
					protected String payload;

					/**
					 * Gets the value of the fc property.
					 * 
					 * @return possible object is {@link Byte }
					 * 
					 */
					public byte getFc() {
						return fc;
					}

					/**
					 * Sets the value of the fc property.
					 * 
					 * @param value
					 *            allowed object is {@link Byte }
					 * 
					 */
					public void setFc(byte value) {
						this.fc = value;
					}

					/**
					 * Gets the value of the sfc property.
					 * 
					 * @return possible object is {@link Byte }
					 * 
					 */
					public byte getSfc() {
						return sfc;
					}

					/**
					 * Sets the value of the sfc property.
					 * 
					 * @param value
					 *            allowed object is {@link Byte }
					 * 
					 */
					public void setSfc(byte value) {
						this.sfc = value;
					}

					/**
					 * Gets the value of the payload property.
					 * 
					 * @return possible object is {@link String }
					 * 
					 */
					public String getPayload() {
						return payload;
					}

					/**
					 * Sets the value of the payload property.
					 * 
					 * @param value
					 *            allowed object is {@link String }
					 * 
					 */
					public void setPayload(String value) {
						this.payload = value;
					}

				}

			}

		}

	}

}
