package com.belvanor.irb;

/**
 * Interface class used by all classes that host IRB devices. When
 * BIRBNumericWriteable or BIRBBoolWriteable has a setValue() IRBDevice uses
 * this interface to ask for a new network message to be queued.
 *
 */
public interface IRBCommListener {
    
    /**
     * IRB device telegram receiver
     */
    public void receiveMessage(byte[] s); // get a queued message for processing.

    /**
     * Method used to trigger an update to be sent to lighting network.
     */
    public void updateIRBProperty(IRBValue value);

    /* Queue new message to be sent to lighting network.
     */
    public boolean sendParameterBlock(byte[] quMsg);

    /* Queue new message specify what to do.
     */
    public void customUpdate(byte[] quMsg);
}
