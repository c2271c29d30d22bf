package com.belvanor.irb;

public interface IRBValue
{
	/**
	 * @return The Special Function Code of this property
	 */
	int getSfc();
	
	/**
	 * @return The 2nd byte that will contain the property
	 */
	int getByte2();
	
	/**
	 * @return The 3rd byte that will contain the property
	 */
	int getByte3();
	
	// Return : Return the byte on which the property is stored
		int getPayloadByte();

		// Bits used by the property
		int getBits();

		// Offset : Returns the offset of bit on which the property is stored
		int getOffset();

	/**
	 * @return Returns true if subClass has a changes waiting to be applied.
	 */
	boolean hasChange();
	
	/**
	 * 
	 * @param tempData - The payload byte as stored in the SSC
	 * @return True if an update needs to be sent.
	 */
	boolean getChanges(byte[] tempData);
	
	/**
	 * Called with the most recent payload to be used for updating the state of this value.
	 * @param payload - the most recent payload
	 */
	void updateValue(byte[] payload);
	
	/**
	 * @return the name of this Value
	 */
	String getName();
}
